package obrovio.com.wyth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.Supplier;

import backend.Backend;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app's background work (AsyncTask, Volley) answers. */
final class Drive {
    private Drive() {
    }

    /**
     * Starts the backend stand-in with its data file's state, and lets the app's preference
     * singleton (which keeps the first test's preferences otherwise) bind to this test's application.
     */
    static Backend freshStart() throws Exception {
        Field instance = SharedPreferenceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Backend.start();
    }

    /** A member signed in as the login would leave it: known to the stand-in, key in the prefs. */
    static void member(Backend backend, String chosenArtists) throws Exception {
        backend.data.getJSONArray("members").put(new JSONObject().put("id", "sm1001").put("auth_id", "1001")
                .put("email", "fan@example.com").put("nickname", "Starlight").put("profile_img", "")
                .put("auth_key", "key1001").put("my_artist", chosenArtists));
        String[][] prefs = {{"authKey", "key1001"}, {"smId", "sm1001"}, {"userEmail", "fan@example.com"}, {"userName", "Starlight"}};
        for (String[] pref : prefs) {
            SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
        }
        Constants.USER_AUTHKEY = "key1001";
        Constants.USER_SMID = "sm1001";
        Constants.USER_NICKNAME = "Starlight";
    }

    /** Grants what the login screen asks for, as a user who allowed it before would have. */
    static void grantPermissions() throws Exception {
        String[] all = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
    }

    static <T> T until(String what, Supplier<T> check) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves with the real one, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    /** Volley's network threads alive now: four for each running request queue. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    /** The next screen of the app that starts. */
    static Intent nextStarted() throws InterruptedException {
        return until("an activity to start", Drive::startedScreen);
    }

    /** A screen started so far, or null; the system's permission request is not one. */
    static Intent startedScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

}
