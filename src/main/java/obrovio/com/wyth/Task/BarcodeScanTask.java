/*
 * Looks up seat information for a scanned barcode and stores it in the ticket database, showing a
 * blocking spinner while it runs. makeParam combines the barcode number and concert sequence from
 * the constructor with the device type and the profile's id and auth key. doInBackground runs the
 * SEAT_GET_INFO_BARCODE request and, on a successful parse, passes it to TicketDBHelper.update.
 * onPostExecute dismisses the spinner, shows a toast, and on success notifies the handler.
 */
package obrovio.com.wyth.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.SeatInfoManualRequest;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;

public class BarcodeScanTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Message codes are this prefix plus 1 and 2, so REQUEST_OK is 0x61000001 and REQUEST_FAIL is
	 * 0x61000002.
	 */
	public static final int BARCODE_SCAN_TASK_PREFIX = 0x61000000;
	public static final int REQUEST_OK = BARCODE_SCAN_TASK_PREFIX + 1;
	public static final int REQUEST_FAIL = BARCODE_SCAN_TASK_PREFIX + 2;

	private ProgressDialog mProgress;
	private Context context;

	Handler handler = null;
	WythApplication app;

	private String barcodeNo;
	private String concertSeq;


	public BarcodeScanTask(Context context, Handler handler, String barcodeNo, String concertSeq) {
		
		this.context = context;
		this.handler = handler;
		this.barcodeNo = barcodeNo;
		this.concertSeq = concertSeq;
		
		app = (WythApplication)context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		
		mProgress = new ProgressDialog(context, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss the spinner before onPostExecute removes it.
		mProgress.setCancelable(false);
		mProgress.show();
		
		super.onPreExecute();
	}

	private ReqParam makeParam() {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put(AbsRequest.Key.DEVICE.get(), AbsRequest.Key.ANDROID.get());
        paramsMap.put(AbsRequest.Key.ID.get(), (app.getProfileDBHelper()).getId());
        paramsMap.put(AbsRequest.Key.AUTH_KEY.get(), (app.getProfileDBHelper()).getAuth_key());
        paramsMap.put(AbsRequest.Key.NO.get(), barcodeNo);

        // Sent under a literal key rather than through AbsRequest.Key.
        paramsMap.put("concert_seq", concertSeq); 
		
        return new ReqParam(paramsMap);
    }

	@Override
	protected Boolean doInBackground(String... params) {

        TicketDBHelper ticketdb = app.getTicketDBHelper();

        Boolean updated = false;

        AbsRequest req;
        req = ApiCreator.createRequest(APIType.SEAT_GET_INFO_BARCODE, makeParam());

        if(req.request()==true) 
        {
            if(req.parse()==true) 
            {
                // The cast relies on ApiCreator returning a SeatInfoManualRequest for
                // SEAT_GET_INFO_BARCODE.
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
		
		if(mProgress != null)	{
			mProgress.dismiss();
            mProgress = null;
		}
		
		int result = BarcodeScanTask.REQUEST_FAIL;
		
		if(success) {
			result = BarcodeScanTask.REQUEST_OK;
		}
		
		// Toast 띄워준다
        if(success) {
			// handleMessage is called directly, so the handler runs synchronously inside this
			// main-thread call instead of through its queue; on failure the handler gets no
			// message and only the toast reports it.
			if(handler != null)	{
				Message msg = handler.obtainMessage();
				msg.what = result;
			    handler.handleMessage(msg);
			}
            Toast.makeText(context, R.string.scan_success , Toast.LENGTH_SHORT).show();
        }
		else Toast.makeText(context, R.string.scan_fail , Toast.LENGTH_SHORT).show();
	}
}
