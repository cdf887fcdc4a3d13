/*
 * Robolectric tests of the concert flow against a backend that Drive.freshStart returns: the
 * schedule pager with its gift, story and seat links, seat entry through the date picker, session
 * list and wheels, a seat saved in the local database leading to its stick screen, and the choice
 * of stick version. Each test changes backend.data or backend.down to shape the answers and waits
 * with Drive.until for what the screen shows. Constants are static and shared, so signedIn resets
 * the artist before each test and the tests set the values they need.
 */
package obrovio.com.wyth;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Backend;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.WheelView;
import obrovio.com.wyth.stick.BeatroV3Activity;
import obrovio.com.wyth.stick.FanLightActivity;
import start.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ConcertTest {
    /**
     * Tests edit backend.data to change the schedules it serves and set backend.down to make
     * requests fail.
     */
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        // The member follows artists 1, 2, 4 and 7; tests switch Constants.ARTIST_SEQ among these
        // to reach each artist's concerts and sticks.
        Drive.member(backend, "1,2,4,7");
        Constants.ARTIST_SEQ = 1;
        Constants.ARTIST_NAME = "EXO";
    }

    /** The schedule page whose title is the given sub title. */
    private static View page(ViewPager pager, String subTitle) throws InterruptedException {
        // A page matches when its title equals the sub title or its end text contains it;
        // returning null tells until to keep waiting while the pager fills in.
        return Drive.until("the page " + subTitle, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView title = pager.getChildAt(i).findViewById(R.id.text_ci_concert_title);
                TextView end = pager.getChildAt(i).findViewById(R.id.text_ci_concert_end_ment);
                if (title.getText().toString().equals(subTitle) || end.getText().toString().contains(subTitle)) return pager.getChildAt(i);
            }
            return null;
        });
    }

    /** Opens the schedule of the current artist and taps the concert icon of the given page. */
    private static Intent openSeatScreen(String subTitle) throws Exception {
        // Each call builds a new schedule screen, so the pager always loads fresh from the
        // backend.
        ConcertScheduleActivity schedule = Robolectric.buildActivity(ConcertScheduleActivity.class).setup().get();
        page(schedule.findViewById(R.id.pager_cs_list), subTitle).findViewById(R.id.img_cs_concert_pic).performClick();
        return Drive.nextStarted();
    }

    @Test
    public void scheduleShowsComingAndPastConcertsWithTheirSeatAndGift() throws Exception {
        ActivityController<ConcertScheduleActivity> controller = Robolectric.buildActivity(ConcertScheduleActivity.class).setup();
        ConcertScheduleActivity schedule = controller.get();
        ViewPager pager = schedule.findViewById(R.id.pager_cs_list);
        // The rest of the test uses both pages, so it waits until the adapter has loaded two of
        // them.
        Drive.until("two pages", () -> pager.getAdapter().getCount() == 2);

        page(pager, "EXO PLANET #5 - Busan").findViewById(R.id.img_cs_gift_dday).performClick();
        Intent gift = Drive.nextStarted();
        assertEquals(WebActivity.class.getName(), gift.getComponent().getClassName());
        // The gift link carries the concert's seq in its path and device=android in its query.
        assertEquals("https://app.concert.example/gift/100?device=android", gift.getStringExtra(Constants.WEB_URL));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, gift).setup().get();
        // The web screen built from that intent must load exactly the URL it was given.
        assertEquals(gift.getStringExtra(Constants.WEB_URL), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_aw_main)).getLastLoadedUrl());

        page(pager, "EXO PLANET #6 - Seoul").findViewById(R.id.img_cs_user_pic).performClick();
        assertEquals(MyStoryActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        page(pager, "EXO PLANET #6 - Seoul").findViewById(R.id.img_cs_concert_pic).performClick();
        Intent seat = Drive.nextStarted();
        assertEquals(ConcertSeatActivity.class.getName(), seat.getComponent().getClassName());
        assertEquals("101", seat.getStringExtra(Constants.CONCERT_SEQ));
        // Tapping the concert picture also leaves the list data and the chosen sub title in
        // Constants for the seat screen.
        assertEquals(3, Constants.CONCERTLIST_DATA.length());
        assertEquals("EXO PLANET #6 - Seoul", Constants.CONCERT_SUBTITLE);

        // Back on the screen, the list reloads on its last page, and one tap on the left arrow shows
        // the page before.
        backAgain(controller);
        // After the reload the pager sits on index 1, the last of the two pages, and the left
        // arrow moves it to index 0.
        assertEquals(1, pager.getCurrentItem());
        schedule.left_right_arrow_btn_click(schedule.findViewById(R.id.imgbtn_cs_left_arrow));
        assertEquals(0, pager.getCurrentItem());

        // Later the artist has no schedule: the pages go, and the screen still shows again.
        JSONArray all = backend.data.getJSONArray("schedules");
        // Moving every schedule to artist 9 leaves none for artist 1, the one signedIn picked.
        for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("artist_seq", "9");
        backAgain(controller);
        assertEquals(0, pager.getAdapter().getCount());
        // A second reload with the list already empty must also finish without an error.
        backAgain(controller);
    }

    /** The person leaves the screen and comes back to it; it reloads the list. */
    private static void backAgain(ActivityController<ConcertScheduleActivity> controller) throws InterruptedException {
        // Runs the full leave-and-return lifecycle, which makes the screen reload its list.
        controller.pause().stop().restart().start().resume();
        // The spinner layout being gone marks the end of the reload.
        Drive.until("the reload", () -> controller.get().findViewById(R.id.indicator_spinner_layout) == null);
    }

    /** Scrolls a wheel to a row as a finger would and lets it settle. */
    private static void turn(WheelView wheel, int index) throws InterruptedException {
        // The height of the first row, the top blank one, which is as tall as any other; a height
        // of 0 would mean the wheel has not been laid out.
        int rowHeight = ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        assertTrue(rowHeight > 0);
        // scrollTo fires onScrollChanged: for index 1 the scroll is one row height, round(1) + 1
        // gives selectedIndex 2, the first blank row plus the second list item.
        wheel.scrollTo(0, index * rowHeight);
        long now = SystemClock.uptimeMillis();
        // ACTION_UP posts SettleCheck 50 ms later; as the scroll has not moved by then, it snaps
        // to the row and tells the listener.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Running the main looper 200 ms ahead is enough for that 50 ms check to fire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    @Test
    public void seatIsEnteredThroughDateSessionAndWheels() throws Exception {
        // The second day's afternoon session is on another stage.
        backend.data.getJSONArray("schedules").getJSONObject(0).getJSONArray("sessions").getJSONObject(1).put("stage", "Jamsil Arena");
        Intent intent = openSeatScreen("EXO PLANET #6 - Seoul");
        // The thread count before the seat screen opens, so the threads it starts can be counted
        // on their own.
        long queues = Drive.volleyThreads();
        ActivityController<ConcertSeatActivity> controller = Robolectric.buildActivity(ConcertSeatActivity.class, intent).setup();
        ConcertSeatActivity seat = controller.get();
        // With no saved seat the screen shows its empty area first.
        assertEquals(View.VISIBLE, seat.findViewById(R.id.ll_acs_nothing_area).getVisibility());
        seat.findViewById(R.id.btn_acs_next).performClick();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate first = LocalDate.now().plusDays(20);
        // The first session is 20 days ahead, and the picker opens on that day.
        assertEquals(first.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        // A seat range left without an answer leaves the screen usable.
        backend.down = true;
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Drive.until("the error", () -> seat.getString(R.string.httpError).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(seat.findViewById(R.id.indicator_spinner_layout));
        backend.down = false;

        seat.findViewById(R.id.btn_acs_next).performClick();
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate second = first.plusDays(1);
        // DatePicker months count from 0, so the month value is one less.
        again.updateDate(second.getYear(), second.getMonthValue() - 1, second.getDayOfMonth());
        again.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        // Waits for a new dialog, one that is not the date picker just closed.
        Dialog sessions = Drive.until("the session dialog", () -> ShadowDialog.getLatestDialog() != again ? ShadowDialog.getLatestDialog() : null);
        ListView times = sessions.findViewById(R.id.time_list);
        shadowOf(times).populateItems();
        assertEquals("14:00", ((TextView) times.getChildAt(0).findViewById(R.id.text_time_date)).getText().toString());
        // Picking the first session, the one at 14:00, moves on to the seat wheels.
        shadowOf(times).performItemClick(0);

        Dialog wheels = Drive.until("the seat dialog", () -> ShadowDialog.getLatestDialog() != sessions ? ShadowDialog.getLatestDialog() : null);
        WheelView floors = wheels.findViewById(R.id.string_picker1);
        // One row down on the floor wheel gives 2F, and the zone label then shows C.
        turn(floors, 1);
        assertEquals("2F", ((TextView) wheels.findViewById(R.id.label1)).getText().toString());
        assertEquals("C", ((TextView) wheels.findViewById(R.id.label2)).getText().toString());
        turn(wheels.findViewById(R.id.string_picker4), 1);
        // Tapping cancel_btn here starts the stick choice screen carrying the wheels' values.
        wheels.findViewById(R.id.cancel_btn).performClick();

        Intent choice = Drive.nextStarted();
        assertEquals(StickVersionActivity.class.getName(), choice.getComponent().getClassName());
        // The second session's seq comes through, and its changed stage is kept in
        // Constants.CONCERT_STAGE.
        assertEquals("1012", choice.getStringExtra(Constants.CONCERT_SUB_SEQ));
        assertEquals("Jamsil Arena", Constants.CONCERT_STAGE);
        // Only the floor and column wheels were turned: the row stays at "1" and the column moved
        // one row to "2".
        assertArrayEquals(new String[]{"2F", "C", "1", "2"}, new String[]{choice.getStringExtra(Constants.SEAT_FLOOR),
                choice.getStringExtra(Constants.SEAT_ZONE), choice.getStringExtra(Constants.SEAT_ROW), choice.getStringExtra(Constants.SEAT_COL)});
        // One queue served both range requests, and it ends with the screen.
        assertEquals(queues + 4, Drive.volleyThreads());
        // Destroying the screen must bring the thread count back to where it started.
        controller.pause().stop().destroy();
        Drive.until("the queue to stop", () -> Drive.volleyThreads() == queues);
    }

    @Test
    public void seatScreenWithOnlyPastSessionsOpensThePickerOnToday() throws Exception {
        // All sessions of this single concert lie 40 days in the past.
        Constants.CONCERTLIST_DATA = new JSONArray().put(new JSONObject().put("seq", "1001")
                .put("date", LocalDate.now().minusDays(40) + " 18:00").put("stage", "Asiad"));
        ConcertSeatActivity seat = Robolectric.buildActivity(ConcertSeatActivity.class,
                new Intent().putExtra(Constants.CONCERT_SEQ, "100")).setup().get();
        seat.findViewById(R.id.btn_acs_next).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With no coming session, the picker opens on today.
        assertEquals(LocalDate.now().getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
    }

    /** The seat screen of the artist's coming concert with a seat saved for its first session. */
    private static ConcertSeatActivity seatScreenWithSavedSeat(String sessionSeq, String floor) throws Exception {
        // Artist 7 gets its TVXQ! concert; any other artist, such as 4, gets the NEO CITY one.
        Intent intent = openSeatScreen(Constants.ARTIST_SEQ == 7 ? "TVXQ! 20th - Seoul" : "NEO CITY - Seoul");
        // Built without setup so the seat can be written to the database before onCreate reads it;
        // the second screen built below is the one that shows it.
        ConcertSeatActivity seat = Robolectric.buildActivity(ConcertSeatActivity.class, intent).get();
        obrovio.com.wyth.database.DbOpenHelper db = new obrovio.com.wyth.database.DbOpenHelper(seat).open();
        // Saves zone B, row 3 and column 4 with the given session seq and floor for the fan
        // account.
        db.db_concert_insert("fan@example.com", Constants.ARTIST_SEQ, intent.getStringExtra(Constants.CONCERT_SEQ), sessionSeq,
                Constants.CONCERT_TITLE, Constants.CONCERT_SUBTITLE, Constants.CONCERT_DATE, Constants.CONCERT_PIC, "stage", "1",
                "stick", floor, "B", "3", "4");
        return Robolectric.buildActivity(ConcertSeatActivity.class, intent).setup().get();
    }

    @Test
    public void savedSeatGoesToItsStickScreenAndResetForgetsIt() throws Exception {
        Constants.ARTIST_SEQ = 7;
        ConcertSeatActivity seat = seatScreenWithSavedSeat("7011", "1F");
        assertEquals("B", ((TextView) seat.findViewById(R.id.text_acs_seat_zone)).getText().toString());
        // Each lookup gives that lookup's rows only.
        obrovio.com.wyth.database.DbOpenHelper saved = new obrovio.com.wyth.database.DbOpenHelper(seat).open();
        // Asked twice, the lookup must still give one row each time, not the first answer's rows
        // again.
        assertEquals(1, saved.db_concert_concert_subList_record("701", "7011").size());
        assertEquals(1, saved.db_concert_concert_subList_record("701", "7011").size());
        seat.findViewById(R.id.btn_acs_next).performClick();

        Intent stick = Drive.nextStarted();
        assertEquals(FanLightActivity.class.getName(), stick.getComponent().getClassName());
        assertEquals("TVXQ!_OFL_V1", stick.getStringExtra(Constants.STICK_NAME));
        // The seat code joins the session seq, floor plus zone, row and column with dashes.
        assertEquals("7011-1FB-3-4", stick.getStringExtra(Constants.SEAT_CODE));
        // a1 from the stand-in's location values for this seat: (zone 1 * 16 + 1 + 7011 & 0xff) & 0xff.
        assertEquals((16 + 1 + (7011 & 0xff)) & 0xff, Constants.seatData_fanlight[0]);

        // The reset takes a null view, shows the empty area again and deletes the saved row.
        seat.reset_btn_click(null);
        assertEquals(View.VISIBLE, seat.findViewById(R.id.ll_acs_nothing_area).getVisibility());
        assertEquals(0, new obrovio.com.wyth.database.DbOpenHelper(seat).open().db_concert_concert_subList_record("701", "7011").size());
    }

    @Test
    public void seatOutsideTheRangeIsRefusedAndNoAnswerLeavesTheScreenUsable() throws Exception {
        Constants.ARTIST_SEQ = 4;
        // Floor 9F lies outside the seat range, so the next tap gives the refusal toast and starts
        // no stick screen.
        ConcertSeatActivity seat = seatScreenWithSavedSeat("4011", "9F");
        seat.findViewById(R.id.btn_acs_next).performClick();
        Drive.until("the refusal", () -> "This seat is not in the concert's range.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Drive.startedScreen());

        // With the backend down the same tap must end in the error toast, with the spinner gone.
        backend.down = true;
        seat.findViewById(R.id.btn_acs_next).performClick();
        Drive.until("the error", () -> seat.getString(R.string.httpError).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(seat.findViewById(R.id.indicator_spinner_layout));

        // Nor does a registration left without an answer.
        ShadowToast.reset();
        // The registration request, sent straight away, must show exactly one toast and also take
        // the spinner away.
        seat.httpRequest_set_seat_info("stick");
        Drive.until("the registration error", () -> ShadowToast.shownToastCount() == 1);
        assertNull(seat.findViewById(R.id.indicator_spinner_layout));
    }

    private static StickVersionActivity stickChoice() {
        // Seat values for floor 1F, zone A, row 2 and column 3 of session 1011.
        Intent intent = new Intent().putExtra(Constants.CONCERT_SUB_SEQ, "1011").putExtra(Constants.SEAT_FLOOR, "1F")
                .putExtra(Constants.SEAT_ZONE, "A").putExtra(Constants.SEAT_ROW, "2").putExtra(Constants.SEAT_COL, "3");
        return Robolectric.buildActivity(StickVersionActivity.class, intent).setup().get();
    }

    private static Intent choose(StickVersionActivity screen, String tag) throws InterruptedException {
        // A plain view with only its tag set is what the card tap hands to the click method.
        View card = new View(screen);
        card.setTag(tag);
        screen.stick_version_choice_btn_click(card);
        return Drive.nextStarted();
    }

    @Test
    public void stickVersionChoiceFetchesTheSeatForThatStick() throws Exception {
        StickVersionActivity screen = stickChoice();
        assertEquals(screen.getString(R.string.device_title_EXO_V3), ((TextView) screen.findViewById(R.id.text_asv_title_1)).getText().toString());

        Intent v3 = choose(screen, "0");
        assertEquals(BeatroV3Activity.class.getName(), v3.getComponent().getClassName());
        assertEquals("EXO_FANLIGHT", v3.getStringExtra(Constants.STICK_NAME));
        // The V3 choice leaves 0, 0, 1, 2 as the first four seat values.
        assertArrayEquals(new int[]{0, 0, 1, 2}, java.util.Arrays.copyOf(Constants.seatData, 4));

        Intent v2 = choose(screen, "1");
        assertEquals(obrovio.com.wyth.stick.BeatroV2Activity.class.getName(), v2.getComponent().getClassName());
        // The V2 choice for the same seat gives 20 as the second value.
        assertEquals(2 * 8 + 4, Constants.seatData[1]);
    }

    @Test
    public void firstSuperJuniorStickOnlyExplains() throws Exception {
        // For artist 2, card "1" only shows the explaining alert and opens no screen.
        Constants.ARTIST_SEQ = 2;
        StickVersionActivity screen = stickChoice();
        View card = new View(screen);
        card.setTag("1");
        screen.stick_version_choice_btn_click(card);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.suju1_device_alert), shadowOf(alert).getMessage().toString());
        assertNull(Drive.startedScreen());
    }
}
