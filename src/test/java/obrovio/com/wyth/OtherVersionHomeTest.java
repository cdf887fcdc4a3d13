/*
 * Drives MainActivity, the home screen, against the test backend with a signed-in member. The
 * tests cover the coming concert card and what its image and profile clicks start, and the
 * nickname refresh broadcast. They also cover the two cases where the current schedule seq falls
 * back to "-1": no schedule matches, or the backend is down. Most tests reach the screen through
 * home(), which waits until the card is filled.
 */
package obrovio.com.wyth;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import obrovio.com.wyth.Activity.MainActivity;
import obrovio.com.wyth.Activity.MyProfileHistoryActivity;
import obrovio.com.wyth.Activity.TicketActivity;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.common.SharedPreferenceManager;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class OtherVersionHomeTest {
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
    }

    /** The home once its concert card shows. */
    static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Drive.until("the concert card", () -> home.findViewById(R.id.concert_name_text));
        return home;
    }

    /**
     * Casts without a check, so an id that is missing or not a TextView fails with an exception
     * rather than an assertion message.
     */
    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheComingConcertAndOpensItsTicketScreen() throws Exception {
        MainActivity home = home();
        assertEquals("EXO PLANET #6 - Seoul", text(home, R.id.concert_name_text));
        assertEquals("Starlight", text(home, R.id.nickname_text));
        assertEquals("101", home.getCurrentScheduleSeq());

        home.findViewById(R.id.concert_img).performClick();
        // nextStarted gives the activity intent the click started; the ticket screen receives
        // schedule 101 and concert 1011 as string extras.
        Intent ticket = Drive.nextStarted();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("101", ticket.getStringExtra("schedule_seq"));
        assertEquals("1011", ticket.getStringExtra("concert_seq"));
        home.findViewById(R.id.profile_img).performClick();
        assertEquals(MyProfileHistoryActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void nicknameBroadcastRefreshesTheCard() throws Exception {
        MainActivity home = home();
        // The broadcast carries no name, so the new name must be written to shared preferences
        // before it is sent; the card updates asynchronously, hence the wait.
        SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), "userName", "Sunlight");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(StaticHelper.LOCAL_BR_UPDATE_NICKNAME));
        Drive.until("the new nickname", () -> text(home, R.id.nickname_text).equals("Sunlight"));
    }

    @Test
    public void withoutAScheduleARegisteredStickShowsNoConcert() throws Exception {
        org.json.JSONArray all = backend.data.getJSONArray("schedules");
        // Every schedule is set to artist_seq 9, so none matches, and a stored stick address makes
        // the stick status show; the seq is then -1 and the connect text reads ble_connect_0.
        for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("artist_seq", "9");
        ((obrovio.com.wyth.App.WythApplication) RuntimeEnvironment.getApplication()).getSystemInfoDBHelper().setBle_address1("C0:FF:EE:00:00:01");
        MainActivity home = home();
        assertEquals("-1", home.getCurrentScheduleSeq());
        assertEquals(home.getString(R.string.ble_connect_0), text(home, R.id.stick_connect_text));
    }

    @Test
    public void withoutSchedulesTheCurrentSeqIsInvalid() throws Exception {
        // With the backend down, the screen shows the not_connected_server toast; the wait watches
        // the latest toast, and afterwards concert_name_text is absent from the layout.
        backend.down = true;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Drive.until("the error", () -> home.getString(R.string.not_connected_server).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", home.getCurrentScheduleSeq());
        assertTrue(home.findViewById(R.id.concert_name_text) == null);
    }
}
