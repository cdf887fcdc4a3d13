/*
 * Fetches the current concert schedule for the logged-in profile and saves its titles, icon URL,
 * dates and stage in the ticket store. doInBackground requests CONCERT_URL with the id, auth key
 * and language, writes the fields into the application's TicketDBHelper when the message is
 * "success", and returns the message text. onPostExecute dismisses the spinner and reports the
 * result to the optional listener. callServerAPIs performs the same fetch on the caller's thread,
 * writes to a newly created TicketDBHelper, and returns a boolean.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.JsonHelper;
import obrovio.com.wyth.Option.Logs;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;

public class ConcertTask extends AsyncTask<String, Void, String> {

	private static final String TAG = ConcertTask.class.getSimpleName();
	
	/**
	 * started is called from doInBackground on the worker thread; complete is called from
	 * onPostExecute on the main thread.
	 */
	public interface ITaskActionListener {
		void started();
		void complete(boolean success);
	}

	private ProgressDialog mProgress;
	private Context mContext;
	private ITaskActionListener actionListener;

	/**
	 * With no listener, the task only updates the stored data and shows the spinner.
	 */
	public ConcertTask(Context c) {
		mContext = c;
	}

	public ConcertTask(Context c, ITaskActionListener l) {
		mContext = c;
		actionListener = l;
	}
	
	@Override
	protected void onPreExecute() {
		
		Logs.d(TAG, "onPreExecute");
		
		// UI 쓰레드 셋팅.
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		
		super.onPreExecute();
	}
	
	/**
	 * Returns true only when the message is "success" and every field is stored; any exception,
	 * including one from the fetch, yields false.
	 */
	public boolean callServerAPIs() {
		
		ProfileDBHelper profileDBHelper = 
				((WythApplication)mContext.getApplicationContext()).getProfileDBHelper();
		
		String get = "?id=" + profileDBHelper.getId() + "&auth_key=" + profileDBHelper.getAuth_key() +
				"&lang=" + profileDBHelper.getLanguageCode();
		
		try {
			JsonHelper jsonHelper = 
					new JsonHelper(StaticHelper.CONCERT_URL + get);
			
			String s = jsonHelper.getObject("message");
			
			if ("success".equals(s)) {
				String subtitle = jsonHelper.getdataObject("now_schedule", "sub_title");
				String maintitle = jsonHelper.getdataObject("now_schedule", "title");
				String iconimg = jsonHelper.getdataObject("now_schedule", "icon");
				String start_date = jsonHelper.getdataObject("now_schedule", "start_date");
				String end_date = jsonHelper.getdataObject("now_schedule", "end_date");
				// Stage is read one level deeper, from now_schedule.concert.
				String stage = jsonHelper.getdataObject("now_schedule", "concert", "stage");
				
				TicketDBHelper ticketDBHelper = new TicketDBHelper(mContext);
				ticketDBHelper.setSub_title(subtitle);
				ticketDBHelper.setConcertMainTitle(maintitle);
				// The icon value is appended to the WYTHAPI base to form a full URL.
				ticketDBHelper.setImg_url(StaticHelper.WYTHAPI+iconimg);
				ticketDBHelper.setConcert_start_date(start_date);
				ticketDBHelper.setConcert_end_date(end_date);
				ticketDBHelper.setStage(stage);
				return true;
			}			
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return false;
	}

	@Override
	protected String doInBackground(final String... params) {
		
		if (actionListener != null) {
			// Runs on the background thread, so listener code that touches views must hand that
			// work to the main thread.
			actionListener.started();
		}
		
		Logs.d(TAG, "doInBackground");
		
		ProfileDBHelper profileDBHelper = 
				((WythApplication)mContext.getApplicationContext()).getProfileDBHelper();
		
		String get = "?id=" + profileDBHelper.getId() + "&auth_key=" + profileDBHelper.getAuth_key() +
				"&lang=" + profileDBHelper.getLanguageCode();
		
		String s;
		try {
			JsonHelper jsonHelper = 
					new JsonHelper(StaticHelper.CONCERT_URL + get);
			
			s = jsonHelper.getObject("message");
			
			// Any other message skips storing but is still returned, which makes onPostExecute
			// report failure.
			if ("success".equals(s)) {
				String subtitle = jsonHelper.getdataObject("now_schedule", "sub_title");
				String maintitle = jsonHelper.getdataObject("now_schedule", "title");
				String iconimg = jsonHelper.getdataObject("now_schedule", "icon");
				String start_date = jsonHelper.getdataObject("now_schedule", "start_date");
				String end_date = jsonHelper.getdataObject("now_schedule", "end_date");
				String stage = jsonHelper.getdataObject("now_schedule", "concert", "stage");				
				
				// The application's helper, whose values the screens read.
				TicketDBHelper ticketDBHelper = ((WythApplication) mContext.getApplicationContext()).getTicketDBHelper();
				ticketDBHelper.setSub_title(subtitle);
				ticketDBHelper.setConcertMainTitle(maintitle);
				ticketDBHelper.setImg_url(StaticHelper.WYTHAPI+iconimg);
				ticketDBHelper.setConcert_start_date(start_date);
				ticketDBHelper.setConcert_end_date(end_date);
				ticketDBHelper.setStage(stage);
			}			
		} catch (Exception e) {
			// The string is read here, and only the toast itself is posted to the main looper.
			final String notConnected = mContext.getString(R.string.not_connected_server);
			// Toast must be shown on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, notConnected , Toast.LENGTH_SHORT).show();
				}
			});
			// A null result makes onPostExecute report false.
			s = null;
		}
		
		return s;
	}

	@Override
	protected void onPostExecute(String result) {
		
		Logs.d(TAG, "onPostExecute");
		
		super.onPostExecute(result);
		
		if(mProgress != null)	{
			mProgress.dismiss();
			mProgress = null;
		}

		boolean resultData;
		// Only the exact text "success" counts; null from an exception or any other message gives
		// false.
		if ("success".equals(result)) {
			resultData = true;
		} else {
			resultData = false;
		}
		
		if (actionListener != null) {
			actionListener.complete(resultData);
		}
	}
}
