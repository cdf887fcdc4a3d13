/*
 * Fetches the push token on a worker thread, broadcasts it inside the app, then stops the service.
 * Each start runs its own thread and stops only its own start id.
 */
package obrovio.com.wyth.Gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import obrovio.com.wyth.Option.Logs;

/**
 * Gets the push token off the main thread and hands it to the app with the local broadcast
 * "Gcm.GcmRegisterService.registrationComplete" (extra "tocken"), then stops.
 */
public class GcmRegisterService extends Service {
    private static final String TAG = GcmRegisterService.class.getSimpleName();
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // getToken blocks on the network, and onStartCommand runs on the main thread, so the
        // lookup runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance(getApplicationContext()).getToken(SENDER_ID, "GCM", null);
                    Intent complete = new Intent("Gcm.GcmRegisterService.registrationComplete").putExtra("tocken", token);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(complete);
                } catch (IOException e) {
                    Logs.e(TAG, "no push token: " + e);
                }
                // Reached whether or not a token came back. Passing startId stops the service only
                // if no newer start has arrived.
                stopSelf(startId);
            }
        }).start();
        // After the process is killed, the service is not restarted to redo a fetch.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
