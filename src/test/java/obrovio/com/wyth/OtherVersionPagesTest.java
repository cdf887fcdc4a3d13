/*
 * Walks the profile and settings pages against the test backend and the simulated light stick. The
 * tests cover a profile picture from the camera or a gallery and its upload, and the chosen skin
 * and the value stored on skip. They also cover registered stick slots and the software version
 * check against the backend's store entry. The last test has the pattern test screen colour a
 * stick that was connected through the tutorial. signedIn clears LightStick before every test, and
 * camera and gallery results are handed back through Robolectric's shadows, since no other app
 * runs.
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import backend.Backend;
import device.LightStick;
import obrovio.com.wyth.Activity.MainActivity;
import obrovio.com.wyth.Activity.MyProfileHistoryActivity;
import obrovio.com.wyth.Activity.SkinChoiceActivity_Re;
import obrovio.com.wyth.Activity.SoftwareInfoActivity;
import obrovio.com.wyth.Activity.ToolInfoActivity;
import obrovio.com.wyth.Activity.ToolListActivity;
import obrovio.com.wyth.Activity.TutorialActivity;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Test.TestBlePatternPlay;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class OtherVersionPagesTest {
    private Backend backend;
    private WythApplication app;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
        LightStick.clear();
        app = (WythApplication) RuntimeEnvironment.getApplication();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profilePictureFromTheCameraIsUploadedAndTheNicknameOpensItsScreen() throws Exception {
        // The app's permissions are granted before the profile screen opens its picture dialog.
        Drive.grantPermissions();
        MyProfileHistoryActivity profile = Robolectric.buildActivity(MyProfileHistoryActivity.class).setup().get();
        assertEquals("Starlight", text(profile, R.id.profile_text));
        profile.findViewById(R.id.profile_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_camera).performClick();
        // The camera is another app: its picture is handed in.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The result carries a 40x40 bitmap under the data extra.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        JSONObject member = backend.data.getJSONArray("members").getJSONObject(0);
        // The upload is checked on three sides in order: the backend member gains a profile_img,
        // the profile helper stores the served address, and the progress dialog closes.
        Drive.until("the upload", () -> !member.optString("profile_img").isEmpty());
        Drive.until("the stored address", () -> app.getProfileDBHelper().getProfile_img().startsWith("https://app.service.example/service/get-image"));
        Drive.until("the upload to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Opening the stored address must return bytes, so the image can be fetched from the
        // backend and is not merely recorded.
        try (InputStream served = new URL(app.getProfileDBHelper().getProfile_img()).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        profile.findViewById(R.id.profile_text).performClick();
        assertEquals(NickChangeActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    /** The gallery app's pictures: the file path of each picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the pick; query reads it without a check, so a query made before
         * it is set throws NullPointerException.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{picture.getPath()});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPictureStaysShown() throws Exception {
        Drive.grantPermissions();
        // Registers Gallery under the authority gallery.example, so the content uri handed in
        // below resolves to it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        MyProfileHistoryActivity profile = Robolectric.buildActivity(MyProfileHistoryActivity.class).setup().get();
        // A small picture is shown as it was picked.
        Gallery.picture = new File(profile.getCacheDir(), "small.jpg");
        // Writes a real 40x40 JPEG with desktop ImageIO so the file at the path exists; the next
        // lines tell Robolectric's bitmap factory the size to report for the uri.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", Gallery.picture);
        Uri picked = Uri.parse("content://gallery.example/small");
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 40, 40);
        profile.findViewById(R.id.profile_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_gallery).performClick();
        // The gallery is another app: its pick is handed in.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The shown bitmap must have the picked height of 40 and must not be recycled, so the
        // screen keeps a live bitmap after the pick.
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile_img)).getDrawable()).getBitmap();
        assertEquals(40, shown.getHeight());
        assertFalse(shown.isRecycled());
        // Waits for the upload dialog to close so the upload ends within the test.
        Drive.until("the upload to end", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chosenSkinIsKeptAndSkipGoesHome() throws Exception {
        SkinChoiceActivity_Re skins = Robolectric.buildActivity(SkinChoiceActivity_Re.class).setup().get();
        // One tap chooses the card shown.
        skins.findViewById(R.id.mystar_check).performClick();
        skins.findViewById(R.id.skin_select_btn).performClick();
        // One tap and the select button store 4.
        assertEquals(4, app.getSystemInfoDBHelper().getmyStar());

        SkinChoiceActivity_Re again = Robolectric.buildActivity(SkinChoiceActivity_Re.class).setup().get();
        again.findViewById(R.id.skip_btn).performClick();
        assertEquals(MainActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        // A second screen, skipped without a choice, opens MainActivity and replaces the stored 4
        // with 10.
        assertEquals(10, app.getSystemInfoDBHelper().getmyStar());
    }

    @Test
    public void registeredSticksOpenTheirSlot() throws Exception {
        // Slot 2 gets a name and an address, while slot 1 gets only an address; text2 is the row
        // the test clicks, and the intent it starts, fed back in, makes ToolInfoActivity show slot
        // 2's address and name.
        app.getSystemInfoDBHelper().setBle_name2("EXO_Official_Stick2");
        app.getSystemInfoDBHelper().setBle_address2("C0:FF:EE:00:00:02");
        app.getSystemInfoDBHelper().setBle_address1("C0:FF:EE:00:00:01");
        ToolListActivity tools = Robolectric.buildActivity(ToolListActivity.class).setup().get();
        assertTrue(tools.findViewById(R.id.text2).isShown());
        tools.findViewById(R.id.text2).performClick();
        Intent slot = Drive.nextStarted();
        assertEquals(ToolInfoActivity.class.getName(), slot.getComponent().getClassName());
        ToolInfoActivity info = Robolectric.buildActivity(ToolInfoActivity.class, slot).setup().get();
        assertEquals("C0:FF:EE:00:00:02", text(info, R.id.tool_info_address));
        assertEquals("EXO_Official_Stick2", text(info, R.id.tool_info_name));
    }

    @Test
    public void softwareInfoComparesWithTheStoreVersion() throws Exception {
        SoftwareInfoActivity info = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
        // The store entry freshStart loads differs from the current 2.3.15, so the update button
        // appears once the store answer arrives.
        Drive.until("the store version", () -> info.findViewById(R.id.update_btn).getVisibility() == View.VISIBLE);
        assertTrue(text(info, R.id.current_version_text).endsWith("2.3.15"));

        // With an equal store version, both the recent version text and the update button are
        // hidden.
        backend.data.getJSONObject("store").put("smtown.wyth.com", "2.3.15");
        SoftwareInfoActivity current = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
        Drive.until("the store version", () -> current.findViewById(R.id.recent_version_text).getVisibility() == View.GONE);
        assertEquals(View.GONE, current.findViewById(R.id.update_btn).getVisibility());

        // Versions compare as numbers: 2.10 is newer than 2.3.
        backend.data.getJSONObject("store").put("smtown.wyth.com", "2.10.0");
        // In string order, "2.10.0" would sort before "2.3.15", so the button showing here means
        // the version parts are compared one by one.
        SoftwareInfoActivity older = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
        Drive.until("the update offer", () -> older.findViewById(R.id.update_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void patternTestColoursTheStickTheTutorialConnected() throws Exception {
        LightStick stick = LightStick.appear("EXO_Official_Stick2", "1");
        TestBlePatternPlay test = Robolectric.buildActivity(TestBlePatternPlay.class).setup().get();
        test.findViewById(R.id.connect_button).performClick();
        // The connect button starts the tutorial for a result and asks for a single stick;
        // Robolectric does not launch it, so the tutorial is built from that intent.
        Intent connect = shadowOf(test).getNextStartedActivityForResult().intent;
        assertTrue(connect.getBooleanExtra("single", false));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, connect).setup().get();
        // Connect, confirm with yes once the stick is found, then next; the tutorial's result code
        // is then handed back to the test screen, which colours the stick red.
        tutorial.findViewById(R.id.ble_connect_btn).performClick();
        Drive.until("the connected stick", () -> tutorial.findViewById(R.id.yes_btn).getVisibility() == View.VISIBLE);
        tutorial.findViewById(R.id.yes_btn).performClick();
        tutorial.findViewById(R.id.next_btn).performClick();
        shadowOf(test).receiveResult(connect, shadowOf(tutorial).getResultCode(), null);
        Drive.until("red on the stick", () -> Arrays.equals(last(stick), BleStickColor.of(255, 0, 0)));

        // The positive button is tapped with nothing picked, so the colour sent is 0x44 0x88 0xcc,
        // the one the picker opens with.
        test.findViewById(R.id.color_picker_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drive.until("the picked colour", () -> Arrays.equals(last(stick), BleStickColor.of(0x44, 0x88, 0xcc)));
    }

    /**
     * Returns the newest write, or null when there is none; Arrays.equals with null and a packet
     * is false, so the waits keep polling.
     */
    private static byte[] last(LightStick stick) {
        return stick.written.isEmpty() ? null : stick.written.get(stick.written.size() - 1);
    }

    /** BleStick's colour packet, as the stick receives it. */
    private static final class BleStickColor {
        /**
         * Builds an 11-byte packet with r, g and b at indexes 5 to 7; the last byte is r + 0x0b +
         * g + b cut to 8 bits, so for red (255, 0, 0) that is 266, which becomes 0x0A.
         */
        static byte[] of(int r, int g, int b) {
            return new byte[]{0x01, 0x01, 0x0b, 0x00, 0x00, (byte) r, (byte) g, (byte) b, 0x00, 0x00, (byte) (r + 0x0b + g + b)};
        }
    }
}
