/*
 * Shows the seat saved for a concert, or lets the user pick a session and enter a seat. On create
 * it scans the session list in Constants.CONCERTLIST_DATA for the first session from today onward
 * that already has a seat record in the local database, and shows that seat if one is found.
 * Otherwise the next button opens a date picker. The picked day narrows the sessions, through a
 * time-choice dialog when there are several, and then httpRequest_get_range fetches the seat range
 * and opens the seat input dialog. The chosen seat either goes to go_device_choice or to
 * httpRequest_get_seat_info. concertSubSeq is shared state: onCreate, the date listener and the
 * time dialog write it, and every request and the reset read it.
 */
package obrovio.com.wyth;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.Util;
import obrovio.com.wyth.database.ConcertDataClass;
import obrovio.com.wyth.dialog.TicketInfoInputDialog;
import obrovio.com.wyth.dialog.TimeChoiceDialog;

public class ConcertSeatActivity extends BaseActivity {

    private static final String TAG = ConcertSeatActivity.class.getSimpleName();

    private TextView text_acs_concert_title, text_acs_concert_date, text_acs_concert_stage, text_acs_seat_floor;
    private TextView text_acs_seat_zone, text_acs_seat_row, text_acs_seat_num;
    private ImageView img_acs_concert_pic;
    private LinearLayout ll_acs_nothing_area, ll_acs_concert_seat;
    private Button btn_acs_next, btn_acs_reset;
    /**
     * True only while a stored seat for the current session is on screen. The next button branches
     * on it, and reset_btn_click sets it back to false.
     */
    boolean isConcertSelect = false;
    /**
     * concertSubSeq is the seq of the session in focus. subConcertDate is the full date string of
     * the first session from today onward, and stays empty when every session has passed.
     */
    String concertSeq = "", concertSubSeq = "", subConcertDate = "";
    /**
     * Chosen once in onCreate from Constants.ARTIST_SEQ and passed unchanged to every
     * httpRequest_get_seat_info call.
     */
    String stickid = "", stickname = "";

    private DatePickerDialog.OnDateSetListener callbackMethod;

    /**
     * Created by the first httpRequest_get_range call and reused after that; onDestroy stops it
     * only if it was created.
     */
    public RequestQueue requestQueue = null;

