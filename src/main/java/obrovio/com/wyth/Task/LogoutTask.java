/*
 * Tells the server to end the session for a given auth key, sending only that key. The outcome
 * goes only to the log: no dialog is shown, nothing is reported to the caller, and local profile
 * data is not touched here.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.LogoutRequest;
import obrovio.com.wyth.Option.Logs;

public class LogoutTask extends AsyncTask<String, Void, String> {

	private Context mContext;
    private ProgressDialog mProgress;

    private String authKey;

    public LogoutTask(Context context, String authKey){
        this.mContext = context;
        this.authKey = authKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        LogoutRequest req = (LogoutRequest)ApiCreator.createRequest(APIType.MEMBER_LOGOUT, makeLogoutSmParams());
        // With ||, parse() is skipped when request() fails; either failure writes the same log
        // line.
        if( !req.request() || !req.parse() ) {
            Logs.e("LogoutTask", "Logout Request Failed");
        }

        return null;
    }
    /**
     * Uses the key passed to the constructor, not the stored one, so the caller chooses which
     * session to end.
     */
    private ReqParam makeLogoutSmParams() {
        Map<String,String> params = new HashMap<>();
        params.put(AbsRequest.Key.AUTH_KEY.get(), authKey);

        return new ReqParam(params);
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

}
