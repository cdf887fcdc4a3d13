/*
 * Checks the installed app version against the server's system info, stores the server's
 * anti-capture flag, and reports the outcome to a Handler. doInBackground reads the package
 * versionName, fetches JSON in the profile's language, fills the emergency and title fields, and
 * returns "same", "postsame", "nosame" or null. onPostExecute reads those fields on the main
 * thread to pick the message: 300 for an emergency notice, 202 for an older app, otherwise 200
 * after a 2200 ms delay.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.json.JSONException;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.JsonHelper;
import obrovio.com.wyth.Option.Logs;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;

public class AndroidVersionCheckTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = AndroidVersionCheckTask.class.getSimpleName();

    private ProgressDialog mProgress;
    private Context mContext;
    private Handler handler;

    /**
     * Stays null unless the server's "emergency" entry is read; once non-null it overrides every
     * version result in onPostExecute.
     */
    private String emergency=null;
    private String title=null;

    public AndroidVersionCheckTask(Context c, Handler handler) {
        mContext = c;
        this.handler= handler;

    }

    @Override
    protected void onPreExecute() {
        Logs.d(TAG, "onPreExecute");
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        Logs.d(TAG, "doInBackground");

        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String verSion = pi.versionName;

        try {
            ProfileDBHelper profileDBHelper = ((WythApplication) mContext.getApplicationContext()).getProfileDBHelper();

            // The profile's language code selects the language of the returned system info.
            JsonHelper jsonHelper = new JsonHelper(StaticHelper.SYSTEMINFO_URL + "?device=android&lang=" + profileDBHelper.getLanguageCode());
            String minor = jsonHelper.getObject("minor_version");
            jsonHelper.getObject("major_version");
            String anti_capture = jsonHelper.getObject("anti_capture");


            // A JSONException here is caught locally, so a missing emergency entry does not skip
            // the anti-capture and version steps below.
            try {
                emergency = jsonHelper.getObject("emergency");
                Logs.e("tag", emergency);
                title = jsonHelper.getObject("emergency", "title");
                String content = jsonHelper.getObject("emergency", "contents");
                // Joined as title, "::", contents, so title "A" with contents "B" gives "A::B"; if
                // the title lookup throws after emergency was read, title stays null and message
                // 300 carries null.
                title = title+ "::" +content;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The server's anti-capture flag is stored before the version check returns.
            SystemInfoDBHelper systemInfoDBHelper = new SystemInfoDBHelper(mContext);
            // Only the exact string "0" turns the flag off; any other value, including null, turns
            // it on.
            if( "0".equals(anti_capture) ) {
                systemInfoDBHelper.setAnti_capture(false);
            }else{
                systemInfoDBHelper.setAnti_capture(true);
            }

            if(pi!=null) {
                // Expects versionName shaped "1.<minor>": versionName "1.12" with server minor
                // "12" returns "same".
                if(verSion.equals("1."+ minor))
                    return "same";
                else{
                    float serverMinor = Float.parseFloat(minor);
                    // substring(2) drops the leading "1." so the minor parts compare as numbers:
                    // app "1.12" against server "10" gives 12 > 10, "postsame"; app "1.9" against
                    // "10" gives 9 < 10, "nosame".
                    float appMinor = Float.parseFloat(verSion.substring(2));
                    if(appMinor>serverMinor)
                        return "postsame";
                    else
                        return "nosame";
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after an IOException or JSONException from the fetch; onPostExecute handles null
        // the same way as "postsame".
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // The emergency check comes first, so a notice is sent at once whatever the version
        // result.
        if (emergency!=null){
            Message msg = Message.obtain(handler);
            msg.what = 300;
            msg.obj = title;
            msg.sendToTarget();
        }else{
            // "same" and the final branch both send 200 after 2200 ms; only "nosame" sends 202,
            // and it sends it immediately.
            if("same".equals(result)){
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                            Message msg = Message.obtain(handler);
                            msg.what = 200;
                            msg.sendToTarget();
                    }
                },2200);
            }else if ("nosame".equals(result)){
                Message msg = Message.obtain(handler);
                msg.what = 202;
                msg.sendToTarget();
            }
            else {
                // Covers "postsame" and a null result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain(handler);
                        msg.what = 200;
                        msg.sendToTarget();
                    }
                }, 2200);
            }
        }

        super.onPostExecute(result);
    }

}
