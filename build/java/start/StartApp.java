// The start command (README): starts the backend stand-in and the app's launcher activity, or the
// activity named by -Dstart.activity, under Robolectric; drives the main looper; answers the
// system's permission requests with "allow"; follows each screen the app opens and prints it
// (activity, visible texts, dialogs and toasts). With -Dstart.signIn=email:password it taps the
// login screen's button and signs in on the sign-in page with that account; with it, a named
// activity is opened once the launcher's screens are done. It ends when no new screen comes for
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

/**
 * Runs under AppRunner, so the sandbox takes the org.apache.http classes from the class path
 * rather than from android-all.
 */
@RunWith(AppRunner.class)
public class StartApp {
    /**
     * Everything already printed or handled, compared with equals: screen text snapshots as
     * strings, dialogs, toasts, permission requests, and the signIn string itself as a once-only
     * marker for the sign-in.
     */
    private final List<Object> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Backend.start();
        String launcher = "obrovio.com.wyth.MainActivity";
        String name = System.getProperty("start.activity", launcher);
        String signIn = System.getProperty("start.signIn");
        long idleMillis = Long.getLong("start.idleSeconds", 5) * 1000;
        int maxScreens = Integer.getInteger("start.maxScreens", 20);
        // Holds the requested activity only when both signIn and a non-launcher activity are
        // given; the launcher then runs first. For example, with start.activity=X and no signIn, X
        // starts at once; with signIn set, X waits until the launcher's chain of screens ends.
        String then = signIn != null && !name.equals(launcher) ? name : null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(then != null ? launcher : name));
        // Each pass builds one screen, and the deferred activity counts toward maxScreens too; the
        // loop ends when no next intent is found.
        for (int screen = 0; intent != null && screen < maxScreens; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== screen: " + type.getName());
            intent = null;
            // Counts idle time from the last new output, because printNew resets it, so a screen
            // that keeps changing stays open beyond idleMillis.
            long quietSince = System.currentTimeMillis();
            while (intent == null && System.currentTimeMillis() - quietSince < idleMillis) {
                // Advances the main looper's clock by 50 ms, running what falls due; the real
                // sleep below lets other threads progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                allowPermissions(activity);
                if (printNew(activity)) quietSince = System.currentTimeMillis();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) Thread.sleep(50);
                else if (intent.getComponent() == null) intent = null; // the system's permission request
                // Happens once per run, because the account string is then recorded in shown.
                // Tapping the button is expected to leave the login dialog as the latest dialog,
                // holding the web view that SignInPage drives.
                if (signIn != null && activity instanceof obrovio.com.wyth.LoginActivity && !shown.contains(signIn)) {
                    shown.add(signIn);
                    ((obrovio.com.wyth.LoginActivity) activity).login_btn_click(null);
                    android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(obrovio.com.wyth.R.id.smtownlogin_webview);
                    // The limit of 2 keeps colons in the password: "a@b:x:y" gives "a@b" and
                    // "x:y".
                    String[] account = signIn.split(":", 2);
                    System.out.println("   (signing in as " + account[0] + ": " + SignInPage.signIn(page, account[0], account[1]) + ")");
                }
            }
            // Starts the deferred activity once the launcher's chain is quiet; clearing then keeps
            // it from starting again.
            if (intent == null && then != null) {
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(then));
                then = null;
            }
        }
        System.out.println("== start ended");
    }

    /**
     * Acts as the user tapping allow: it grants the permissions on the application and reports
     * every one as granted to the activity, once for each request object.
     */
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

    /** Prints the screen's texts when they change, then each new dialog and toast; true when something was new. */
    private boolean printNew(Activity activity) {
        boolean printed = false;
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), "   ", texts);
        if (!shown.contains(texts.toString())) {
            shown.add(texts.toString());
            System.out.print(texts);
            printed = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
            shown.add(dialog);
            StringBuilder texts2 = new StringBuilder("   [dialog]\n");
            collectTexts(dialog.getWindow().getDecorView(), "     ", texts2);
            System.out.print(texts2);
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

    /**
     * Walks the view tree depth first and skips any view that is not shown, together with its
     * children; every line gets the same indent whatever the depth.
     */
    private static void collectTexts(View view, String indent, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), indent, texts);
        }
    }
}
