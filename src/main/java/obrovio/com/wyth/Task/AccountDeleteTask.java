/*
 * Sends a member-delete request to the server on a background thread, using the id and auth key
 * passed to the constructor. doInBackground calls directCallServerApi, which builds the
 * parameters, creates the request through ApiCreator, and runs request and then parse. The outcome
 * is not passed back, so the task always yields null and onPostExecute does nothing beyond the
 * superclass.
 */
package obrovio.com.wyth.Task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.LogoutRequest;

public class AccountDeleteTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private String id;
	private String authKey;

	public AccountDeleteTask(Context c, String id, String authKey){
		
		mContext = c;
		this.id = id;
		this.authKey = authKey;
	}

	public void directCallServerApi() {

		LogoutRequest req = (LogoutRequest) ApiCreator.createRequest(APIType.MEMBER_DELETE,
				makeLogoutSmParams());	

		// parse runs only after request reports true, and neither result changes what the task
		// returns.
		if (req.request() == true) {
			if (req.parse() == true)
				;
		}
	}

	private ReqParam makeLogoutSmParams() {

		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put(AbsRequest.Key.ID.get(), id);
		paramsMap.put(AbsRequest.Key.AUTH_KEY.get(), authKey);

		return new ReqParam(paramsMap);
	}



	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... params) {
		

		// Runs on the task's worker thread; a direct call to directCallServerApi runs the request
		// on whichever thread calls it.
		directCallServerApi();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}

}
