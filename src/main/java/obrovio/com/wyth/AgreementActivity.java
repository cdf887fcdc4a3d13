/*
 * Shows the terms of use and the privacy policy in one WebView and switches between them with two
 * tab buttons. onCreate builds both page addresses from the language code and loads the terms page
 * first. nowFlag records which tab is showing, so a tap on the current tab does nothing. Every
 * load goes through webview_load, which attaches a client that keeps followed links inside the
 * WebView and shows a progress view while a page loads.
 */
package obrovio.com.wyth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import obrovio.com.wyth.common.BaseActivity;

public class AgreementActivity extends BaseActivity {
    private static final String TAG = AgreementActivity.class.getSimpleName();
    private WebView web_a_main;
    private Button btn_a_use, btn_a_policy;

    /**
     * Built in onCreate, once BaseActivity.onCreate has set langCD from the device's language.
     */
    String use_url;
    String policy_url;

    /**
     * Holds the selected tab: "0" for terms and "1" for privacy. It starts at "0" to match the
     * terms page that onCreate loads.
     */
    String nowFlag      = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setWindowCaptureStatus(getWindow());
        use_url = "https://app.fanclub.example/info/terms?lang=" + langCD;
        policy_url = "https://app.fanclub.example/info/privacy?lang=" + langCD;

        btn_a_use = (Button)findViewById(R.id.btn_a_use);
        btn_a_policy = (Button)findViewById(R.id.btn_a_policy);
        web_a_main = (WebView) findViewById(R.id.web_a_main);
        WebSettings set = web_a_main.getSettings();
        // JavaScript is off by default in a WebView, so it is switched on before the first load.
        set.setJavaScriptEnabled(true);

        webview_load(use_url);
    }

    //----------------------------------------------------------------------------------------------
    // 상단 백버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void back_btn_click(View view){
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // 이용약관, 개인정보취급방침 클릭시
    //----------------------------------------------------------------------------------------------
    public void menu_btn_click(View view) {
        // The button's tag picks the tab: "0" means terms and any other tag means privacy. For
        // example, tapping privacy while nowFlag is "0" swaps the two text colors, sets nowFlag to
        // "1" and loads the privacy page. Tapping privacy again then returns at the nowFlag check.
        if (view.getTag().toString().equals("0")) {
            if (nowFlag.equals("0")) return;

            btn_a_use.setTextColor(Color.parseColor("#F385A1"));
            btn_a_policy.setTextColor(Color.parseColor("#686868"));
            nowFlag = "0";

            webview_load(use_url);
        } else {
            if (nowFlag.equals("1")) return;

            btn_a_use.setTextColor(Color.parseColor("#686868"));
            btn_a_policy.setTextColor(Color.parseColor("#F385A1"));
            nowFlag = "1";

            webview_load(policy_url);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 웹뷰 로드 함수
    //----------------------------------------------------------------------------------------------
    public void webview_load(String sendUrl){
        web_a_main.loadUrl(sendUrl);
        web_a_main.setWebViewClient(new WebViewClientClass());
    }

    //----------------------------------------------------------------------------------------------
    // 웹뷰 로딩 상태를 처리하는 client
    //----------------------------------------------------------------------------------------------
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps navigation inside this
            // screen instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            Log.d("web_link finish === ", url);
            findViewById(R.id.web_progress).setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress view is looked up in the activity layout. It is shown on each page
            // start and hidden on each finish, so it follows whichever page is loading.
            findViewById(R.id.web_progress).setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
}