    /**
     * These lists are filled from the seat-range response and handed to TicketInfoInputDialog.
     * Each one is cleared before it is refilled, so a repeated fetch replaces the old values
     * instead of adding to them.
     */
    public ArrayList<String> floors = new ArrayList<>();
    public ArrayList<String> zones = new ArrayList<>();
    public ArrayList<String> blocks = new ArrayList<>();
    public ArrayList<String> rows = new ArrayList<>();
    public ArrayList<String> cols = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concertseat);
        setWindowCaptureStatus(getWindow());

        // Together with concertSubSeq, this is the key for the seat lookup and for the delete in
        // reset_btn_click.
        concertSeq = getIntent().getStringExtra(Constants.CONCERT_SEQ);

        btn_acs_reset = findViewById(R.id.btn_acs_reset);

        img_acs_concert_pic = findViewById(R.id.img_acs_concert_pic);
        text_acs_concert_title = findViewById(R.id.text_acs_concert_title);
        text_acs_concert_date = findViewById(R.id.text_acs_concert_date);
        text_acs_concert_stage = findViewById(R.id.text_acs_concert_stage);

        ll_acs_nothing_area = findViewById(R.id.ll_acs_nothing_area);
        ll_acs_concert_seat = findViewById(R.id.ll_acs_concert_seat);
        text_acs_seat_floor = findViewById(R.id.text_acs_seat_floor);
        text_acs_seat_zone = findViewById(R.id.text_acs_seat_zone);
        text_acs_seat_row = findViewById(R.id.text_acs_seat_row);
        text_acs_seat_num = findViewById(R.id.text_acs_seat_num);
        btn_acs_next = findViewById(R.id.btn_acs_next);

        ImageView img_bg = findViewById(R.id.img_acs_bg);
        concert_schedule_bg_setting(img_bg);

        setImageGlide(Constants.CONCERT_PIC, img_acs_concert_pic, mypage_artist_img_settiing());
        text_acs_concert_title.setText(Constants.CONCERT_TITLE+" "+Constants.CONCERT_SUBTITLE);
        text_acs_concert_date.setText(Constants.CONCERT_DATE);

        // Dates in yyyyMMdd form compare correctly as integers, because a later day always gives a
        // larger eight-digit number.
        String nowTime = Util.getCurrentDateTime("yyyyMMdd");
        String nowDate = "";
        try {
            // Each pass overwrites concertSubSeq and the stage text, even for past sessions. With
            // no break, both end up holding the last entry; after a break, they hold the matching
            // session.
            for(int i=0; i<Constants.CONCERTLIST_DATA.length(); i++){
                JSONObject subdata = Constants.CONCERTLIST_DATA.getJSONObject(i);
                concertSubSeq = subdata.getString("seq");
                nowDate = subdata.getString("date");
                text_acs_concert_stage.setText(subdata.getString("stage"));

                // Only the first ten characters, the yyyy-MM-dd part, are compared. Removing the
                // dashes leaves the eight digits that are parsed below.
                String concertDate = nowDate.substring(0, 10);
                String date = concertDate.replace("-", "");
                int nowInt = Integer.valueOf(nowTime);
                int subInt = Integer.valueOf(date);

                // Past sessions are skipped. The first session from today onward is kept in
                // subConcertDate even when it has no saved seat, so the date picker opens on it.
                if(nowInt <= subInt){
                    if(subConcertDate.length() == 0) subConcertDate = nowDate;

                    // The scan stops at the first upcoming session that has at least one saved
                    // seat record.
                    mConcertArray = mDbOpenHelper.db_concert_concert_subList_record(concertSeq, concertSubSeq);
                    if(mConcertArray.size() > 0){
                        isConcertSelect = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isConcertSelect){
            ll_acs_nothing_area.setVisibility(View.GONE);
            ll_acs_concert_seat.setVisibility(View.VISIBLE);
            btn_acs_reset.setVisibility(View.VISIBLE);    // 좌석리셋버튼 보이게하기

            // After the break, nowDate is the full date string of the matched session, so it
            // replaces the date shown from Constants.CONCERT_DATE.
            text_acs_concert_date.setText(nowDate);
            ConcertDataClass concertdata = mConcertArray.get(0);    // 콘서트ID로 가져온 데이터 목록 중 첫번째 아이템 사용
            text_acs_seat_floor.setText(concertdata.seatFloor);
            text_acs_seat_zone.setText(concertdata.seatZone);
            text_acs_seat_row.setText(concertdata.seatRow);
            text_acs_seat_num.setText(concertdata.seatNum);
        }

        // DatePickerDialog gives a zero-based month. Adding 1 and zero-padding builds yyyy-MM-dd
        // to match the first ten characters of each session date; for example, monthOfYear 2 and
        // dayOfMonth 7 give month "03" and day "07".
        callbackMethod = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d(TAG, year + "년" + monthOfYear + "월" + dayOfMonth + "일");
                String month = "";
                String day = "";
                if((monthOfYear+1) < 10){
                    month = "0"+(monthOfYear+1);
                }else{
                    month = String.valueOf((monthOfYear+1));
                }

                if(dayOfMonth < 10){
                    day = "0"+dayOfMonth;
                }else{
                    day = String.valueOf(dayOfMonth);
                }

                String clickDay = year + "-" + month + "-" + day;
                try {
                    int arrayLength = 0;
                    List<Map> timeList = new ArrayList<Map>();

                    // Collects every session on the picked day. CONCERT_DATE, concertSubSeq and the
                    // stage end up holding the last match. With one match those values are used as
                    // they are.
                    for(int i=0; i<Constants.CONCERTLIST_DATA.length(); i++){
                        JSONObject subdata = Constants.CONCERTLIST_DATA.getJSONObject(i);
                        String seq = subdata.getString("seq");
                        String date = subdata.getString("date");
                        String subDate = date.substring(0, 10);

                        if(clickDay.equals(subDate)){
                            Constants.CONCERT_DATE = date;
                            concertSubSeq = seq;
                            text_acs_concert_stage.setText(subdata.getString("stage"));
                            arrayLength++;

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("seq", seq);
                            map.put("date", date);
                            map.put("stage", subdata.getString("stage"));
                            timeList.add(map);
                        }
                    }

                    // When no session falls on the picked day, nothing is fetched and no message
                    // is shown.
                    if(arrayLength != 0){
                        if(arrayLength > 1){
                            // With several sessions the user picks one. Until onSelect fires, the
                            // globals and the stage still hold the last match.
                            TimeChoiceDialog timeChoiceDialog = new TimeChoiceDialog(ConcertSeatActivity.this, timeList);
                            //다이얼로그에서 제공한 인터페이스를 통해, 각 버튼에 대한 행위를 설정한다.
                            timeChoiceDialog.setOnSelectListener(new TimeChoiceDialog.OnSelectListener() {
                                @Override
                                public void onSelect(Map item) {
                                    String date = (String) item.get("date"); //선택한 시간을 string 형태로 리턴한다.
                                    String seq = (String) item.get("seq");
                                    Constants.CONCERT_DATE = date;
                                    concertSubSeq = seq;
                                    text_acs_concert_stage.setText((String) item.get("stage"));
                                    // The picked session replaces the values left by the scan
                                    // before the range is fetched for it.
                                    httpRequest_get_range();
                                }
                            });
                            timeChoiceDialog.show(); //다이얼로그 오픈
                        }else{
                            // With exactly one match, the loop has already set CONCERT_DATE,
                            // concertSubSeq and the stage, so the fetch can start at once.
                            httpRequest_get_range();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        //기기 타입에 따라 분기 처리
        if(Constants.ARTIST_SEQ == Constants.ARTIST_RV){
            stickid = "SME-RV-OFL01";
            stickname = "RV_OFL_V1";
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SHINEE){
            stickid = "SME-SHINee-OFL01";
            stickname = "SHINee_OFL_V1";
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_TVXQ){
            stickid = "SME-TVXQ-OFL01";
            stickname = "TVXQ!_OFL_V1";
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_GG){
            stickid = "SME-GG-OFL01";
            stickname = "GG_OFL_V1";
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_WAYV){
            stickid = "SME-WayV-OFL01";
            stickname = "WayV_OFL_V1";
        }else{
            // Any ARTIST_SEQ value not matched above gets these values, including the two artists
            // that go to go_device_choice.
            stickid = "SME-NCT-OFL01";
            stickname = "NCT_OFL_V1";
        }

        btn_acs_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the seat values are read back from the labels filled in onCreate.
                if (isConcertSelect) {
                    String floor = text_acs_seat_floor.getText().toString();
                    String zone = text_acs_seat_zone.getText().toString();
                    String row = text_acs_seat_row.getText().toString();
                    String col = text_acs_seat_num.getText().toString();

                    if (Constants.ARTIST_SEQ == Constants.ARTIST_EXO || Constants.ARTIST_SEQ == Constants.ARTIST_SJ) {
                        go_device_choice(floor, zone, row, col);
                    } else {
                        httpRequest_get_seat_info(concertSubSeq, floor, zone, row, col, stickid, stickname);
                    }

                } else {
                    // Opens on the first upcoming date set in onCreate, or on today when every
                    // session has passed. The month is reduced by 1 because DatePickerDialog
                    // expects a zero-based month.
                    String[] timeChoice = (subConcertDate.length() == 0 ? Util.getCurrentDateTime("yyyy-MM-dd") : subConcertDate).split(" ");
                    // timeChoice[0] is the yyyy-MM-dd part. Splitting it on '-' gives year, month
                    // and day in that order, each parsed as an int, so "03" parses to 3.
                    String[] timeValue = timeChoice[0].split("-");
                    new DatePickerDialog(ConcertSeatActivity.this, callbackMethod, Integer.valueOf(timeValue[0]), Integer.valueOf(timeValue[1])-1, Integer.valueOf(timeValue[2])).show();
                }
            }
        });

    }

    /**
     * Hands the seat and concertSubSeq to StickVersionActivity. On the stored-seat path,
     * Constants.CONCERTSEQ, CONCERTSUBSEQ and CONCERT_STAGE are not set here; only the range
     * dialog sets them.
     */
    public void go_device_choice(String floor, String zone, String row, String col){
        // 기기 선택 화면으로 이동
        Intent intent = new Intent(ConcertSeatActivity.this, StickVersionActivity.class);
        // 선택한 좌석 정보 넘기기
        intent.putExtra(Constants.CONCERT_SUB_SEQ, concertSubSeq);
        intent.putExtra(Constants.SEAT_FLOOR, floor);
        intent.putExtra(Constants.SEAT_ZONE, zone);
        intent.putExtra(Constants.SEAT_ROW, row);
        intent.putExtra(Constants.SEAT_COL, col);
        startActivity(intent);
    }

    public void back_btn_click(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a range fetch ran. It is stopped before the activity is torn
        // down.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Hides the stored seat and deletes its record for concertSeq and concertSubSeq. Clearing the
     * flag makes the next button open the date picker again. The delete result is only printed,
     * and the reset button stays visible.
     */
    public void reset_btn_click(View view){
        ll_acs_nothing_area.setVisibility(View.VISIBLE);
        ll_acs_concert_seat.setVisibility(View.GONE);

        boolean isDeleteRow = mDbOpenHelper.deleteRow_seq("concertTable", concertSeq, concertSubSeq);
        if(isDeleteRow){
            System.out.print("지워졌음..");
        }else{
            System.out.print("안지워졌음..");
        }
        isConcertSelect = false;
    }

    /**
     * Fetches the seat range for the current concertSubSeq and opens the seat input dialog. The
     * queue is made on the first call and stopped when the screen ends.
     */
    public void httpRequest_get_range(){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String apiUrl = "https://api.ticket-app.example/seat/get-range?auth_key="+Constants.USER_AUTHKEY;
        // concertSubSeq must already hold the chosen session, because it is read when the URL is
        // built.
        String api = apiUrl + "&concert_seq=" + concertSubSeq;

        // Both the success listener and the error listener hide the indicator again.
        showIndicator();
        StringRequest request = new StringRequest(Request.Method.GET, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideIndicator();
                try {
                    System.out.print("seat/get-range === "+ response);
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.get("code").toString();
                    String message = jsonObject.get("message").toString();
                    // The code "1" means success; any other code shows the server's message as a
                    // toast.
                    if(code.equals("1")){
                        JSONObject result = ((JSONObject) jsonObject.get("data"));
                        JSONArray jsonArray = result.getJSONArray("list");

                        // 층 정보
                        floors.clear();
                        // Each list entry adds one floor, in response order.
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject subdata = jsonArray.getJSONObject(i);
                            String floor = subdata.getString("floor");
                            floors.add(floor);
                        }

                        // zone 정보
                        zones.clear();
                        // Zones, rows and columns are read from the first list entry only. An
                        // empty list makes getJSONObject(0) throw a JSONException, which the catch
                        // below turns into the httpError toast.
                        JSONObject subdata = jsonArray.getJSONObject(0);
                        JSONArray zoneArr = subdata.getJSONArray("zone");
                        for (int z=0; z<zoneArr.length(); z++){
                            String zone = zoneArr.getString(z);
                            zones.add(zone);
                        }

                        // row 정보
                        rows.clear();
                        JSONArray rowArr = subdata.getJSONArray("row");
                        for (int r=0; r<rowArr.length(); r++){
                            String row = rowArr.getString(r);
                            rows.add(row);
                        }

                        // col 정보
                        cols.clear();
                        JSONArray colArr = subdata.getJSONArray("col");
                        for (int c=0; c<colArr.length(); c++){
                            String col = colArr.getString(c);
                            cols.add(col);
                        }

                        // The dialog also receives the raw list, along with the first entry's
                        // zones, rows and columns.
                        TicketInfoInputDialog ticketInfoInputDialog = new TicketInfoInputDialog(ConcertSeatActivity.this, jsonArray, floors, zones, rows, cols);
                        //다이얼로그에서 제공한 인터페이스를 통해, 각 버튼에 대한 행위를 설정한다.
                        ticketInfoInputDialog.setOnSelectListener(new TicketInfoInputDialog.OnSelectListener() {
                            @Override
                            public void onSelect(String floor, String zone, String row, String col) {
                                // The session is copied into Constants before the screen moves on.
                                Constants.CONCERTSEQ = concertSeq;
                                Constants.CONCERTSUBSEQ = concertSubSeq;
                                Constants.CONCERT_STAGE = text_acs_concert_stage.getText().toString();

                                if (Constants.ARTIST_SEQ == Constants.ARTIST_EXO || Constants.ARTIST_SEQ == Constants.ARTIST_SJ) {
                                    go_device_choice(floor, zone, row, col);
                                } else {
                                    httpRequest_get_seat_info(concertSubSeq, floor, zone, row, col, stickid, stickname);
                                }

                            }
                        });
                        ticketInfoInputDialog.show();
                    }else{
                        Toast.makeText(ConcertSeatActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ConcertSeatActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideIndicator();
                Toast.makeText(ConcertSeatActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(request);
        // A listener is added on every call. Each registered listener clears the whole response
        // cache whenever any request finishes, so the next range fetch goes to the network.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                System.out.print("==== cache clear");
                requestQueue.getCache().clear();
            }
        });
    }


}
