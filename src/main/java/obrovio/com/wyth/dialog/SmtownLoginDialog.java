/*
 * Shows a dimmed dialog with a transparent background and a WebView that opens a fixed login page,
 * then waits for that page's script to report the signed-in user. onCreate clears the WebView
 * cookies, sets up the WebView, records each page's URL as it starts loading, and registers
 * WebViewInterface under the name "Android". When script calls toastShort with a JSON string while
 * the current page is on the login host over https, the user fields are saved through
 * SharedPreferenceManager. The listener then gets the user number and email, and the dialog
 * dismisses itself.
 */
package obrovio.com.wyth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.R;
import obrovio.com.wyth.common.SharedPreferenceManager;

public class SmtownLoginDialog extends Dialog {
    private String TAG = "SmtownLoginDialog";

    private static final String SMTOWN_LOGIN_URL = "https://app.example/login/login-smtown?device=android";

    /**
     * Written by the WebViewClient on page start and read by WebViewInterface methods, which
     * WebView calls on a thread other than the UI thread. volatile makes the latest write visible
     * to those calls.
     */
    private volatile String mCurrentPageUrl;

    WebView smtownlogin_webview;
    private WebViewInterface mWebViewInterface;
    Context context;
    private ICustomDialogEventListener onCustomDialogEventListener;

    private Activity mActivity;

    public final Handler handler = new Handler();

    public SmtownLoginDialog(Activity activity, Context context, ICustomDialogEventListener onCustomDialogEventListener) {

        super(context);
        this.context = context;
        this.mActivity = activity;
        this.onCustomDialogEventListener = onCustomDialogEventListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_smtwonlogin);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        Point size = new Point();
        dp.getSize(size);
        double w = size.x;
        double h = size.y;
        // The window is 80% of the display width and 70% of its height, e.g. a 1080x1920 display
        // gives 864x1344.
        getWindow().getAttributes().width = (int) (w * 0.80);
        getWindow().getAttributes().height = (int) (h * 0.70);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        smtownlogin_webview = (WebView) findViewById(R.id.smtownlogin_webview);

        smtownlogin_webview.getSettings().setJavaScriptEnabled(true);
        // Removes bridge objects that some platform versions register by themselves, so page
        // script does not get them through this WebView.
        smtownlogin_webview.removeJavascriptInterface("searchBoxJavaBridge_");
        smtownlogin_webview.removeJavascriptInterface("accessibility");
        smtownlogin_webview.removeJavascriptInterface("accessibilityTraversal");

        // File URLs may not read other files or origins, and file access is turned off for this
        // WebView.
        smtownlogin_webview.getSettings().setAllowFileAccessFromFileURLs(false);
        smtownlogin_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        smtownlogin_webview.getSettings().setAllowFileAccess(false);

        // Clears cookies before the first load so no earlier session reaches the login page.
        // CookieManager is shared by the whole process, so other WebViews in the app lose their
        // cookies too.
        clearCookie();

        smtownlogin_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                Log.i(TAG, ">>>>> url=" + url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("web_link finish === ", url);
                // The progress view is shown in onPageStarted and hidden here, so it stays visible
                // for the whole of each load.
                findViewById(R.id.snsWeb_progress1).setVisibility(View.GONE);
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on every navigation so toastShort can check which page was last started.
                mCurrentPageUrl = url;
                findViewById(R.id.snsWeb_progress1).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        String smtownloginUrl = SMTOWN_LOGIN_URL;

        Log.i(TAG, "login request url = " + smtownloginUrl);
        smtownlogin_webview.loadUrl(smtownloginUrl);
        smtownlogin_webview.setBackgroundColor(Color.TRANSPARENT);
        // On API 19 and later, the version check at the end of onCreate replaces this software
        // layer with a hardware layer.
        smtownlogin_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebViewInterface = new WebViewInterface(mActivity, smtownlogin_webview);

        // Page script reaches WebViewInterface methods as window.Android, e.g.
        // Android.toastShort(json).
        smtownlogin_webview.addJavascriptInterface(mWebViewInterface, "Android"); // Javascript Name


        // Loads the login page from the network instead of the cache.
        smtownlogin_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        smtownlogin_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smtownlogin_webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            smtownlogin_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
    }

    /**
     * Picks the cookie API by version. API 22 and later clear asynchronously with no callback and
     * then flush to storage. Older versions go through CookieSyncManager, created from the
     * activity and synced at the end so the removal is written out.
     */
    private void clearCookie() {
        // clear cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.i(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.i(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(mActivity);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Accepts a URL only when its scheme is https and its host matches the login URL's host,
     * ignoring case. The path is not compared, so any page on that host passes. The same host over
     * http, a null URL, or a URL with no host returns false.
     */
    private boolean isLoginOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri login = Uri.parse(SMTOWN_LOGIN_URL);
        return "https".equalsIgnoreCase(page.getScheme())
                && login.getHost() != null
                && login.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * Receives the user number, as text, and the email once the login page has reported a user.
     */
    public interface ICustomDialogEventListener {
        void customDialogEvent(String user_no, String email);
    }

    /**
     * Object exposed to page script. Its methods use the enclosing dialog's fields, including
     * mCurrentPageUrl for the origin check and the listener for the result.
     */
    public class WebViewInterface {

        private WebView mAppView;
        private Activity mContext;

        public WebViewInterface(Activity context, WebView appView) {
            mAppView = appView;
            mContext = context;
        }

        @JavascriptInterface
        public void toastLong(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void toastShort(String loginJson) {
            // Acts as the login callback. Calls made while the current page is off the login host,
            // or on plain http, are logged and dropped.
            if (!isLoginOrigin(mCurrentPageUrl)) {
                Log.w(TAG, "toastShort() ignored for page url=" + mCurrentPageUrl);
                return;
            }
            try{
                JSONObject obj = new JSONObject(loginJson);
                // Expects an object with an integer "no" and strings "email", "name" and
                // "profile_picture". A missing key throws JSONException, which is printed and
                // leaves the dialog open without calling the listener. Keys saved before the
                // failing one stay saved: a missing "name" still leaves userNo and userEmail
                // stored.
                String user_no = String.valueOf(obj.getInt("no"));
                String email = String.valueOf(obj.getString("email"));
                SharedPreferenceManager.getInstance().setSharedPre(context, "userNo", user_no);
                SharedPreferenceManager.getInstance().setSharedPre(context, "userEmail", email);
                SharedPreferenceManager.getInstance().setSharedPre(context, "userName", String.valueOf(obj.getString("name")));
                SharedPreferenceManager.getInstance().setSharedPre(context, "userProfile", String.valueOf(obj.getString("profile_picture")));

                Log.i(TAG, "=== after toastShort() setAuth_id="+String.valueOf(obj.getInt("no")));
                // The listener is told before the dialog closes.
                onCustomDialogEventListener.customDialogEvent(user_no, email);
                SmtownLoginDialog.this.dismiss();
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

    }
}
