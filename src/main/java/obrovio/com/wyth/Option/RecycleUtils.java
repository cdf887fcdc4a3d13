package obrovio.com.wyth.Option;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a closing screen's pictures go: drops the backgrounds and images of a view and all views
 * under it.
 */
public class RecycleUtils {
    public static void recursiveRecycle(View root) {
        if (root == null) return;
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) recursiveRecycle(group.getChildAt(i));
            if (!(root instanceof AdapterView)) group.removeAllViews();
        }
        if (root instanceof ImageView) ((ImageView) root).setImageDrawable(null);
    }
}
