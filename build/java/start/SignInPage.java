// Part of the start and the tests: under Robolectric the app's WebView runs no page, so this plays
// the sign-in page's part. It fetches the page the WebView loaded, submits its form with an account,
// and hands what the answer's script passes to Android.toastShort to the bridge object the app
// registered, after telling the app's WebViewClient that the answer page started.
package start;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public final class SignInPage {
    private static final Pattern ACTION = Pattern.compile("<form[^>]*action=\"([^\"]+)\"");
    private static final Pattern HAND_OVER = Pattern.compile("Android\\.toastShort\\('((?:[^'\\\\]|\\\\.)*)'\\)");

    private SignInPage() {
    }

    /** Returns false when the page refused the account (its form came back). */
    public static boolean signIn(WebView webView, String email, String password) throws Exception {
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());
        Matcher action = ACTION.matcher(fetch(page, null));
        if (!action.find()) throw new IllegalStateException("no form on " + page);
        URL answerUrl = new URL(page, action.group(1));
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        Matcher handOver = HAND_OVER.matcher(fetch(answerUrl, form));
        if (!handOver.find()) return false;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, answerUrl.toString(), null);
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        bridge.getClass().getMethod("toastShort", String.class).invoke(bridge, handOver.group(1).replace("\\'", "'"));
        return true;
    }

    private static String fetch(URL url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
