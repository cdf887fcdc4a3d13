/*
 * Drives each kind of light stick screen from the seat lookup to the stick and on to the backend:
 * V3 sticks, V2 sticks, fan lights and firmware updates. The simulated LightStick records each
 * write in stick.written, and backend.data records seat matches, stick errors and firmware logs.
 * Screens are built from the intent that SettingActivity's httpRequest_get_seat_info starts, so
 * they follow the app's own path: seat lookup, then the stick activity it names, then taps on the
 * shared function button and answers in its yes/no area. The function button's tag names the next
 * step. Time-based behaviour is driven by advancing the main looper's clock with idleFor.
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import backend.Backend;
import device.LightStick;
import obrovio.com.wyth.ble.beatroFirmUpdateActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.database.DbOpenHelper;
import obrovio.com.wyth.stick.BeatroV2Activity;
import obrovio.com.wyth.stick.BeatroV3Activity;
import obrovio.com.wyth.stick.FanLightActivity;
import start.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class StickTest {
    private Backend backend;

    /**
     * The concert fields are static, so they are set before every test, with a date ten days ahead
     * of now.
     */
    @Before
    public void signedInWithASeat() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1,4,7");
        LightStick.clear();
        Constants.CONCERTSEQ = "401";
        Constants.CONCERTSUBSEQ = "4011";
        Constants.CONCERT_TITLE = "NEO CITY";
        Constants.CONCERT_DATE = LocalDate.now().plusDays(10) + " 19:00";
    }

    /** What the seat lookup starts, as ConcertSeatActivity and StickVersionActivity ask for it. */
    private static Intent stickIntent(String stickId, String deviceName) throws Exception {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        host.httpRequest_get_seat_info("4011", "1F", "A", "2", "3", stickId, deviceName);
        return Drive.nextStarted();
    }

    /** The stick screen the seat lookup opens. */
    private static Activity stickScreen(String stickId, String deviceName) throws Exception {
        Intent intent = stickIntent(stickId, deviceName);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Every stick screen uses the same function button id, so one helper taps on all of them.
     */
    private static void tap(Activity screen) {
        screen.findViewById(R.id.btn_bv3a_func).performClick();
    }

    /**
     * The button's tag holds the label of the next step, for example regist_ticket or confirm.
     */
    private static String tag(Activity screen) {
        return String.valueOf(screen.findViewById(R.id.btn_bv3a_func).getTag());
    }

    /**
     * Finds the yes or no button by its tag inside the answer area; a missing tag gives null and a
     * NullPointerException.
     */
    private static void answer(Activity screen, String yesOrNo) {
        View button = screen.findViewById(R.id.ll_bv3a_btn_area).findViewWithTag(yesOrNo);
        button.performClick();
    }

    /**
     * Returns the first recorded seat match, or null before any is recorded; optJSONArray avoids a
     * JSONException while the array is still absent.
     */
    private JSONObject lastMatch() {
        return backend.data.optJSONArray("seat_matches") == null ? null : backend.data.optJSONArray("seat_matches").optJSONObject(0);
    }

    @Test
    public void v3StickGetsItsSeatAndTheTicketIsRegistered() throws Exception {
        LightStick stick = LightStick.appear("NCT_OFL_V1", "220718");
        // A screen's seat lookups share one request queue.
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The thread count is taken after the screen is built, so only the two lookups' threads
        // are added to it.
        long queues = Drive.volleyThreads();
        host.httpRequest_get_seat_info("4011", "1F", "A", "2", "3", "SME-NCT-OFL01", "NCT_OFL_V1");
        Drive.nextStarted();
        host.httpRequest_get_seat_info("4011", "1F", "A", "2", "3", "SME-NCT-OFL01", "NCT_OFL_V1");
        Intent intent = Drive.nextStarted();
        assertEquals(queues + 4, Drive.volleyThreads());
        Activity screen = Robolectric.buildActivity(BeatroV3Activity.class, intent).setup().get();
        tap(screen);

        // The first write starts with 0xFD and has 0 at index 1, carries the first eight seatData
        // values at 2 to 9, read unsigned through toInts, and has 0x7E at 10; the second write has
        // 1 at index 1.
        Drive.until("the seat on the stick", () -> stick.written.size() >= 2);
        byte[] block0 = stick.written.get(0);
        assertEquals((byte) 0xFD, block0[0]);
        assertEquals(0, block0[1]);
        assertArrayEquals(Arrays.copyOf(Constants.seatData, 8), toInts(Arrays.copyOfRange(block0, 2, 10)));
        assertEquals((byte) 0x7E, block0[10]);
        assertEquals(1, stick.written.get(1)[1]);

        // Yes turns the button into the register step; the next tap records a seat match and one
        // saved seat for 401/4011 in the local database, and the tap after that opens
        // ConcertScheduleActivity.
        answer(screen, "yes");
        assertEquals(screen.getString(R.string.regist_ticket), tag(screen));
        tap(screen);
        Drive.until("the registration", () -> lastMatch() != null);
        Drive.until("the saved seat", () -> new DbOpenHelper(screen).open().db_concert_concert_subList_record("401", "4011").size() == 1);
        tap(screen);
        assertEquals(ConcertScheduleActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void v3AnimationAndLateMessagesStopWithTheAnswerOrTheScreen() throws Exception {
        LightStick stick = LightStick.appear("NCT_OFL_V1", "220718");
        ActivityController<BeatroV3Activity> controller = Robolectric.buildActivity(BeatroV3Activity.class,
                stickIntent("SME-NCT-OFL01", "NCT_OFL_V1")).setup();
        BeatroV3Activity screen = controller.get();
        ImageView picture = screen.findViewById(R.id.img_bv3a_stick);
        ImageView zoom = screen.findViewById(R.id.img_bv3a_stick_sub);
        tap(screen);
        Drive.until("the seat on the stick", () -> stick.written.size() >= 2);
        // "No" goes back to the ready screen, whose pictures the animation no longer replaces.
        answer(screen, "no");
        // Runs 500 ms of queued animation frames; the zoom picture must still be set afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(zoom.getDrawable() != null);

        tap(screen);
        Drive.until("the seat again", () -> stick.written.size() >= 4);
        // After destroy, 500 ms of queued frames must leave the same Drawable instance in place,
        // checked by reference.
        controller.pause().stop().destroy();
        Drawable shown = picture.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown == picture.getDrawable());

        // A controller message still queued when the screen closes, here a connection timeout, shows
        // nothing on the closed screen.
        ActivityController<BeatroV3Activity> left = Robolectric.buildActivity(BeatroV3Activity.class,
                stickIntent("SME-GG-OFL01", "GG_OFL_V1")).setup();
        // The screen is stopped, message 60 is queued on its bleHandler, read by reflection
        // through TicketTest.readField, and the screen is destroyed before the looper runs the
        // message; the latest dialog must still be the one from before.
        left.pause().stop();
        ((android.os.Handler) TicketTest.readField(left.get(), "bleHandler")).sendEmptyMessage(60);
        Dialog before = ShadowDialog.getLatestDialog();
        left.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    /**
     * Masks each byte with 0xff so that values above 127 compare unsigned: (byte) 0xC8 is -56 and
     * becomes 200.
     */
    private static int[] toInts(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) values[i] = bytes[i] & 0xff;
        return values;
    }

    @Test
    public void v3StickThatIsNotFoundOrDoesNotAnswerIsReported() throws Exception {
        // Bluetooth is on but no stick exists, so after 4 s of looper time the not-found toast
        // shows.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity screen = stickScreen("SME-NCT-OFL01", "NCT_OFL_V1");
        tap(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(screen.getString(R.string.device_ble_not_find), ShadowToast.getTextOfLatestToast());

        // The stick appears but never answers; after three taps, each followed by 11 s of looper
        // time, the backend records a stick error with the model name.
        LightStick.appear("NCT_OFL_V1", "220718").answers = false;
        for (int attempt = 1; attempt <= 3; attempt++) {
            tap(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        Drive.until("the error report", () -> backend.data.optJSONArray("stick_errors") != null);
        assertEquals("NCT_OFL_V1", backend.data.optJSONArray("stick_errors").optJSONObject(0).optString("target_device_model"));

        // A report left without an answer leaves the screen usable.
        backend.down = true;
        ((BeatroV3Activity) screen).httpRequest_connect_fail();
        Drive.until("the indicator to go", () -> screen.findViewById(R.id.indicator_spinner_layout) == null);
    }

    @Test
    public void v2StickGetsColoursAndSeatOnEachTryAndRegisters() throws Exception {
        LightStick stick = LightStick.appear("EXO_Official_Stick2", "1");
        Activity screen = stickScreen("SME-EXO-OFL02", "EXO_Official_Stick2");
        assertEquals(BeatroV2Activity.class, screen.getClass());
        tap(screen);

        // One try sends six writes, and the sixth is the seat frame.
        Drive.until("the seat frame", () -> stick.written.size() == 6);
        // The frame is 19 bytes: seatData[0] to [13] at indexes 4 to 17, and at 18 the sum of 0x23
        // and those 14 values; both sides keep only the low byte through the (byte) cast.
        byte[] seat = stick.written.get(5);
        assertEquals(19, seat.length);
        int sum = 0x23;
        for (int i = 0; i < 14; i++) {
            assertEquals(Constants.seatData[i], seat[4 + i] & 0xff);
            sum += Constants.seatData[i];
        }
        assertEquals((byte) sum, seat[18]);

        // No, then another tap, repeats all six writes: the seventh write, the retry's first
        // colour, carries ff 26 00 at indexes 5 to 7, and the seat frame is sent again unchanged.
        answer(screen, "no");
        tap(screen);
        Drive.until("the second try", () -> stick.written.size() == 12);
        assertArrayEquals(new byte[]{(byte) 0xff, 0x26, 0x00}, Arrays.copyOfRange(stick.written.get(6), 5, 8));
        assertArrayEquals(seat, stick.written.get(11));
        // Yes, then a tap, registers the seat, and the button's tag becomes confirm.
        answer(screen, "yes");
        tap(screen);
        Drive.until("the registration", () -> lastMatch() != null);
        assertEquals(screen.getString(R.string.confirm), tag(screen));
    }

    @Test
    public void v2ScreenAsksForBluetoothAndStopsScanAndColoursWhenLeft() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off, and so is scanning while it is off.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        ActivityController<BeatroV2Activity> controller = Robolectric.buildActivity(BeatroV2Activity.class,
                stickIntent("SME-EXO-OFL02", "EXO_Official_Stick2")).setup();
        tap(controller.get());
        // Drains every activity started on the application until one asks to enable Bluetooth,
        // since other starts may come before it.
        Drive.until("the request to turn Bluetooth on", () -> {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction())) return true;
            }
            return false;
        });
        // Turned on, it scans until the screen closes.
        shadowOf(adapter).setEnabled(true);
        // With Bluetooth on, a tap registers exactly one scan callback, and destroying the screen
        // removes it.
        tap(controller.get());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Closed during the colour check, it sends no more colours.
        LightStick stick = LightStick.appear("EXO_Official_Stick2", "1");
        ActivityController<BeatroV2Activity> checking = Robolectric.buildActivity(BeatroV2Activity.class,
                stickIntent("SME-EXO-OFL02", "EXO_Official_Stick2")).setup();
        tap(checking.get());
        Drive.until("the first colour", () -> stick.written.size() == 1);
        checking.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, stick.written.size());
    }

    @Test
    public void fanLightGetsAll54ValuesAndARefusedRegistrationIsShown() throws Exception {
        LightStick stick = LightStick.appear("TVXQ!_OFL_V1", "1");
        Activity screen = stickScreen("SME-TVXQ-OFL01", "TVXQ!_OFL_V1");
        assertEquals(FanLightActivity.class, screen.getClass());
        tap(screen);

        // The yes/no area shows once the values have been written.
        Drive.until("the colour check", () -> screen.findViewById(R.id.ll_bv3a_btn_area).getVisibility() == View.VISIBLE);
        // The first three writes joined make 56 bytes, and the last value, seatData_fanlight[53],
        // sits at byte 54.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) frame.write(stick.written.get(i), 0, stick.written.get(i).length);
        byte[] sent = frame.toByteArray();
        assertEquals(56, sent.length);
        assertEquals(Constants.seatData_fanlight[53], sent[54] & 0xff);

        answer(screen, "yes");
        // seat_logs is emptied before the register tap, so the backend refuses it and its message
        // appears as a toast.
        backend.data.put("seat_logs", new org.json.JSONArray());
        tap(screen);
        Drive.until("the refusal", () -> "This seat was not looked up.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void acceptUpdateOffer() throws InterruptedException {
        // The supplier returns null until the latest dialog is a MaterialDialog, and the value the
        // wait yields is used as that dialog.
        Dialog offer = Drive.until("the update offer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog ? ShadowDialog.getLatestDialog() : null);
        ((MaterialDialog) offer).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The firmware screen's result dialog (the download's progress dialog is not it). */
    private static String resultMessage(Activity screen) throws InterruptedException {
        String download = screen.getString(R.string.firmware_download);
        // Skips a null dialog and the download progress dialog, which is recognised by its
        // firmware_download message, and returns the first other alert dialog.
        AlertDialog result = Drive.until("the result", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest == null || download.equals(shadowOf(latest).getMessage().toString()) ? null : latest;
        });
        return shadowOf(result).getMessage().toString();
    }

    @Test
    public void stickManagerUpdatesAnOldFirmware() throws Exception {
        LightStick stick = LightStick.appear("EXO_FANLIGHT", "181010");
        // With back_finish as its flag, the manager's back button finishes it, as the last
        // assertion checks.
        StickManagerActivity manager = Robolectric.buildActivity(StickManagerActivity.class,
                new Intent().putExtra(Constants.ACT_FLAG, "back_finish")).setup().get();
        ListView sticks = manager.findViewById(R.id.list_as_stick);
        // populateItems lays out the list rows, so row 0 exists for the click.
        shadowOf(sticks).populateItems();
        sticks.getChildAt(0).findViewById(R.id.ll_sma_item_area).performClick();
        Intent intent = Drive.nextStarted();
        assertEquals("firm_up", intent.getStringExtra(Constants.ACT_FLAG));
        Activity screen = Robolectric.buildActivity(BeatroV3Activity.class, intent).setup().get();
        tap(screen);

        acceptUpdateOffer();
        // Accepting the offer starts beatroFirmUpdateActivity for a result, and the test builds
        // that activity from the intent.
        Intent update = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(beatroFirmUpdateActivity.class.getName(), update.getComponent().getClassName());
        Robolectric.buildActivity(beatroFirmUpdateActivity.class, update).setup();

        // serveFirmwareUpdate is polled until it reports that the update started; its checked
        // exceptions are rethrown as AssertionError because the lambda cannot throw them.
        Drive.until("the update to start", () -> {
            try {
                return LightStick.serveFirmwareUpdate();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the update, the stick reports revision 190714, the result dialog shows
        // firmware_updated_1, and the first firmware log has update_status 1.
        assertEquals("190714", stick.firmwareRevision);
        assertEquals(screen.getString(R.string.firmware_updated_1), resultMessage(screen));
        assertEquals("1", backend.data.optJSONArray("firmware_logs").optJSONObject(0).optString("update_status"));
        // One tap on the updated stick must add writes beyond the count taken before it.
        int before = stick.written.size();
        tap(screen);
        Drive.until("the updated stick's colours on one tap", () -> stick.written.size() > before);
        manager.back_btn_click(null);
        assertTrue(manager.isFinishing());
    }

    @Test
    public void firmwareScreenClosedDuringTheUpdateHearsNoMore() throws Exception {
        LightStick.appear("EXO_FANLIGHT", "181010");
        Activity screen = stickScreen("SME-EXO-OFL03", "EXO_FANLIGHT");
        tap(screen);
        acceptUpdateOffer();
        ActivityController<beatroFirmUpdateActivity> update = Robolectric.buildActivity(beatroFirmUpdateActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        // Waits until the update service has been started but not yet run.
        Drive.until("the update to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The screen is destroyed before the stick serves the update; after the looper, real time
        // and the looper again, no firmware log may exist, so nothing reported a result after
        // destroy.
        update.pause().stop().destroy();
        LightStick.serveFirmwareUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, backend.data.optJSONArray("firmware_logs"));
    }

    @Test
    public void failedFirmwareDownloadIsShownAsAnError() throws Exception {
        LightStick.appear("EXO_FANLIGHT", "181010");
        // Removing the firmware file from the backend makes the download fail; the result dialog
        // then shows firmware_error, and the log records status 2.
        backend.data.getJSONObject("firmware").remove("EXO-V3.zip");
        Activity screen = stickScreen("SME-EXO-OFL03", "EXO_FANLIGHT");
        tap(screen);
        acceptUpdateOffer();
        Robolectric.buildActivity(beatroFirmUpdateActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();

        assertEquals(screen.getString(R.string.firmware_error), resultMessage(screen));
        assertEquals("2", backend.data.optJSONArray("firmware_logs").optJSONObject(0).optString("update_status"));
    }
}
