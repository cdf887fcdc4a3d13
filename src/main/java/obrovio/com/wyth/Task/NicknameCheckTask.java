/*
 * Checks a nickname for duplicates and, if that check succeeds, saves it as the user's profile
 * nickname, reporting the result through a Handler. Both requests run in doInBackground, and the
 * message is sent from there. The Handler may therefore get REQUEST_OK or REQUEST_FAIL before
 * onPostExecute dismisses the spinner.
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
import obrovio.com.wyth.R;

public class NicknameCheckTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private ProgressDialog mProgress;
	private Handler handler;

    /**
     * 0x91020000 has its top bit set, so as an int it is negative, and so are REQUEST_OK and
     * REQUEST_FAIL; equality checks on Message.what still work.
     */
    public static final int NICKNAME_CHECK_TASK_PREFIX = 0x91020000;
    public static final int REQUEST_OK = NICKNAME_CHECK_TASK_PREFIX + 1;
    public static final int REQUEST_FAIL = NICKNAME_CHECK_TASK_PREFIX + 2;

    public NicknameCheckTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		mProgress = new ProgressDialog(context, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {

		/**
		 * 닉네임 중복 체크 로직
		 */
		AbsRequest request = ApiCreator.createRequest(APIType.MEMBER_DUPL_NICKNAME, makeParams(params[0]));
		// The message is obtained once and sent exactly once on every path below, so handler must
		// not be null.
		Message msg = handler.obtainMessage();
		// The profile update is sent only when both the duplicate-check request and its parse
		// succeed; otherwise control falls through to REQUEST_FAIL.
		if( request.request() && request.parse() ) {
			request = ApiCreator.createRequest(APIType.MEMBER_PROFILE_UPDATE, makeUpdateParams(params[0]));
			if( request.request() && request.parse() ) {
				// A parsed update counts as OK only when the server code is 1; any other code
				// still reports REQUEST_FAIL.
				if (request.getCodeInfo() == 1) {
					msg.what = REQUEST_OK;
				} else {
					msg.what = REQUEST_FAIL;
				}
				msg.sendToTarget();
				return null;
			}
		}
		msg.what = REQUEST_FAIL;
		msg.sendToTarget();
		return null;
	}

	private ReqParam makeParams(String nickName) {
		Map<String,String> params = new HashMap<>();
		params.put(AbsRequest.Key.NICKNAME.get(), nickName);
		return new ReqParam(params);
	}
	/**
	 * Same nickname as the check, plus the stored id and auth key for the update endpoint.
	 */
	private ReqParam makeUpdateParams(String nickName) {
		WythApplication app = (WythApplication)context.getApplicationContext();
		Map<String,String> params = new HashMap<>();
		params.put(AbsRequest.Key.ID.get(), app.getProfileDBHelper().getId());
		params.put(AbsRequest.Key.AUTH_KEY.get(), app.getProfileDBHelper().getAuth_key());
		params.put(AbsRequest.Key.NICKNAME.get(), nickName);
		return new ReqParam(params);
	}
	@Override
	protected void onPostExecute(final Void s) {
		super.onPostExecute(s);
		if (mProgress != null && mProgress.isShowing()) {

			mProgress.dismiss();
			mProgress = null;
		}
	}
}
