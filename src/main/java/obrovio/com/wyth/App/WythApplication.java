/*
 * Holds process-wide state that activities and fragments read through getters. onCreate sets the
 * default artist, chooses the server address and SNS topic from the app name, creates the three
 * database helpers and the API parameter refs, and registers a local receiver for GCM token
 * results. A token result flows from GcmRegisterService through that receiver into
 * updateGcmTocken, which stores it and may start ArnRegisterTask. The concert lookups read the
 * schedule object set by setConcertSchedule; every lookup except getLatestSchedule needs it set
 * first.
 */
package obrovio.com.wyth.App;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import obrovio.com.wyth.Bluetooth.BleStick;
import obrovio.com.wyth.Gcm.GcmRegisterService;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.OfflinePlay.PlayInfoController;
import obrovio.com.wyth.Option.Artist;
import obrovio.com.wyth.Option.Logs;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;
import obrovio.com.wyth.Task.ArnRegisterTask;

/**
 * 어플리케이션 클래스.
 * Fragment와 Activity에서 항상 참조되어야하는 변수들은 이 곳에서 선언한다.
 * BLE연결 관리 객체 및 GCM토큰 관리
 */
public class WythApplication extends Application {
    // 구글 어널리스틱스 tracker
    private Tracker mTracker;

    private static final String TAG = WythApplication.class.getSimpleName();

    private Artist artist;
    private ProfileDBHelper profileDBHelper;
    private SystemInfoDBHelper systemInfoDBHelper;
    private TicketDBHelper ticketDBHelper;
    private ApiCreator.ParamRefs apiParamRefs;
    private BleStick bleStick;
    private PlayInfoController playInfoController;
    private boolean enableCapture;
    private ConcertScheduleRequest concertSchedule;
    private ConcertScheduleRequest.Schedule currentSchedule;
    private ConcertScheduleRequest.Concert currentConcert;


