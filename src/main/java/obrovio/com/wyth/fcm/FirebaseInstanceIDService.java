/*
 * Holds only a log tag string; the class has no behavior.
 */
package obrovio.com.wyth.fcm;

public class FirebaseInstanceIDService {
    public static final String TAG = "FirebaseInstanceIDService";

}
