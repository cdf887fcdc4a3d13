// The start command (README): starts the backend stand-in and the app's launcher activity, or the
// activity named by -Dstart.activity, under Robolectric; drives the main looper; answers the
// system's permission requests with "allow"; follows each screen the app opens and prints it
// (activity, visible texts, dialogs and toasts). It ends when no new screen comes for
// -Dstart.idleSeconds (default 5) or after -Dstart.maxScreens (default 20).
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class StartApp {
    private final List<Object> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Backend.start();
        String name = System.getProperty("start.activity", "obrovio.com.wyth.MainActivity");
        long idleMillis = Long.getLong("start.idleSeconds", 5) * 1000;
        int maxScreens = Integer.getInteger("start.maxScreens", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        for (int screen = 0; intent != null && screen < maxScreens; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== screen: " + type.getName());
            intent = null;
            long quietSince = System.currentTimeMillis();
            while (intent == null && System.currentTimeMillis() - quietSince < idleMillis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                allowPermissions(activity);
                if (printNew(activity)) quietSince = System.currentTimeMillis();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) Thread.sleep(50);
                else if (intent.getComponent() == null) intent = null; // the system's permission request
            }
        }
        System.out.println("== start ended");
    }

    private void allowPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || shown.contains(request)) return;
        shown.add(request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("   (permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Prints the screen's texts once, then each new dialog and toast; true when something was new. */
    private boolean printNew(Activity activity) {
        boolean printed = false;
        if (!shown.contains(activity)) {
            shown.add(activity);
            printTexts(activity.getWindow().getDecorView(), "   ");
            printed = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
            shown.add(dialog);
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "     ");
            printed = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !shown.contains(ShadowToast.getLatestToast())) {
            shown.add(ShadowToast.getLatestToast());
            System.out.println("   [toast] " + toast);
            printed = true;
        }
        return printed;
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
