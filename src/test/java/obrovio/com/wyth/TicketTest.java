/*
 * Robolectric tests of TicketActivity against the Backend from Drive.freshStart(), each starting
 * from member "1". ticketScreen() reaches the screen from home: it clicks the concert picture,
 * builds the activity from the intent that click started, then waits for its seatRange field. The
 * last test instead builds it straight from a schedule_seq extra. What the screen stores is
 * checked in the app's TicketDBHelper, reached through ticket().
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Backend;
import hotchemi.stringpicker.StringPicker;
import obrovio.com.wyth.Activity.MainActivity;
import obrovio.com.wyth.Activity.TicketActivity;
import obrovio.com.wyth.Activity.TutorialActivity;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Pref.TicketDBHelper;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class TicketTest {
    /**
     * Kept so a test can edit backend.data before the screen opens, as the seat-field test does.
     */
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
    }

    /** The ticket screen of the coming concert, opened from the other version's home. */
    private static TicketActivity ticketScreen() throws Exception {
        MainActivity home = OtherVersionHomeTest.home();
        home.findViewById(R.id.concert_img).performClick();
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, Drive.nextStarted()).setup().get();
        // Waits until the private seatRange field, read by reflection, is non-null, so each test
        // acts on a screen that already has its seat range.
        Drive.until("the seat range", () -> readField(ticket, "seatRange") != null);
        return ticket;
    }

    /**
     * getDeclaredField sees only the fields declared in the object's own class; reflective
     * failures become AssertionError, so a renamed field fails the test.
     */
    static Object readField(Object target, String name) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static TicketDBHelper ticket() {
        return ((WythApplication) RuntimeEnvironment.getApplication()).getTicketDBHelper();
    }

    @Test
    public void seatTypedInIsLookedUpAndShown() throws Exception {
        TicketActivity screen = ticketScreen();
        screen.findViewById(R.id.choice_dialog_btn).performClick();
        // onDateSet counts months from 0, as Android's date picker does, hence getMonthValue() -
        // 1: a March day passes 2.
        LocalDate day = LocalDate.now().plusDays(20);
        // The date picker's answer, as the person picks the concert day.
        screen.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());

        Dialog fields = ShadowDialog.getLatestDialog();
        // Child 1 of seat_fields is the floor spinner; its first entry is what is stored as the
        // floor 1F asserted below.
        Spinner floor = (Spinner) ((android.view.ViewGroup) fields.findViewById(R.id.seat_fields)).getChildAt(1);
        floor.setSelection(0);
        fields.findViewById(R.id.seat_next_btn).performClick();
        // The dialog seat_next_btn opened; string_picker4 set to 3 is what later shows up as the
        // stored column "3".
        Dialog digits = ShadowDialog.getLatestDialog();
        ((StringPicker) digits.findViewById(R.id.string_picker4)).setValue(3);
        digits.findViewById(R.id.cancel_btn).performClick();

        Drive.until("the seat", () -> "3".equals(ticket().getCol()));
        assertEquals("1F", ticket().getFloor());
        // The stored seat makes ble_connect_btn visible; its click starts TutorialActivity with
        // the ble extra 1.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ble_connect_btn).getVisibility());
        screen.findViewById(R.id.ble_connect_btn).performClick();
        Intent tutorial = Drive.nextStarted();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(1, tutorial.getIntExtra("ble", 0));
    }

    @Test
    public void barcodeIsLookedUpAndResetForgetsTheTicket() throws Exception {
        TicketActivity screen = ticketScreen();
        screen.findViewById(R.id.ble_btn).performClick();
        LocalDate day = LocalDate.now().plusDays(20);
        screen.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The camera is another app: the scanner's answer is handed in.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(scan.getComponent().getClassName().endsWith("AnyOrientationCaptureActivity"));
        // SCAN_RESULT is the extra ZXing's scanner puts its text in, so the barcode reaches the
        // screen as a real scan would.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8800101100023"));

        Drive.until("the seat", () -> "B".equals(ticket().getZone()));
        assertEquals("3", ticket().getCol());

        // Only the positive button of the reset MaterialDialog clears the stored column, to an
        // empty string.
        screen.findViewById(R.id.reset_btn).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals("", ticket().getCol());
    }

    @Test
    public void ticketOfAConcertWithoutSeatFieldsShowsNoEmptyRows() throws Exception {
        // Emptied before ticketScreen(), so the screen opens on a schedule without seat fields and
        // with the ticket stored below.
        backend.data.getJSONArray("schedules").getJSONObject(0).put("use_field_list", "").put("use_field_name_list", "");
        // A ticket registered for the first session.
        ticket().setseatCode("1011-1FA-2-3");
        // LocalDate prints as yyyy-MM-dd, so the stored value reads yyyy-MM-dd 18:00:00.
        ticket().setDate(LocalDate.now().plusDays(20) + " 18:00:00");
        ticket().setLog_seq("1");
        TicketActivity screen = ticketScreen();
        // The lambda gives null until seatinfo_fragment exists with its view; Drive.until then
        // returns that view.
        View rows = Drive.until("the seat rows", () -> {
            android.app.Fragment shown = screen.getFragmentManager().findFragmentById(R.id.seatinfo_fragment);
            return shown == null ? null : shown.getView();
        });
        assertEquals(View.GONE, rows.findViewById(R.id.lay01).getVisibility());
    }

    @Test
    public void unknownBarcodeNoScheduleAndNoBarcodeConcert() throws Exception {
        TicketActivity screen = ticketScreen();
        screen.findViewById(R.id.ble_btn).performClick();
        screen.onDateSet(null, 2030, 0, 1);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The barcode 0000 must leave the column empty and make the latest toast the scan_fail
        // text.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0000"));
        Drive.until("the failure", () -> screen.getString(R.string.scan_fail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("", ticket().getCol());

        // Built straight from an intent: schedule_seq -1 must show no_available_layout, and 100 a
        // schedule without the barcode button.
        TicketActivity none = Robolectric.buildActivity(TicketActivity.class, new Intent().putExtra("schedule_seq", "-1")).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_available_layout).getVisibility());

        // Busan's concert takes no barcode: only the typed seat is offered.
        TicketActivity busan = Robolectric.buildActivity(TicketActivity.class, new Intent().putExtra("schedule_seq", "100")).setup().get();
        assertEquals(View.GONE, busan.findViewById(R.id.ble_btn).getVisibility());
        assertEquals(busan.getString(R.string.next), ((android.widget.TextView) busan.findViewById(R.id.choice_dialog_btn)).getText().toString());
    }
}
