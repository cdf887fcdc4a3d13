/*
 * Sends a profile update built from the stored id and auth key plus key/value pairs from the
 * caller. Failures are only logged, and nothing is reported back.
 */
package obrovio.com.wyth.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;

public class ProfileUpdateTask extends AsyncTask<String, Void, Void> {
	private Context mContext;


    public ProfileUpdateTask(Context context){
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

	@Override
	protected Void doInBackground(String... params) {
        // The execute() arguments become the pairs: execute("nickname", "bob") adds nickname=bob.
        AbsRequest req = ApiCreator.createRequest(APIType.MEMBER_PROFILE_UPDATE, makeParam(params));
        if( !req.request() || !req.parse() ) {
            Log.e("ProfileUpdateTask", "ProfileUpdateTask Failed");
        }

		return null;
	}
	@Override
	protected void onPostExecute(final Void s) {
		super.onPostExecute(s);
	}

    // params are key/value pairs; a trailing unpaired key is ignored
    private ReqParam makeParam(String... params) {
        WythApplication app = (WythApplication)mContext.getApplicationContext();
        ProfileDBHelper profileDBHelper = app.getProfileDBHelper();

        Map<String,String> param = new HashMap<>();
        param.put(AbsRequest.Key.ID.get(), profileDBHelper.getId());
        param.put(AbsRequest.Key.AUTH_KEY.get(), profileDBHelper.getAuth_key());

        // With 5 arguments, length drops to 4, pairs (0,1) and (2,3) are added, and the fifth is
        // ignored. Id and auth key go in first, so a caller pair with the same key overwrites
        // them.
        int length = params.length;
        int even = length % 2;
        if( even != 0 ) length--;

        for( int i = 0; i < length; i+=2 ) {
            param.put(params[i], params[i + 1] );
        }

        return new ReqParam(param);
    }

}
