/*
 * Looks up seat information for a seat chosen by hand and saves it in the ticket database. The
 * constructor copies floor, zone, row, col and block from the selection map, treating missing keys
 * as empty. makeParam adds the device, profile id, auth key and concert sequence, then
 * makeSeatInfo adds only the seat fields that the SeatInfoRangeRequest lists and the user filled.
 * doInBackground runs SEAT_GET_INFO_MANUAL and stores the parsed result. onPostExecute dismisses
 * the spinner, shows a toast, sends REQUEST_OK or REQUEST_FAIL to the handler, and closes the
 * dialog.
 */
package obrovio.com.wyth.Task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.SeatInfoManualRequest;
import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;

public class DirectScanTask extends AsyncTask<String, Void, Boolean> {

    /**
     * REQUEST_OK is 0x15800001 and REQUEST_FAIL is 0x15800002.
     */
    public static final int DIRECT_SCAN_TASK_PREFIX = 0x15800000;
    public static final int REQUEST_OK = DIRECT_SCAN_TASK_PREFIX + 1;
    public static final int REQUEST_FAIL = DIRECT_SCAN_TASK_PREFIX + 2;

	private ProgressDialog mProgress;
	private Context mContext;
	Handler handler;
	String concertSeq;
	SeatInfoRangeRequest seatRange;
	private WythApplication app;
	
	private String floor;
	private String zone;
	private String row;
	private String col;
	private String block;
	private String date;
	private Dialog dialog;
	
	public DirectScanTask(Context c, Dialog dialog, String date, Map<String, String> selectedItems, 
								String concertSeq, SeatInfoRangeRequest seatRange, Handler handler) {
		mContext = c;
		floor = getValue(selectedItems, "floor");
		zone = getValue(selectedItems, "zone");
		row = getValue(selectedItems, "row");
		col = getValue(selectedItems, "col");
		block = getValue(selectedItems, "block");
		this.date = date;
		this.dialog = dialog;
		this.handler = handler;
		this.concertSeq = concertSeq;
		this.seatRange = seatRange;
		app = (WythApplication)(c.getApplicationContext());
	}
	
	/**
	 * Turns a missing or null entry into "", so the five seat fields are never null after
	 * construction; selectedItems itself must not be null.
	 */
	private String getValue(Map<String, String> selectedItems, String key) {
		String value = selectedItems.get(key);
		return (value == null ? "" : value);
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

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put(AbsRequest.Key.DEVICE.get(), AbsRequest.Key.ANDROID.get());
        paramsMap.put(AbsRequest.Key.ID.get(), (app.getProfileDBHelper()).getId());
        paramsMap.put(AbsRequest.Key.AUTH_KEY.get(), (app.getProfileDBHelper()).getAuth_key());
        
        paramsMap.put("concert_seq", concertSeq);
        
        makeSeatInfo(paramsMap);
		
        return new ReqParam(paramsMap);
    }

	private void makeSeatInfo(Map<String, String> paramsMap) {
		// Without a range request, no seat fields are sent.
		if (seatRange != null)	{
			// The values of this map, not its keys, name the seat fields to send.
			Set<Entry<String, String>> set = seatRange.seatFieldMap.entrySet();
			
			if (set != null) {
				Iterator<Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					String value = entry.getValue();
					
					// Example: seatFieldMap values "floor" and "row" with floor "2" and row ""
					// selected send only floor=2; values other than the five names are ignored.
					if (value.equals("floor"))	{
						if (floor != null && !floor.equals(""))
							paramsMap.put(AbsRequest.Key.FLOOR.get(), floor);
					} else if (value.equals("zone"))	{
						if (zone != null && !zone.equals(""))
							paramsMap.put(AbsRequest.Key.ZONE.get(), zone);
					} else if (value.equals("block"))	{
						if (block != null && !block.equals(""))
							paramsMap.put(AbsRequest.Key.BLOCK.get(), block);
					} else if (value.equals("row"))	{
						if (row != null && !row.equals(""))
							paramsMap.put(AbsRequest.Key.ROW.get(), row);
					} else if (value.equals("col"))	{
						if (col != null && !col.equals(""))
							paramsMap.put(AbsRequest.Key.COL.get(), col);
					}
				}
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		TicketDBHelper ticketdb = app.getTicketDBHelper();
		
		Boolean updated = false;
		
		AbsRequest req;
		req = ApiCreator.createRequest(APIType.SEAT_GET_INFO_MANUAL, makeParam());
		
		if (req.request() == true) {
			// The seat info is stored only when both request and parse return true.
			if (req.parse() == true) {
				SeatInfoManualRequest seatInfo = (SeatInfoManualRequest)req;
				ticketdb.update(seatInfo);
				updated = true;
			}
		}
		
		return updated;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		
		super.onPostExecute(success);
		
		if (mProgress != null)	{
			mProgress.dismiss();
            mProgress = null;
		}
		
		// Obtained even when handler is null; in that case the message is never sent.
		Message msg = Message.obtain(handler);

		if (success) {
            Toast.makeText(mContext, R.string.scan_success , Toast.LENGTH_SHORT).show();
            msg.what = REQUEST_OK;
		} else { 
            Toast.makeText(mContext, R.string.scan_fail , Toast.LENGTH_SHORT).show();
            msg.what = REQUEST_FAIL;
		}
		
		// The guard is needed because sendToTarget on a message with no target handler would
		// throw.
		if (handler != null)	{
			msg.sendToTarget();
		}
		
		// Closed after the toast and the message, whatever the outcome.
		if (dialog != null)	{
			dialog.dismiss();
		}
	}
}
