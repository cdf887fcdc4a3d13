/*
 * Registers the user with the server from the stored login details. When the response code is "1",
 * it stores the returned auth key and id in the profile store. onPostExecute shows a "not
 * connected" toast for any other outcome, including a request that throws.
 */
package obrovio.com.wyth.Task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.JsonHelper;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.R;

public class SignUpTask extends AsyncTask<Void, Void, String> {

	private Context mContext;

	public SignUpTask(Context context){
		this.mContext = context;
    }

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

		@Override
		protected String doInBackground(Void... params) {
            WythApplication app = (WythApplication)mContext.getApplicationContext();
            ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
            // Sign-up sends the login type, auth id, email and language code, URL-encoded, with a
            // fixed device value.
            String get =
                    "?auth_type="+Uri.encode(profileDBHelper.getLogin_type())+
                    "&auth_id="+Uri.encode(profileDBHelper.getAuth_id())+
                    "&device=android"+
                    "&email="+ Uri.encode(profileDBHelper.getEmail())+
                    "&lang="+Uri.encode(profileDBHelper.getLanguageCode());
			String code = null;

			try {
			JsonHelper json = new JsonHelper(StaticHelper.WRITE_CLIENT_URL + get);
			code = json.getObject("code",1);

			// Credentials are saved only on code "1", so a failed sign-up keeps the previous id
			// and auth key.
			if("1".equals(code)){
                // Both values are read before either is stored, so a JSONException on the second
                // leaves the profile unchanged.
                String authKey = json.getdataObject( "auth_key" );
                String id = json.getdataObject( "id" );

                profileDBHelper.setAuth_key(authKey);
                profileDBHelper.setId(id);
            }

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		// code stays null if the request throws before a code is read.
		return code;
		
		}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);

		// A null code from an exception lands here too, since "1".equals(null) is false.
		if(!"1".equals(s)){
			Toast.makeText(this.mContext, mContext.getString(R.string.not_connected_server), Toast.LENGTH_LONG).show();
		}
	}
}
