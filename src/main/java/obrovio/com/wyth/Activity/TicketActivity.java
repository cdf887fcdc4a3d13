/*
 * Lets the user register a concert ticket for the schedule named by the "schedule_seq" intent
 * extra, either by scanning a barcode or by entering seat details for a chosen concert date, and
 * then shows the stored date and seat. onCreate resolves the schedule and the concert to show,
 * draws the ticket state kept in TicketDBHelper, and starts a SeatRangeRequestTask. The barcode
 * and choice buttons open a DatePickerDialog and set mySelect, which onDateSet reads to either
 * launch the scanner (handled in onActivityResult, then BarcodeScanTask) or open
 * TicketInfoInputDialog. Task and dialog results come back as Messages to MessageHandler, which
 * updates the stored ticket, the views and the SeatInfoFragment. The reset button clears the
 * stored ticket and most system settings and returns the screen to its empty state.
 */
package obrovio.com.wyth.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.ssomai.android.scalablelayout.ScalableLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import obrovio.com.wyth.Activity.Fragment.SeatInfoFragment;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.DataBase.HistoryDBHelper;
import obrovio.com.wyth.Dialog.TicketInfoInputDialog;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.Option.CalendarHelper;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;
import obrovio.com.wyth.Task.BarcodeScanTask;
import obrovio.com.wyth.Task.DirectScanTask;
import obrovio.com.wyth.Task.SeatRangeRequestTask;

/**
 * Acts as the date listener for every DatePickerDialog it opens and as the one click listener for
 * four buttons, with onClick dispatching on the view id.
 */
public class TicketActivity extends Activity implements DatePickerDialog.OnDateSetListener,View.OnClickListener{
    private FrameLayout seatinfo_fragment;
    Fragment seatinfo;
    ImageButton back_btn;
    /**
     * A schedule_seq extra equal to this value makes onCreate show the not-available layout and
     * skip all other setup, including init.
     */
    public static final String INVALID_KEY="-1";

    //first linear
    ImageView scan_img_first;
    TextView scan_text_first,scan_text_second;
    Button ble_btn;
    Button choice_dialog_btn;
    Button ble_connect_btn;
    TextView reset_btn;

    //second linear
    ImageView ticket_img_detail;
    ImageView ticket_img;
    TextView scan_result_date_text;
    TextView scan_result_place_text1,scan_result_place_text2,scan_result_place_text3;
    TextView scan_result_myplace_text1,scan_result_myplace_text2,scan_result_myplace_text3;
    TextView scan_place_first,scan_place_second;

    /**
     * Created in init and handed to the seat-range task, the barcode task and the input dialog, so
     * their results arrive as Messages on the main thread.
     */
    private MessageHandler handler;
    /**
     * Request code passed to requestPermissions in checkPermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 2;

    WythApplication app;

    /**
     * Set to 1 by the barcode button and 2 by the choice button before the user picks a date;
     * onDateSet uses it to decide what the date means, and the initial 0 makes onDateSet do
     * nothing.
     */
    int mySelect;
    /**
     * Written by onDateSet in mode 1 without zero padding and sent with the scanned barcode to
     * BarcodeScanTask.
     */
    String myTicketDate;

