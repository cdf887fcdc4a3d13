/*
 * Sets up the home screen in onCreate: it registers one local receiver for four update actions,
 * applies the skin, and starts ScheduleLoader. ScheduleLoader requests the schedule off the main
 * thread, then on the main thread stores the result in the application and builds the card
 * fragment. The receiver and updateSkin touch the fragment only once the loader has created it and
 * its view exists, so broadcasts that come earlier change nothing. The two seq getters read fields
 * the loader sets and return "-1" until then, or when nothing was found.
 */
package obrovio.com.wyth.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obrovio.com.wyth.Activity.Fragment.ConcertInfoFragment;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.R;

/**
 * Home of the other version: loads the EXO schedules into the application and shows the card of
 * the current one; the other screens' local broadcasts refresh the card.
 */
public class MainActivity extends FragmentActivity {
    private static final String INVALID_KEY = "-1";
    /** The skin backgrounds by SystemInfoDBHelper's mystar (0 to 8); 10 is no skin. */
    private static final int[] SKINS = {R.drawable.skin_xiumin_home, R.drawable.skin_baekhyun_home,
            R.drawable.skin_chanyeol_home, R.drawable.skin_chen_home, R.drawable.skin_do_home, R.drawable.skin_kai_home,
            R.drawable.skin_lay_home, R.drawable.skin_sehun_home, R.drawable.skin_suho_home};

    private WythApplication app;
    private ConcertInfoFragment fragment;
    private ConcertScheduleRequest.Schedule schedule;
    private ConcertScheduleRequest.Concert concert;

    /**
     * Maps each of the four actions to one refresh of the card; any other action is ignored.
     */
    private final BroadcastReceiver updates = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment == null || fragment.getView() == null) return;
            String action = intent.getAction();
            if (StaticHelper.LOCAL_BR_UPDATE_SEAT_INFO.equals(action)) fragment.setRegisterSeatInfo();
            else if (StaticHelper.LOCAL_BR_UPDATE_STICK_INFO.equals(action)) fragment.setBleStickInfo();
            else if (StaticHelper.LOCAL_BR_UPDATE_PROFILE_PIC.equals(action)) fragment.updateProfileImg();
            else if (StaticHelper.LOCAL_BR_UPDATE_NICKNAME.equals(action)) fragment.updateName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        app = (WythApplication) getApplication();
        app.setWindowCaptureStatus(getWindow());
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticHelper.LOCAL_BR_UPDATE_SEAT_INFO);
        filter.addAction(StaticHelper.LOCAL_BR_UPDATE_STICK_INFO);
        filter.addAction(StaticHelper.LOCAL_BR_UPDATE_PROFILE_PIC);
        filter.addAction(StaticHelper.LOCAL_BR_UPDATE_NICKNAME);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(updates, filter);
        app.requestGcmTocken();
        updateSkin();
        new ScheduleLoader().execute();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updates);
        super.onDestroy();
    }

    /** The schedules of the artist the other version is made for, EXO (artist 1). */
    private class ScheduleLoader extends AsyncTask<Void, Void, ConcertScheduleRequest> {
        @Override
        protected ConcertScheduleRequest doInBackground(Void... voids) {
            ProfileDBHelper profile = app.getProfileDBHelper();
            Map<String, String> params = new HashMap<>();
            params.put(AbsRequest.Key.AUTH_KEY.get(), profile.getAuth_key());
            params.put(AbsRequest.Key.ID.get(), profile.getId());
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("artist_seq", "1");
            ConcertScheduleRequest request = (ConcertScheduleRequest) ApiCreator.createRequest(APIType.CONCERT_SCHEDULE, new ReqParam(params));
            // The && means parse runs only after a successful request; a failure of either gives
            // null, which onPostExecute reports as no server connection.
            return request.request() && request.parse() ? request : null;
        }

        @Override
        protected void onPostExecute(ConcertScheduleRequest request) {
            // Skips the result if the activity finished while the request ran.
            if (isFinishing()) return;
            if (request == null) {
                Toast.makeText(MainActivity.this, R.string.not_connected_server, Toast.LENGTH_LONG).show();
                return;
            }
            app.setConcertSchedule(request);
            schedule = app.getLatestSchedule();
            app.setSchedule(schedule);
            // Concert is null when there is no schedule or it has no concerts, so
            // getNearestConcert only sees a schedule with at least one concert.
            concert = schedule == null || schedule.getConcerts().isEmpty() ? null : app.getNearestConcert(schedule);
            app.setConcert(concert);
            fragment = ConcertInfoFragment.newInstance(schedule);
            // commitAllowingStateLoss lets the result arrive after the activity saved its state
            // without the commit throwing.
            getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment, fragment).commitAllowingStateLoss();
        }
    }

    /** The background and the card's star follow the skin chosen last. */
    public void updateSkin() {
        int star = app.getSystemInfoDBHelper().getmyStar();
        // Any star outside 0 to 8 falls back to the login background: star 3 gives skin_chen_home,
        // while 10 gives login_bg.
        findViewById(R.id.home_background).setBackgroundResource(star >= 0 && star < SKINS.length ? SKINS[star] : R.drawable.login_bg);
        if (fragment != null && fragment.getView() != null) fragment.setMyStarPic();
    }

    public String getCurrentScheduleSeq() {
        return schedule == null ? INVALID_KEY : schedule.getSeq();
    }

    public String getCurrentConcertSeq() {
        return concert == null ? INVALID_KEY : concert.seq;
    }
}
