/*
 * Reports the user's current seat and ticket details to the server while a spinner shows.
 * makeParam gathers profile and ticket data, doInBackground returns whether request and parse both
 * succeeded, and onPostExecute dismisses the spinner and logs a failure.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Option.Logs;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;

public class SeatUpdateTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
	private ProgressDialog mProgress;

	public SeatUpdateTask(Context context){
		mContext = context;
	}

    @Override
    protected void onPreExecute() {
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }

    private ReqParam makeParam() {
        WythApplication app = (WythApplication)mContext.getApplicationContext();
        ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
        TicketDBHelper ticketdb = app.getTicketDBHelper();

        Map<String,String> params = new HashMap<>();
        // Seven fields are sent: device, id, auth key, seat code, log sequence, match type and
        // language. match_type uses a literal key and takes the profile's ticket type.
        params.put(AbsRequest.Key.DEVICE.get(), AbsRequest.Key.ANDROID.get());
        params.put(AbsRequest.Key.ID.get(), profileDBHelper.getId());
        params.put(AbsRequest.Key.AUTH_KEY.get(), profileDBHelper.getAuth_key());
        params.put(AbsRequest.Key.SEAT_CODE.get(), ticketdb.getSeatCode());
        params.put(AbsRequest.Key.LOG_SEQ.get(), ticketdb.getLog_seq());
        params.put("match_type", profileDBHelper.getTicketType());
        params.put(AbsRequest.Key.LANGUAGE.get(), profileDBHelper.getLanguageCode());

        return new ReqParam(params);
    }

	@Override
	protected Boolean doInBackground(String... params) {
        AbsRequest req = ApiCreator.createRequest(APIType.SEAT_UPDATE_INFO, makeParam());
        // true only when both request() and parse() succeed; parse() is skipped if request()
        // fails.
        if( req.request() && req.parse() ) {
            return true;
        }
        return false;
	}
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

        // The dialog is dismissed without checking isShowing, then the field is cleared.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        // success is never null here, because doInBackground always returns true or false. A
        // failure is only logged.
        if( !success ) {
            Logs.e(null, "SeatUpdateTask Match failed");
        }
    }


}
