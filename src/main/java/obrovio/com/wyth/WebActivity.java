/*
 * Shows a web page in a full screen. The page URL comes from the WEB_URL extra, and the
 * BACK_BTN_HIDDEN extra can hide the back button.
 */
package obrovio.com.wyth;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.WebViewCustom;

/**
 * Shows the page given in the webUrl extra; backBtnHidden "y" hides the back button.
 */
public class WebActivity extends BaseActivity {
    private static final String TAG = WebActivity.class.getSimpleName();
    private WebViewCustom web_aw_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setWindowCaptureStatus(getWindow());

        // Comparing from the "y" side also handles a missing extra, which leaves the button shown.
        if ("y".equals(getIntent().getStringExtra(Constants.BACK_BTN_HIDDEN))) {
            ((ImageButton) findViewById(R.id.imgbtn_aw_back)).setVisibility(View.GONE);
        }
        web_aw_main = (WebViewCustom) findViewById(R.id.web_aw_main);
        // The pages rely on scripts, so JavaScript is turned on.
        web_aw_main.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this screen.
        web_aw_main.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself instead of passing it to
                // another app.
                return false;
            }
        });
        // The URL comes only from the extra.
        web_aw_main.loadUrl(getIntent().getStringExtra(Constants.WEB_URL));
    }

    //----------------------------------------------------------------------------------------------
    // 상단 백버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void back_btn_click(View view){
        // Closing the screen returns to whatever opened it.
        finish();
    }
}
