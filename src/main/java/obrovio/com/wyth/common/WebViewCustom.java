/*
 * A WebView subclass whose four constructors all run the same setup: a hardware layer from KitKat
 * on, render tuning up to Android O, cache-first loading and a blank start page. destroy detaches
 * the view from its parent and blanks it before the platform teardown runs.
 */
package obrovio.com.wyth.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewCustom extends WebView {
    public WebViewCustom(Context context) {
        super(context);
        init();
    }

    public WebViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        final WebSettings webSettings = getSettings();
        // These settings apply only up to API 26 (O).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setEnableSmoothTransition(true);
        }
        // Cached content is used whenever it exists, even if stale; the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        loadUrl("about:blank");
    }

    @Override
    public void destroy() {
        // Removing the view from its parent first means no layout still holds it once
        // super.destroy runs.
        final ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(this);
        }
        loadUrl("about:blank");
        try {
            // An exception here is printed and ignored so that super.destroy is still reached.
            removeAllViews();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        super.destroy();
    }


}