    /**
     * Looked up from the application by the schedule_seq extra in setConcertInfo.
     */
    ConcertScheduleRequest.Schedule schedule;
    /**
     * The concert within schedule that this screen works on; setConcert sets it first and
     * onDateSet may replace it in mode 2.
     */
    ConcertScheduleRequest.Concert concert;
    /**
     * Stays null until SeatRangeRequestTask reports REQUEST_OK to MessageHandler.
     */
    SeatInfoRangeRequest seatRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codescan_re);

        String scheduleSeq = getIntent().getStringExtra("schedule_seq");

        // equals is called on the constant, so a missing extra (null) goes on to normal setup
        // instead of throwing.
        if(INVALID_KEY.equals(scheduleSeq)) {
            setNotAvailableMode();
            return;
        }

        // The not-available layout is part of the same content view, so it must be hidden for the
        // normal screen.
        findViewById(R.id.no_available_layout).setVisibility(View.GONE);

        // init must run first: it sets app, schedule and handler, which requestSeatRange below
        // reads.
        init();


        app.setWindowCaptureStatus(getWindow());
        // The seat range is fetched in the background; until its Message arrives, seatRange is
        // null.
        requestSeatRange();
        setSkin();

        // Runtime permission checks exist only from Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These buttons share the activity's onClick, which tells them apart by view id.
        ble_connect_btn.setOnClickListener(TicketActivity.this);

        reset_btn.setOnClickListener(TicketActivity.this);

        ble_btn.setOnClickListener(TicketActivity.this);
        choice_dialog_btn.setOnClickListener(TicketActivity.this);

    }

    /**
     * Resolves schedule and concert before anything else, because the image load, the stage text
     * and showTicketInfo all read them.
     */
    private void init(){

        //first
        app = (WythApplication) getApplication();
        setConcertInfo();

        back_btn=(ImageButton)findViewById(R.id.back_btn);
        ble_connect_btn = (Button)findViewById(R.id.ble_connect_btn);
        ble_btn=(Button) findViewById(R.id.ble_btn);
        choice_dialog_btn=(Button)findViewById(R.id.choice_dialog_btn);

        scan_img_first=(ImageView)findViewById(R.id.scan_img_first);
        ticket_img=(ImageView)findViewById(R.id.ticket_img);
        ticket_img_detail=(ImageView)findViewById(R.id.ticket_img_detail);
        scan_text_first=(TextView)findViewById(R.id.scan_text_first);
        scan_text_second=(TextView)findViewById(R.id.scan_text_second);
        reset_btn=(TextView)findViewById(R.id.reset_btn);

        //second
        scan_result_date_text=(TextView)findViewById(R.id.scan_result_date_text);
        scan_result_place_text1=(TextView)findViewById(R.id.scan_result_place_text1);
        scan_result_place_text2=(TextView)findViewById(R.id.scan_result_place_text2);
        scan_result_place_text3=(TextView)findViewById(R.id.scan_result_place_text3);
        scan_result_myplace_text1=(TextView)findViewById(R.id.scan_result_myplace_text1);
        scan_result_myplace_text2=(TextView)findViewById(R.id.scan_result_myplace_text2);
        scan_result_myplace_text3=(TextView)findViewById(R.id.scan_result_myplace_text3);
        scan_place_first=(TextView)findViewById(R.id.scan_place_first);
        scan_place_second=(TextView)findViewById(R.id.scan_place_second);

        seatinfo_fragment = (FrameLayout)findViewById(R.id.seatinfo_fragment);

        handler = new MessageHandler();

        // A null schedule makes getIcon throw and the catch loads the bundled image instead;
        // error() covers a download that fails.
        try {
            Picasso.with(this).load(schedule.getIcon()).error(R.drawable.concert_image).fit().into(ticket_img_detail);
        }catch (Exception e){
            Picasso.with(this).load(R.drawable.concert_image).fit().into(ticket_img_detail);
        }


        Typeface sansBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        ble_connect_btn.setTypeface(sansBold);
        ble_btn.setTypeface(sansBold);
        choice_dialog_btn.setTypeface(sansBold);

        // Exceptions here, such as an empty concert list, are only printed; showTicketInfo later
        // overwrites the stage text with the selected concert's stage.
        if(schedule!=null){
            try {
                scan_place_first.setText(CalendarHelper.getConcertDate(this,schedule.getStartDate(), schedule.getEndDate()));
                scan_place_second.setText(schedule.getConcerts().get(0).stage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        showTicketInfo();
    }

    /**
     * Reached from onCreate for INVALID_KEY and from MessageHandler when the seat-range request
     * fails, so it may replace a screen that init already drew.
     */
    private void setNotAvailableMode(){
        setSkin();

        View view = findViewById(R.id.no_available_layout);
        view.setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView)view.findViewById(R.id.title_text);
        titleTextView.setText(R.string.ticket_check_re);

        View backBtn = view.findViewById(R.id.no_avail_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hides one view of the reused layout and swaps its text to the no-seat-info message.
        view.findViewById(R.id.app_log).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.info_text)).setText(R.string.no_available_seat_info);
    }

    /**
     * The star value from SystemInfoDBHelper picks the background: 10 and 0 to 8 each map to one
     * drawable, and any other value leaves the background as it is.
     */
    private void setSkin(){
        LinearLayout mylayout = (LinearLayout)findViewById(R.id.background_img);

        WythApplication application = (WythApplication)getApplication();
        SystemInfoDBHelper systemInfoDBHelper = application.getSystemInfoDBHelper();

        BitmapFactory.Options option = new BitmapFactory.Options();
        // A sample size of 8 decodes at one eighth of the width and height, one sixty-fourth of
        // the pixels, to keep the full-screen bitmap small; onDestroy recycles it.
        option.inSampleSize=8;

        if(systemInfoDBHelper.getmyStar()==10){
            mylayout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.login_bg,option)));
        } else if(systemInfoDBHelper.getmyStar()==0)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_xiumin_t,option)));
        else if(systemInfoDBHelper.getmyStar()==1)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_baekhyun_t,option)));
        else if(systemInfoDBHelper.getmyStar()==2)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_chanyeol_t,option)));
        else if(systemInfoDBHelper.getmyStar()==3)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_chen_t,option)));
        else if(systemInfoDBHelper.getmyStar()==4)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_do_t,option)));
        else if(systemInfoDBHelper.getmyStar()==5)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_kai_t,option)));
        else if(systemInfoDBHelper.getmyStar()==6)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_lay_t,option)));
        else if(systemInfoDBHelper.getmyStar()==7)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_sehun_t,option)));
        else if(systemInfoDBHelper.getmyStar()==8)
            mylayout.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.skin_suho_t,option)));
    }

    /**
     * Sends the user's id and auth key with the seq of the schedule's first concert, not of the
     * selected one; the result goes to MessageHandler as REQUEST_OK or REQUEST_FAIL.
     */
    private void requestSeatRange(){
        ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
        SeatRangeRequestTask seatRangeRequestTask = new SeatRangeRequestTask(this,handler,profileDBHelper.getId(),profileDBHelper.getAuth_key(),schedule.getConcerts().get(0).seq);
        seatRangeRequestTask.execute();
    }


    /**
     * Needs app to be set, which is why init assigns it before calling this.
     */
    private void setConcertInfo(){
        String seq=getIntent().getStringExtra("schedule_seq");
        schedule = app.getSchedule(seq);
        setConcert();
    }

    /**
     * Returns the first concert, in list order, whose date is today or later, and the last concert
     * when all are past; an empty list throws.
     */
    private ConcertScheduleRequest.Concert getLatestConcert(){
        //가장 최신의 콘서트를 return한다.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        // Formatting now with a fixed 00:00:00 time makes the string compare count a concert at
        // 19:00:00 today as not past.
        String nowDate = sdf.format(new Date());

        for(ConcertScheduleRequest.Concert concert:schedule.getConcerts()){
            if(concert.date.compareTo(nowDate)>=0)//지난 날짜가 아닌 콘서트가 최신
                return concert;
        }

        return schedule.getConcerts().get(schedule.getConcerts().size()-1);
    }

    /**
     * With a stored concert seq, the last concert whose seq equals it is chosen and with no match
     * concert is left as it was; with an empty stored seq, getLatestConcert decides.
     */
    private void setConcert(){
        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();

        if(!ticketDBHelper.getConcert_seq().equals("")){
            for(ConcertScheduleRequest.Concert concert:schedule.getConcerts()){
                if(ticketDBHelper.getConcert_seq().equals(concert.seq)){
                    this.concert = concert;
                }
            }
        }else{
            this.concert = getLatestConcert();
        }
    }

    /**
     * Backgrounds are recycled before super.onDestroy, then the whole view tree is passed to
     * RecycleUtils.
     */
    @Override
    protected void onDestroy() {

        recycleView(findViewById(R.id.background_img));
        recycleView(findViewById(R.id.ticket_img_detail));
        recycleView(findViewById(R.id.ticket_img));

        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

    /**
     * Hides the not-yet-registered prompt and turns the reset text into an enabled Reset button;
     * set_1 does the reverse.
     */
    private void hide_1(){
        scan_img_first.setVisibility(View.GONE);
        scan_text_first.setVisibility(View.GONE);
        scan_text_second.setVisibility(View.GONE);
        reset_btn.setText("Reset");
        reset_btn.setEnabled(true);
    }
    /**
     * Blank text plus disabled state keeps reset from being clicked while no ticket is registered.
     */
    private void set_1(){
        reset_btn.setText("");
        reset_btn.setEnabled(false);

        scan_img_first.setVisibility(View.VISIBLE);
        scan_text_first.setVisibility(View.VISIBLE);
        scan_text_second.setVisibility(View.VISIBLE);
    }
    /**
     * Also hides the seat fragment container, which set_ticketing does not show again; only
     * setSeatInfo makes it visible.
     */
    private void hide_ticketing(){
        scan_result_place_text1.setVisibility(View.GONE);
        scan_result_place_text2.setVisibility(View.GONE);
        scan_result_place_text3.setVisibility(View.GONE);
        scan_result_myplace_text1.setVisibility(View.GONE);
        scan_result_myplace_text2.setVisibility(View.GONE);
        scan_result_myplace_text3.setVisibility(View.GONE);
        scan_result_date_text.setVisibility(View.GONE);
        seatinfo_fragment.setVisibility(View.GONE);
    }
    private void set_ticketing(){
        scan_result_place_text1.setVisibility(View.VISIBLE);
        scan_result_place_text2.setVisibility(View.VISIBLE);
        scan_result_place_text3.setVisibility(View.VISIBLE);
        scan_result_myplace_text1.setVisibility(View.VISIBLE);
        scan_result_myplace_text2.setVisibility(View.VISIBLE);
        scan_result_myplace_text3.setVisibility(View.VISIBLE);
        scan_result_date_text.setVisibility(View.VISIBLE);
    }

    /**
     * Without a barcode for the concert, only the choice button remains and is relabelled to the
     * next string.
     */
    private void setBarcodeBtnVisibility(){
        if(concert.hasBarcode){
            ble_btn.setVisibility(View.VISIBLE);
        }
        else{
            choice_dialog_btn.setText(getResources().getString(R.string.next));
            ble_btn.setVisibility(View.GONE);
        }
    }


    //info가 비어있을때 처리 && ticketInfo가 null일때 원래 ticket이미지로
    private void showTicketInfo(){
        // Chooses between two states from hasConcertInf: the empty state with scan and choice
        // buttons, or the registered state with the next button, date and seat.
        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
        if(!ticketDBHelper.hasConcertInf()){//none check
            set_1();
            hide_ticketing();
            ticket_img.setImageResource(R.drawable.ticket_bg_01);
            ble_connect_btn.setText(R.string.barcode_scan);
            ble_connect_btn.setVisibility(View.GONE);
            setBarcodeBtnVisibility();
            choice_dialog_btn.setVisibility(View.VISIBLE);

            scan_place_second.setText(concert.stage);
        }else{//ticketing
            hide_1();
            ticket_img.setImageResource(R.drawable.ticket_bg_02);
            ble_connect_btn.setText(R.string.next);
            ble_connect_btn.setVisibility(View.VISIBLE);

            ble_btn.setVisibility(View.GONE);
            choice_dialog_btn.setVisibility(View.GONE);

            scan_place_second.setText(concert.stage);

            // The stored date must look like "yyyy-MM-dd HH:..." because dateAndTime[1] is read
            // unconditionally. Here the hour is passed in 24-hour form, unlike the registration
            // handlers.
            String ticketDate = ticketDBHelper.getDate();
            // An empty stored date leaves the date text as it is.
            if(!"".equals(ticketDate)) {
                String[] dateAndTime = ticketDate.split(" ");
                String[] date = dateAndTime[0].split("-");
                String[] time = dateAndTime[1].split(":");
                int hour = Integer.parseInt(time[0]);
                scan_result_date_text.setText(CalendarHelper.getCalender(date[0],date[1],date[2],hour,this));
            }
            // Uses the concert's own seatFieldMap here, since seatRange has usually not arrived
            // during onCreate.
            setSeatInfo(concert);
        }
    }


    /*
        바코드 처리 함수. 바코드를 받아와 서버에 등록을 시도하고 결과를 저장한다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult != null) {
            // Null contents means the user left the scanner without reading a code.
            if(scanningResult.getContents()==null) {
                Toast.makeText(this, R.string.scan_cancel, Toast.LENGTH_LONG).show();
            } else {
                String barcodeValue = scanningResult.getContents();
                ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
                // Ticket type and number are saved before the online check, so they stay stored
                // even when the request is not sent.
                profileDBHelper.setTicketType("barcode");
                profileDBHelper.setTicketNo(barcodeValue);

                if (StaticHelper.isOnline(this)) {
                    BarcodeScanTask barcodeScanTask = new BarcodeScanTask(this, handler, barcodeValue, concert.seq);
                    // myTicketDate is the date picked in onDateSet mode 1 just before the scanner
                    // was launched.
                    barcodeScanTask.execute(barcodeValue, myTicketDate);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // Prompts only when at least one of the four checked permissions is missing; the answer
        // arrives in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE: {
                // Only logs when either of the first two results is not granted; the screen goes
                // on either way.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Log.d("tag", "Permission always deny");
                }
            }
            break;
        }
    }


    /**
     * Sends an analytics screen view with a fixed screen name on every resume, not only on the
     * first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.e("tag tickte","resume");

        // Create a handler to post messages to the main thread
        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1500);


        // Obtain the shared Tracker instance.
        WythApplication application = (WythApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("홈_공연준비하기_티켓등록");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

    /**
     * monthOfYear from the picker is zero-based.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if(mySelect==1){//바코드 스캔
            // Picking month index 7, day 5 gives year-8-5, with no zero padding.
            myTicketDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
            Log.e("tag date",myTicketDate);
            // Scanner opens in any orientation, for all code formats, silent and with no prompt
            // text; its result comes back in onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(false);
            integrator.setPrompt("");
            integrator.initiateScan();
        }else if(mySelect==2){//수동 입력 날짜 선택
            // isConcertDateValid returns the concert held on that day or null.
            ConcertScheduleRequest.Concert concert = isConcertDateValid(year,monthOfYear,dayOfMonth);

            if(concert!=null){
                // Replacing concert here means the later DirectScanTask handler stores this
                // concert's date and seat layout.
                this.concert = concert;

                // seatRange is passed as it is, null if the range request has not answered yet.
                TicketInfoInputDialog ticketInfoInputDialog = new TicketInfoInputDialog(this,year,monthOfYear,dayOfMonth,this.concert.seq, seatRange,handler);
                ticketInfoInputDialog.show();
            }else{
                Toast.makeText(this, R.string.concert_date_invalid,Toast.LENGTH_LONG).show();
            }
        }
    }//onDateSet()

    //시간 비교는 하지 않고 날짜까지만 체크
    private ConcertScheduleRequest.Concert isConcertDateValid(int year,int monthOfYear,int dayOfMonth){
        // ++monthOfYear makes the month one-based both for selDate and for the isSameDate call
        // below: index 7, day 5 becomes year-08-05.
        String selDate = String.format("%04d-%02d-%02d",year,++monthOfYear,dayOfMonth);

        //시작일이 이미 지났으면 오늘을 시작일로 본다
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = sdf.format(new Date());

        // A start date that is already past is moved to today, so past days of a running schedule
        // are refused; the end date is inclusive.
        String startDate = schedule.getStartDate().split(" ")[0];
        if(startDate.compareTo(nowDate)<0)
            startDate = nowDate;

        String endDate = schedule.getEndDate().split(" ")[0];

        if(startDate.compareTo(selDate)<=0&&endDate.compareTo(selDate)>=0) {
            // Inside the range, returns the first concert on that day; a valid day with no concert
            // still yields null.
            for(ConcertScheduleRequest.Concert concert:schedule.getConcerts()){
                if(concert.isSameDate(year,monthOfYear,dayOfMonth))
                    return concert;
            }
        }
        return null;
    }

    /**
     * Clears the drawable callback, recycles its bitmap and removes the background, so the view
     * does not draw a recycled bitmap.
     */
    private void recycleView(View view){

        if(view!=null){
            Drawable drawable = view.getBackground();

            if(drawable!=null){
                drawable.setCallback(null);
                ((BitmapDrawable) drawable).getBitmap().recycle();
                view.setBackground(null);
            }
        }
    }

    /**
     * On yes, clears the ticket store and resets system info while reading login, alarm and star
     * before the reset and writing them back after it.
     */
    private void procResetBtnClick(){
        new AlertDialogWrapper.Builder(this).setMessage(R.string.set_reset).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TicketDBHelper ticketDBHelper=app.getTicketDBHelper();
                ticketDBHelper.reset();

                SystemInfoDBHelper sysInfoDB = app.getSystemInfoDBHelper();
                boolean alram = sysInfoDB.getAlram_check();
                boolean login = sysInfoDB.getLogin_check();
                int mystar = sysInfoDB.getmyStar();
                sysInfoDB.reset();
                sysInfoDB.setLogin_check(login);
                sysInfoDB.setAlram_check(alram);
                sysInfoDB.setmyStar(mystar);

                // Redraws the screen from the cleared stores.
                showTicketInfo();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // A null params map gives the seat fragment nothing to show.
                ft.replace(R.id.seatinfo_fragment, SeatInfoFragment.newInstance(null));
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                // Repeats the empty-state view changes and sends the local seat-update broadcast
                // so listeners for that action can refresh.
                runOnUiThread(new Runnable(){public void run(){
                    set_1();
                    hide_ticketing();
                    ticket_img.setImageResource(R.drawable.ticket_bg_01);
                    ble_connect_btn.setText(R.string.barcode_scan);

                    app.sendLocalBroadcast("wyth.local.broadcast.update.seat", null);
                }});

                dialog.dismiss();
            }}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }}).show();
    }

    /**
     * In month 7 the picker opens on day 29 unless today is later: day 10 opens at 29 and day 30
     * opens at 30; other months open on today.
     */
    private void procBleBtnClick(){
        Calendar now = Calendar.getInstance();
        int day;
        if(7==(now.get(Calendar.MONTH)+1)){
            if(now.get(Calendar.DATE)>29)
                day = now.get(Calendar.DATE);
            else
                day=29;
        }else
            day = now.get(Calendar.DATE);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                day
        );

        dpd.show(getFragmentManager(), "");
        // Set after the dialog is shown but before any date is picked, so onDateSet sees mode 1.
        mySelect=1;
    }

    /**
     * Opens the picker on the selected concert's date, read from the first space-separated part of
     * concert.date as yyyy-MM-dd.
     */
    private void procChoiceBtnClick(){
        try {
            String[] sepDate = concert.date.split(" ")[0].split("-");
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this,
                    Integer.parseInt(sepDate[0]),
                    Integer.parseInt(sepDate[1])-1,
                    Integer.parseInt(sepDate[2])
            );

            dpd.show(getFragmentManager(), "");

        }catch (Exception e){
            Calendar now = Calendar.getInstance();
            int day =  now.get(Calendar.DATE);

            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    day
            );

            dpd.show(getFragmentManager(), "");
        }

        mySelect =2;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.choice_dialog_btn:
                procChoiceBtnClick();
                break;
            case R.id.ble_btn:
                procBleBtnClick();
                break;

            // Opens TutorialActivity in single mode with "ble" set to the first empty stored
            // address slot from 1 to 3; with all three filled, no slot extra is sent, and this
            // screen finishes.
            case R.id.ble_connect_btn:
                SystemInfoDBHelper systemInfoDBHelper = app.getSystemInfoDBHelper();
                Intent intent = new Intent(this, TutorialActivity.class);
                intent.putExtra("single", true);
                if ("".equals(systemInfoDBHelper.getBle_address1())) {
                    intent.putExtra("ble", 1);
                } else if ("".equals(systemInfoDBHelper.getBle_address2())) {
                    intent.putExtra("ble", 2);
                } else if ("".equals(systemInfoDBHelper.getBle_address3())) {
                    intent.putExtra("ble", 3);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.reset_btn:
                procResetBtnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for false; for true stores the concert's date and switches the views to the
     * registered state.
     */
    private void procBarcodeRegisterResult(boolean isOK){
        if(isOK){
            app.getProfileDBHelper().setTicketType("barcode");
            TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
            ticketDBHelper.setDate(concert.date);

            HistoryDBHelper history=new HistoryDBHelper(this, "history.db", null, 1);
            // substring(0,10) keeps the yyyy-MM-dd part of the stored date and needs at least ten
            // characters.
            history.insert(history,ticketDBHelper.getImg_url(),schedule.getTitle()+getString(R.string.ticket_ok_text_deatil),ticketDBHelper.getDate().substring(0,10));

            //이미지, 텍스트 변화(validation)
            hide_1();

            ticket_img.setImageResource(R.drawable.ticket_bg_02);
            ble_connect_btn.setText(R.string.next);

            String ticketDate = ticketDBHelper.getDate();
            if(!"".equals(ticketDate)) {
                String[] dateAndTime = ticketDate.split(" ");
                String[] date = dateAndTime[0].split("-");
                String[] time = dateAndTime[1].split(":");

                int hour = Integer.parseInt(time[0]);
                // Converts to a 12-hour value: 19 becomes 7, while 12 and 0 stay as they are.
                if(hour>12) hour -= 12;
                scan_result_date_text.setText(CalendarHelper.getCalender(date[0],date[1],date[2],hour,this));
            }

            ScalableLayout sl=new ScalableLayout(this,314,200);
            // A stored floor of "0" is shown as the word FLOOR; any other value is shown as
            // stored.
            if("0".equals(ticketDBHelper.getFloor())) {
                scan_result_myplace_text1.setText("FLOOR");
                sl.setScale_TextSize(scan_result_myplace_text1, 83f);
                sl.setTop(982);
            }else{
                scan_result_myplace_text1.setText(ticketDBHelper.getFloor());
                sl.setScale_TextSize(scan_result_myplace_text1, 94f);
                sl.setTop(972);
            }
            scan_result_myplace_text2.setText(ticketDBHelper.getRow());
            scan_result_myplace_text3.setText(ticketDBHelper.getCol());

            ble_connect_btn.setVisibility(View.VISIBLE);
            ble_btn.setVisibility(View.GONE);
            choice_dialog_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Manual path: unlike the barcode path it also stores the schedule icon as the ticket image
     * URL before writing history.
     */
    private void procDirectScanTaskOK(){
        app.getProfileDBHelper().setTicketType("manual");
        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
        ticketDBHelper.setDate(concert.date);
        ticketDBHelper.setImg_url(schedule.getIcon());


        //validation이면 데이터베이스 추가
        HistoryDBHelper history=new HistoryDBHelper(this, "history.db", null, 1);
        // Same history entry as the barcode path, keyed by the first ten characters of the stored
        // date.
        history.insert(history, ticketDBHelper.getImg_url(), schedule.getTitle() + getString(R.string.ticket_ok_text_deatil), ticketDBHelper.getDate().substring(0, 10));
        hide_1();
        scan_result_date_text.setVisibility(View.VISIBLE);

        ticket_img.setImageResource(R.drawable.ticket_bg_02);
        ble_connect_btn.setText(R.string.next);

        String ticketDate = ticketDBHelper.getDate();
        if(!"".equals(ticketDate)) {
            String[] dateAndTime = ticketDate.split(" ");
            String[] date = dateAndTime[0].split("-");
            String[] time = dateAndTime[1].split(":");

            int hour = Integer.parseInt(time[0]);
            // Same 12-hour conversion as the barcode path: 15 becomes 3.
            if (hour > 12) hour -= 12;
            scan_result_date_text.setText(CalendarHelper.getCalender(date[0], date[1], date[2], hour, this));
        }

        ble_connect_btn.setVisibility(View.VISIBLE);
        ble_btn.setVisibility(View.GONE);
        choice_dialog_btn.setVisibility(View.GONE);
    }


    /**
     * Constructed in init on the main thread, so handleMessage runs on the UI thread and can touch
     * views.
     */
    public class MessageHandler extends  Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // Keeps the range for the input dialog and, when floors are present, passes the
                // selected concert's seatFieldMap to it.
                case SeatRangeRequestTask.REQUEST_OK:
                    seatRange = (SeatInfoRangeRequest) msg.obj;

                    if(seatRange.floors!=null)
                        seatRange.setSeatFieldMap(concert.seatFieldMap);

                    break;

                case SeatRangeRequestTask.REQUEST_FAIL:
                    // A failed range request swaps to the not-available layout.
                    setNotAvailableMode();
                    break;

                case BarcodeScanTask.REQUEST_OK:
                    // Registration updates the store first; setSeatInfo then reads it through
                    // seatRange.seatFieldMap, so seatRange must have arrived, and the broadcast
                    // comes last.
                    procBarcodeRegisterResult(true);

                    setSeatInfo();

                    app.sendLocalBroadcast("wyth.local.broadcast.update.seat",null);
                    break;

                case BarcodeScanTask.REQUEST_FAIL:
                    // Passing false leaves the screen unchanged.
                    procBarcodeRegisterResult(false);
                    break;

                case DirectScanTask.REQUEST_OK:
                    // Same order as the barcode case: store and views, then seat fragment, then
                    // broadcast.
                    procDirectScanTaskOK();
                    setSeatInfo();

                    app.sendLocalBroadcast("wyth.local.broadcast.update.seat",null);
                    break;
            }
        }
    }

    /**
     * seatFieldMap maps a display key to a field name; each known name pulls the matching stored
     * value, and names other than floor, zone, block, row or col are skipped.
     */
    private void setSeatInfo(ConcertScheduleRequest.Concert concert){
        Set<String> keys = concert.seatFieldMap.keySet();
        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
        String value = null;
        // LinkedHashMap keeps the keys in the map's iteration order for the fragment: key Area
        // mapped to zone with stored zone A gives {Area=A}.
        Map<String,String> params = new LinkedHashMap<>();

        for(String key:keys){
            String seatInfoKey = concert.seatFieldMap.get(key);

            if(seatInfoKey.equals("floor")){
                value = ticketDBHelper.getFloor();
            }else if(seatInfoKey.equals("zone")){
                value = ticketDBHelper.getZone();
            }else if(seatInfoKey.equals("block")){
                value = ticketDBHelper.getBlock();
            }else if(seatInfoKey.equals("row")){
                value = ticketDBHelper.getRow();
            }else if(seatInfoKey.equals("col")){
                value = ticketDBHelper.getCol();
            }

            // Null or empty stored values are left out, so the fragment shows only filled fields.
            if(value!=null&&!value.equals(""))
                params.put(key,value);

            // Cleared each pass so an unknown field name does not reuse the previous key's value.
            value=null;
        }

        // Shows the container again, since hide_ticketing hides it.
        seatinfo_fragment.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.seatinfo_fragment, SeatInfoFragment.newInstance(params));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    /**
     * Same as the overload above but reads the map from seatRange, so it needs a successful range
     * request first.
     */
    private void setSeatInfo(){
        Set<String> keys = seatRange.seatFieldMap.keySet();
        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
        String value = null;
        Map<String,String> params = new LinkedHashMap<>();

        for(String key:keys){
            String seatInfoKey = seatRange.seatFieldMap.get(key);

            if(seatInfoKey.equals("floor")){
                value = ticketDBHelper.getFloor();
            }else if(seatInfoKey.equals("zone")){
                value = ticketDBHelper.getZone();
            }else if(seatInfoKey.equals("block")){
                value = ticketDBHelper.getBlock();
            }else if(seatInfoKey.equals("row")){
                value = ticketDBHelper.getRow();
            }else if(seatInfoKey.equals("col")){
                value = ticketDBHelper.getCol();
            }

            if(value!=null&&!value.equals(""))
                params.put(key,value);

            // Cleared each pass so an unknown field name does not carry over the last value.
            value = null;
        }

        seatinfo_fragment.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.seatinfo_fragment, SeatInfoFragment.newInstance(params));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }
}
