/*
 * Tests the splash screen, which fetches system info, stores the server version and the push
 * token, and then opens login. It also covers the two cases that stop the splash with a dialog
 * instead: a newer minor version on the server and an emergency notice. Each test starts from a
 * fresh backend with no member.
 */
package obrovio.com.wyth;

import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import start.AppRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import obrovio.com.wyth.common.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class MainActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Drive.freshStart();
    }

    @Test
    public void splashStoresSystemInfoAndTokenThenOpensLogin() throws Exception {
        // Counted before the splash starts, so its own request queue can be told apart from queues
        // that are already running.
        long queues = Drive.volleyThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();

        assertEquals(LoginActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        // The system request's queue ends with the splash.
        controller.pause().stop().destroy();
        // The count must return to its earlier value, which shows that destroying the splash
        // stopped its queue's four dispatcher threads.
        Drive.until("the splash's queue to stop", () -> Drive.volleyThreads() == queues);
        assertEquals("2.3.15", SharedPreferenceManager.getInstance().getSharedPre(splash, "serverVer", ""));
        // The token comes separately from system info, so it is polled; until treats null as "not
        // yet", so an empty value is mapped to null.
        String token = Drive.until("the push token", () -> {
            String t = SharedPreferenceManager.getInstance().getSharedPre(splash, "fcmToken", "");
            return t.isEmpty() ? null : t;
        });
        assertTrue(token.length() > 20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerServerMinorVersionShowsUpdateDialog() throws Exception {
        // With minor_version "4.1" the dialog offers version 2.4.1, and the splash does not move
        // on.
        backend.data.getJSONObject("system").put("minor_version", "4.1");
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = Drive.until("the update dialog", ShadowAlertDialog::getLatestAlertDialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("2.4.1"));
        assertNull(Drive.startedScreen());
    }

    @Test
    public void emergencyNoticeHoldsTheSplash() throws Exception {
        // The emergency's contents become the dialog's message, and the splash stays.
        backend.data.put("emergency", new JSONObject().put("title", "Maintenance").put("contents", "Back at 6 pm."));
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = Drive.until("the emergency dialog", ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Back at 6 pm.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(Drive.startedScreen());
    }
}
