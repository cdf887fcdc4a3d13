package obrovio.com.wyth;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app's background work (AsyncTask, Volley) answers. */
final class Drive {
    private Drive() {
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
