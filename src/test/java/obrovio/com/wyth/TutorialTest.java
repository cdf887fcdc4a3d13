/*
 * Robolectric tests of TutorialActivity, which connects a light stick to the stored ticket, and of
 * MySeatActivity, run against the Backend from Drive.freshStart() with member "1". Sticks come
 * from device.LightStick, and the frames written to them are read back from stick.written. The
 * backend's data shows what the app reported, such as seat_matches and stick_errors. Dialogs are
 * answered through answer(), and the screens the app moves to are read with Drive.nextStarted().
 */
package obrovio.com.wyth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;
import device.LightStick;
import obrovio.com.wyth.Activity.MainActivity;
import obrovio.com.wyth.Activity.MySeatActivity;
import obrovio.com.wyth.Activity.TutorialActivity;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Bluetooth.BleEvents;
import obrovio.com.wyth.Bluetooth.BleStick;
import obrovio.com.wyth.Task.BarcodeScanTask;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class TutorialTest {
    private Backend backend;
    private WythApplication app;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
        LightStick.clear();
        app = (WythApplication) RuntimeEnvironment.getApplication();
    }

    private static TutorialActivity tutorial(boolean single) {
        return tutorial(single, 1);
    }

    /**
     * ble is the slot, 1 unless given; the first test uses 2, hence the slot 2 fields it checks.
     */
    private static TutorialActivity tutorial(boolean single, int slot) {
        return Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra("single", single).putExtra("ble", slot)).setup().get();
    }

    /**
     * 1 clicks POSITIVE and any other number NEGATIVE; the lambda gives null until the latest
     * dialog is a MaterialDialog.
     */
    private static void answer(int positive) throws InterruptedException {
        MaterialDialog dialog = Drive.until("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        dialog.getActionButton(positive == 1 ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
    }

    @Test
    public void stickIsConnectedConfirmedSavedAndAnswersTheSeatWithItsNameAndVersion() throws Exception {
        LightStick stick = LightStick.appear("EXO_Official_Stick2", "190101");
        // Registered as the second stick.
        TutorialActivity screen = tutorial(false, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.next_btn).getVisibility());
        // BarcodeScanTask with the barcode and 1011 stores the ticket the stick is later told
        // about; the test waits until the seat code is non-empty.
        new BarcodeScanTask(screen, new Handler(Looper.getMainLooper()), "8800101100023", "1011").execute();
        Drive.until("the ticket", () -> !app.getTicketDBHelper().getSeatCode().isEmpty());

        screen.findViewById(R.id.ble_connect_btn).performClick();
        // Both are waited for: the yes button and a first frame written to the stick, which must
        // be 11 bytes long.
        Drive.until("the blinking stick", () -> screen.findViewById(R.id.yes_btn).getVisibility() == View.VISIBLE && !stick.written.isEmpty());
        assertEquals(11, stick.written.get(0).length);
        screen.findViewById(R.id.yes_btn).performClick();

        // seat_matches shows up in backend.data after yes; the stick's address goes to the slot 2
        // field.
        Drive.until("the registration", () -> backend.data.optJSONArray("seat_matches") != null);
        assertEquals(stick.device.getAddress(), app.getSystemInfoDBHelper().getBle_address2());
        // The seat frame is the first written frame of 19 bytes with 0x10 at index 3; its byte 5
        // masked with 0xff must equal getX1(), so a byte of -56 reads as 200.
        byte[] seat = Drive.until("the seat frame", () -> {
            for (byte[] written : stick.written) if (written.length == 19 && written[3] == 0x10) return written;
            return null;
        });
        assertEquals(app.getTicketDBHelper().getX1(), seat[5] & 0xff);
        Drive.until("the stick's version", () -> "190101".equals(app.getSystemInfoDBHelper().getBle_version2()));
        assertEquals("EXO_Official_Stick2", app.getSystemInfoDBHelper().getBle_name2());
        assertEquals("", app.getSystemInfoDBHelper().getBle_name1());

        // A seat frame the stick reads with a wrong checksum.
        BleStick garbled = new BleStick(screen);
        garbled.connect(stick.device);
        Drive.until("the second connection", () -> screen.findViewById(R.id.yes_btn).getVisibility() == View.VISIBLE);
        // seat is the same array held in stick.written, so this raises its last byte there too
        // before it is written again.
        seat[18]++;
        garbled.writeRxCharacteristic(seat);
        // lastCommand is set to CMD_SEAT_INFO by hand after the write; the test then waits for a
        // MaterialDialog showing ble_connect_fail2, whose positive button finishes the screen.
        garbled.lastCommand = BleEvents.Command.CMD_SEAT_INFO;
        String fail = screen.getString(R.string.ble_connect_fail2);
        MaterialDialog refused = Drive.until("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && fail.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()) ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void threeMissedScansAreReportedAndSkipGoesHome() throws Exception {
        // Each round clicks connect and lets 16 seconds of main-looper time pass, so work delayed
        // within that span runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TutorialActivity screen = tutorial(false);
        for (int scan = 1; scan <= 3; scan++) {
            screen.findViewById(R.id.ble_connect_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            // The first two misses are answered positively to try again; after the third,
            // stick_errors holds a report with status 1 and the dialog is answered negatively.
            if (scan < 3) answer(1);
        }
        Drive.until("the error report", () -> backend.data.optJSONArray("stick_errors") != null);
        JSONArray errors = backend.data.getJSONArray("stick_errors");
        assertEquals("1", errors.getJSONObject(0).getString("status"));
        answer(0);

        TutorialActivity again = tutorial(false);
        // skip_btn, once confirmed, starts MainActivity; back_btn on a new tutorial starts
        // MySeatActivity.
        again.findViewById(R.id.skip_btn).performClick();
        answer(1);
        assertEquals(MainActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        tutorial(false).findViewById(R.id.back_btn).performClick();
        assertEquals(MySeatActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void seatCheckShowsTheConcertAndKeepsTheTicketNumber() throws Exception {
        // The data ticket=4455 must store 4455 as the ticket number with type deeplink, and the
        // screen must show Olympic Hall as the place.
        MySeatActivity seat = Robolectric.buildActivity(MySeatActivity.class,
                new Intent().putExtra("data", "ticket=4455")).setup().get();
        Drive.until("the concert", () -> "Olympic Hall".equals(((TextView) seat.findViewById(R.id.scan_place_second)).getText().toString()));
        assertEquals("4455", app.getProfileDBHelper().getTicketNo());
        assertEquals("deeplink", app.getProfileDBHelper().getTicketType());
        // The storage permissions it checks are the ones it asks for.
        assertTrue(Arrays.asList(shadowOf(seat).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        // A link whose data is the bare ticket number.
        Robolectric.buildActivity(MySeatActivity.class, new Intent().putExtra("data", "5566")).setup();
        assertEquals("5566", app.getProfileDBHelper().getTicketNo());

        seat.findViewById(R.id.back_btn).performClick();
        assertEquals(UserInfoActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }
}
