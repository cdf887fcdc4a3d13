/*
 * Fetches the user's profile as JSON from the profile URL while showing a spinner that cannot be
 * cancelled. The query string carries the stored id, auth key and language code. The response is
 * logged and its "message" field read, but nothing is stored or returned.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.JsonHelper;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.R;

public class ProfileTask extends AsyncTask<String, Void, Void> {

	private Context mContext;
    private ProgressDialog mProgress;

	
	public ProfileTask(Context context){
        this.mContext = context;
    }
	
	@Override
    protected void onPreExecute() {
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
        super.onPreExecute();
    }

		@Override
		protected Void doInBackground(String... params) {
            WythApplication app = (WythApplication)mContext.getApplicationContext();
            ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
            // Values are appended without encoding: id 7, key k and lang en give
            // "?id=7&auth_key=k&lang=en".
            String get = "?id="+profileDBHelper.getId()+"&auth_key="+profileDBHelper.getAuth_key()+"&lang="+profileDBHelper.getLanguageCode();

			JsonHelper json= null;

		try {
			// If construction throws IOException, json stays null and the "message" read below is
			// skipped.
			json = new JsonHelper(StaticHelper.PROFILE_URL+get);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// String.valueOf logs "null" when the fetch failed.
		Log.e("json",String.valueOf(json));
		if (json != null) {
			try {
				json.getObject("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


			return null;
		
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
