package obrovio.com.wyth.Option;

import android.util.Log;

/**
 * Logging of the app: debug lines only while StaticHelper.DEBUG is on, errors always.
 */
public class Logs {
    public static void d(String tag, String msg) {
        if (StaticHelper.DEBUG) Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
