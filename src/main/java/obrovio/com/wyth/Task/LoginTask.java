/*
 * Logs the stored user back in with the saved id and auth key, and on success stores the nickname
 * the server returns. doInBackground builds the parameters through makeLoginParams, runs request
 * then parse, and returns "1" or "0". onPostExecute turns that into a LOGIN_OK or LOGIN_FAIL
 * message on the optional Handler; without a Handler, only the nickname update has any effect.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.LoginRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;

public class LoginTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private ProgressDialog mProgress;


    private Handler handler  = null;
    /**
     * The prefix keeps these codes apart from other tasks' codes on a shared Handler: 0x11000001
     * for OK and 0x11000002 for fail, against 0x51000000 and 0x91020000 in the seat range and
     * nickname tasks.
     */
    public static final int LOGIN_TASK_PREFIX = 0x11000000;
    public static final int LOGIN_OK = LOGIN_TASK_PREFIX + 1;
    public static final int LOGIN_FAIL = LOGIN_TASK_PREFIX + 2;

    public LoginTask(Context context){
        mContext = context;
    }

    public LoginTask(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
    }

    /**
     * The device field is fixed to the ANDROID key's value; id and auth key are whatever the
     * profile store currently holds.
     */
    private ReqParam makeLoginParams() {
        WythApplication app = (WythApplication)mContext.getApplicationContext();
        Map<String,String> params = new HashMap<>();
        params.put(AbsRequest.Key.DEVICE.get(), AbsRequest.Key.ANDROID.get());
        params.put(AbsRequest.Key.AUTH_KEY.get(), app.getProfileDBHelper().getAuth_key());
        params.put(AbsRequest.Key.ID.get(), app.getProfileDBHelper().getId() );

        return new ReqParam(params);
    }

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
        WythApplication app = (WythApplication)mContext.getApplicationContext();
        ProfileDBHelper profileDBHelper = app.getProfileDBHelper();

        AbsRequest req = ApiCreator.createRequest(APIType.MEMBER_LOGIN, makeLoginParams());
        boolean isSuccess = false;
        // Because of &&, parse() runs only after request() succeeds; the cast assumes ApiCreator
        // returns a LoginRequest for MEMBER_LOGIN.
        if( req.request() && req.parse() ) {
            LoginRequest loginReq = (LoginRequest)req;
            profileDBHelper.setNickname(loginReq.nickName);
            isSuccess = true;
        }

		// Any value other than "1" is read as failure in onPostExecute.
		return (isSuccess)? "1" : "0";
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);

        // Written constant-first, so a null s takes the failure branch.
        if("1".equals(s)){
			if( handler != null ) {
				Message msg = handler.obtainMessage();
				msg.what = LOGIN_OK;
				msg.sendToTarget();
			}
		}else{
			if( handler != null ) {
				Message msg = handler.obtainMessage();
				msg.what = LOGIN_FAIL;
				msg.sendToTarget();
			}
		}

	}
}