    //  gcm 토큰 업데이트를 처리하는 방송수신자.
    private BroadcastReceiver gcmBR;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Lazily creates a single tracker from the global_tracker XML config; synchronized so two
     * first calls cannot each create one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        artist = Artist.EXO;
        // Must run before any request reads AbsRequest.SERVER_URL, since it sets that value from
        // the app name.
        setWythAPIURL(getResources().getString(R.string.app_name));
        // Capture starts disabled, so setWindowCaptureStatus marks windows secure until
        // setCaptureStatus(true) is called.
        setCaptureStatus(false);
        profileDBHelper = new ProfileDBHelper(this);
        systemInfoDBHelper = new SystemInfoDBHelper(this);
        ticketDBHelper = new TicketDBHelper(this);
        // Built after both helpers because it takes them as arguments.
        apiParamRefs = new ApiCreator.ParamRefs(systemInfoDBHelper, profileDBHelper);
        // Registered last, because the receiver calls updateGcmTocken, which needs
        // profileDBHelper.
        registBroadcastReceiver();
    }

    /**
     * 어플리케이션 이름 확인하여 dev인경우(-Dev문자열) SNS토픽 arn과 API주소를 변경한다.
     *
     * @param label 어플리케이션 이름
     */
    private void setWythAPIURL(String label) {
        // "-Dev" is tested first, so a label containing both markers picks dev. A label with
        // "-Test" picks the test server, and any other label picks production.
        if (label.contains("-Dev")) {
            StaticHelper.WYTHAPI = "https://dev-app.service.example";
            StaticHelper.AWS_SNS_ARN_TOPICS = "arn:aws:sns:ap-northeast-1:000000000000:dev-all";

        } else if (label.contains("-Test")) {
            StaticHelper.AWS_SNS_ARN_TOPICS = "arn:aws:sns:ap-northeast-1:000000000000:all";
            StaticHelper.WYTHAPI = "https://test-app.service.example";
        } else {
            StaticHelper.AWS_SNS_ARN_TOPICS = "arn:aws:sns:ap-northeast-1:000000000000:all";
            StaticHelper.WYTHAPI = "https://app.service.example";
        }

        // Copies the string value, so a later change to StaticHelper.WYTHAPI does not reach
        // AbsRequest.SERVER_URL.
        AbsRequest.SERVER_URL = StaticHelper.WYTHAPI;
    }

    public ApiCreator.ParamRefs getParamRefs() {
        return apiParamRefs;
    }

    /**
     * @param mArtist 아티스트
     */
    public void setArtist(Artist mArtist) {
        this.artist = mArtist;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setWindowCaptureStatus(Window windows) {
        // Acts only on the given window, so each activity must call this again after the capture
        // status changes. FLAG_SECURE blocks screenshots of the window.
        if (!enableCapture) windows.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else windows.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void setCaptureStatus(boolean status) {
        this.enableCapture = status;
    }

    public boolean getCaptureStatus() {
        return enableCapture;
    }

    /**
     * Null until some caller has passed a stick to setBleStick.
     */
    public BleStick getBleStick() {
        return bleStick;
    }

    public void setBleStick(BleStick bleStick) {
        this.bleStick = bleStick;
    }

    public PlayInfoController getPlayInfoController() {
        return playInfoController;
    }

    public void setPlayInfoController(PlayInfoController playInfoController) {
        this.playInfoController = playInfoController;
    }


    public ProfileDBHelper getProfileDBHelper() {
        return this.profileDBHelper;
    }

    public SystemInfoDBHelper getSystemInfoDBHelper() {
        return this.systemInfoDBHelper;
    }

    public TicketDBHelper getTicketDBHelper() {
        return this.ticketDBHelper;
    }

    /**
     * GCM 토큰 요청.
     */
    public void requestGcmTocken() {
        // The token is not returned here; it arrives later as a local broadcast handled by the
        // receiver from registBroadcastReceiver.
        Intent intent = new Intent(this, GcmRegisterService.class);
        startService(intent);
    }

    /**
     * GCM 토큰 업데이트
     *
     * @param tocken GCM 토큰
     */
    public void updateGcmTocken(String tocken) {
        if (tocken != null) {
            // ArnRegisterTask runs when the new token differs from the stored one or no ARN is
            // stored yet. Otherwise the token is only saved again.
            if ((tocken != null && !profileDBHelper.getGCMTocken(this).equals(tocken)) || profileDBHelper.getArn().equals("")) {
                profileDBHelper.setGCMTocken(this, tocken);
                ArnRegisterTask task = new ArnRegisterTask();
                task.execute(this);
            } else {
                profileDBHelper.setGCMTocken(this, tocken);
            }
        }
    }

    /**
     * 로컬 브로드케스트 리시버 구성.
     */
    private void registBroadcastReceiver() {
        gcmBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Only the completion action is added to the filter below, so that branch is the
                // one this receiver acts on.
                if (action.equals("Gcm.GcmRegisterService.registrationReady")) {
                } else if (action.equals("Gcm.GcmRegisterService.registrationGenerating")) {

                } else if (action.equals("Gcm.GcmRegisterService.registrationComplete")) {
                    // The token comes from the "tocken" extra; a missing extra gives null, which
                    // updateGcmTocken ignores.
                    String tocken = intent.getStringExtra("tocken");
                    updateGcmTocken(tocken);

                }
            }
        };

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("Gcm.GcmRegisterService.registrationComplete");
        // Local broadcasts stay inside this process, so only intents sent through
        // LocalBroadcastManager, such as those from sendLocalBroadcast, reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmBR, intentfilter);
    }

    /**
     * 공연일정 설정.
     *
     * @param concertSchedule 공연일정
     */
    public void setConcertSchedule(ConcertScheduleRequest concertSchedule) {
        this.concertSchedule = concertSchedule;
    }

    public ArrayList<ConcertScheduleRequest.Schedule> getSchedules() {
        // Requires setConcertSchedule to have been called first.
        return concertSchedule.getSchedules();
    }

    /**
     * Returns the first schedule in list order whose start date is today or later, else the last
     * schedule, and null when no schedule object or no schedules exist. Dates are compared as
     * strings against today at midnight, so a start later today sorts after it. This matches date
     * order only when getStartDate uses the same zero-padded layout.
     */
    public ConcertScheduleRequest.Schedule getLatestSchedule() {
        if (concertSchedule == null || concertSchedule.getSchedules().size() == 0) {
            return null;
        }

        // Uses the device's default time zone for today's date.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String date = fm.format(new Date());

        for (ConcertScheduleRequest.Schedule schedule : concertSchedule.getSchedules()) {
            if (schedule.getStartDate().compareTo(date) >= 0) {
                return schedule;
            }
        }

        return concertSchedule.getSchedules().get(concertSchedule.getSchedules().size() - 1);
    }


    /**
     * Sets the current schedule only on a match; with no match it returns null and leaves
     * currentSchedule unchanged.
     */
    public ConcertScheduleRequest.Schedule setSchedule(String seq) {
        for (ConcertScheduleRequest.Schedule schedule : concertSchedule.getSchedules()) {
            if (schedule.getSeq().equals(seq)) {
                currentSchedule = schedule;
                return schedule;
            }
        }
        return null;
    }

    public void setSchedule(ConcertScheduleRequest.Schedule schedule) {
        this.currentSchedule = schedule;
    }

    public ConcertScheduleRequest.Schedule getSchedule() {
        return this.currentSchedule;
    }

    /**
     * Same search as setSchedule(String) but without changing the current schedule.
     */
    public ConcertScheduleRequest.Schedule getSchedule(String seq) {
        for (ConcertScheduleRequest.Schedule schedule : concertSchedule.getSchedules()) {
            if (schedule.getSeq().equals(seq)) {
                return schedule;
            }
        }

        return null;
    }

    public void setConcert(ConcertScheduleRequest.Concert concert) {
        this.currentConcert = concert;
    }


    public ConcertScheduleRequest.Concert getCurrentConcert() {
        return currentConcert;
    }


    /**
     * The parameter shadows the currentSchedule field. Only the part of concert.date before the
     * space is compared with today, and entries that do not split into exactly two parts are
     * skipped. With no concert today or later, the last concert is returned; an empty list throws
     * IndexOutOfBoundsException.
     */
    public ConcertScheduleRequest.Concert getNearestConcert(ConcertScheduleRequest.Schedule currentSchedule) {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
        String date = fm.format(new Date());
        ArrayList<ConcertScheduleRequest.Concert> concerts = currentSchedule.getConcerts();
        for (ConcertScheduleRequest.Concert concert : concerts) {
            String[] times = concert.date.split(" ");
            if (times != null) {
                if (times.length == 2) {
                    if (times[0].compareTo(date) >= 0) {
                        return concert;
                    }
                }
            }
        }


        return concerts.get(concerts.size() - 1);
    }

    /**
     * Searches every concert of every schedule and returns the first one whose seq matches.
     */
    public ConcertScheduleRequest.Concert getConcert(String seq) {
        for (ConcertScheduleRequest.Schedule schedule : concertSchedule.getSchedules()) {
            for (ConcertScheduleRequest.Concert concert : schedule.getConcerts()) {
                if (concert.seq.equals(seq)) {
                    return concert;
                }
            }
        }

        return null;
    }

    /**
     * 구글 플레이서비스 필요 여부 확인용 메서드.
     *
     * @param activity 지원되지 않는 기기일 때 종료할 액티비티
     * @return Play서비스 여부
     */
    public boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS returns false; the activity is finished only when the
        // error is not user-recoverable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logs.e(TAG, "This device is not supported.");
                if (activity != null) {
                    activity.finish();
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Each map entry becomes a string extra; a null map sends the action with no extras.
     */
    public void sendLocalBroadcast(String action, Map<String, String> info) {
        Intent intent = new Intent(action);
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }
}
