/*
 * Asks the server, in the background, whether the stored login is still valid, and reports the
 * answer through the caller's handler as a message code. The id, auth key and language code are
 * read from the profile store and appended to the check address as a query. The "message" field of
 * the JSON answer chooses the code. The task returns nothing, so the handler is the only channel
 * for the result.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.json.JSONException;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.JsonHelper;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;

public class SmtownLoginCheck extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private ProgressDialog mProgress;
    private Handler handler;

    public SmtownLoginCheck(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;

    }

    @Override
    protected Void doInBackground(Void... param) {
        ProfileDBHelper profileDBHelper =
                ((WythApplication) mContext.getApplicationContext()).getProfileDBHelper();
        // For example, id "7", key "k" and language "en" give "?id=7&auth_key=k&lang=en", which is
        // added to the end of the base check address.
        String get = "?id=" + profileDBHelper.getId() + "&auth_key=" + profileDBHelper
                .getAuth_key() + "&lang=" + profileDBHelper.getLanguageCode();

        try {
            String message = new JsonHelper(StaticHelper.SMTOWN_LOGIN_CHECK + get)
                    .getObject("message");//parsing
            // Because equals is called on the literal, a null message goes to the else branch and
            // does not throw.
            if ("success".equals(message)) {
                // Result codes: what 0 with arg1 1 on "success", what 1 on any other message or an
                // answer without one, what 2 on IOException.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = 1;
                // Sent to the handler's looper, so the handler code runs on its thread.
                msg.sendToTarget();
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        } catch (IOException e) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
            e.printStackTrace();
        } catch (JSONException e) {
            // obtainMessage(1) sets what to 1, so an answer that cannot be parsed is reported the
            // same way as a non-success message.
            handler.obtainMessage(1).sendToTarget();
            e.printStackTrace();
        }

        return null;
    }

}
