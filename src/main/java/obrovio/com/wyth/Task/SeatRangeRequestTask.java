/*
 * Requests the seat range for a concert and hands the parsed request object to a Handler.
 * directCallServerApi does the work and can also be called straight from a worker thread without
 * running the AsyncTask; doInBackground just calls it.
 */
package obrovio.com.wyth.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;

public class SeatRangeRequestTask extends AsyncTask<String, Void, String> {

    /**
     * Same prefix scheme as the other tasks: REQUEST_OK is 0x51000001 and REQUEST_FAIL is
     * 0x51000002.
     */
    public static final int SEAT_RANGE_TASK_PREFIX = 0x51000000;
    public static final int REQUEST_OK = SEAT_RANGE_TASK_PREFIX + 1;
    public static final int REQUEST_FAIL = SEAT_RANGE_TASK_PREFIX + 2;


    private Context mContext;
    private Handler handler;
    private String id, authKey, concertSeq;

    public SeatRangeRequestTask(Context context, Handler handler, String id, String authKey, String concertSeq) {
        this.mContext = context;
        this.handler = handler;
        this.id = id;
        this.authKey = authKey;
        this.concertSeq = concertSeq;
    }

    public void directCallServerApi() {
        SeatInfoRangeRequest req = (SeatInfoRangeRequest) ApiCreator.createRequest(APIType.SEAT_GET_RANGE, makeParams());
        // The message is delivered on the handler's thread whatever thread runs this. On success
        // msg.obj is the SeatInfoRangeRequest, so the receiver can read its parsed fields; on
        // failure obj stays null.
        Message msg = handler.obtainMessage();
        if( req.request() && req.parse() ) {
            msg.what = REQUEST_OK;
            msg.obj = req;
        }
        else {
            msg.what = REQUEST_FAIL;
        }
        msg.sendToTarget();
    }

    /**
     * Only the auth key and the concert sequence go into the request.
     */
    private ReqParam makeParams() {
        Map<String,String> params = new HashMap<>();
        params.put(AbsRequest.Key.AUTH_KEY.get(), authKey);
        params.put(AbsRequest.Key.CONCERT_SEQ.get(), concertSeq);
        return new ReqParam(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        directCallServerApi();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

}
