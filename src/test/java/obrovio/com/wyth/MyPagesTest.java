/*
 * Tests the screens reached from home's menus for a member signed in with the single artist "1":
 * my story with its concert list and profile picture, nickname change, settings with the push
 * switch, account and logout, terms and privacy pages, and software info. Setup restarts the
 * backend and stores the member's key and nickname in the preferences and Constants, as a login
 * would. Tests check results on the server's member record through member() and on the device
 * through pref.
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import backend.Backend;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.database.DbOpenHelper;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class MyPagesTest {
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
        // ARTIST_SEQ is static and set by other screens (see HomeTest), so here it is fixed to the
        // member's one artist.
        Constants.ARTIST_SEQ = 1;
    }

    /**
     * The signed-in member is the only one at index 0; tests that add another member append it
     * after.
     */
    private JSONObject member() {
        return backend.data.optJSONArray("members").optJSONObject(0);
    }

    private static String pref(String key) {
        return SharedPreferenceManager.getInstance().getSharedPre(RuntimeEnvironment.getApplication(), key, "");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void myStoryListsTheConcertsAndKeepsANewPicture() throws Exception {
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
        // LocalDate prints as yyyy-MM-dd, so the concerts fall three days after and three days
        // before today, each at 19:00.
        String[][] concerts = {{"Coming", LocalDate.now().plusDays(3) + " 19:00"}, {"Past", LocalDate.now().minusDays(3) + " 19:00"}};
        for (String[] concert : concerts) {
            db.db_concert_insert("fan@example.com", 1, "1", "2", concert[0], "sub", concert[1], "", "stage", "1", "stick", "1F", "A", "1", "1");
        }
        MyStoryActivity story = Robolectric.buildActivity(MyStoryActivity.class).setup().get();
        assertEquals("Starlight", text(story.findViewById(R.id.text_am_user_nickname)));
        ListView list = story.findViewById(R.id.list_am_concert);
        // Lays out the rows so getChildAt finds them; the coming concert is listed first.
        shadowOf(list).populateItems();
        assertEquals("Coming", text(list.getChildAt(0).findViewById(R.id.text_lc_concert_title)));
        assertEquals(story.getString(R.string.concertIsComing), text(list.getChildAt(0).findViewById(R.id.text_lc_concert_contents)));
        assertEquals(story.getString(R.string.concertIsOver), text(list.getChildAt(1).findViewById(R.id.text_lc_concert_contents)));

        // The gallery and the crop screen are other apps: their results are handed in.
        story.pic_btn_click(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dcg_gallery).performClick();
        Intent pick = shadowOf(story).getNextStartedActivityForResult().intent;
        shadowOf(story).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        Intent crop = shadowOf(story).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((BaseActivity) story).tempFile)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(story).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is done once the server has a picture name on the member, and then once the
        // app's profile address ends with that name.
        Drive.until("the upload", () -> !member().optString("profile_img").isEmpty());
        Drive.until("the new profile address", () -> Constants.USER_PROFILE_PATH.endsWith(member().optString("profile_img")));
        try (InputStream served = new URL(Constants.USER_PROFILE_PATH).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        // The nickname button on my story opens the change screen.
        story.nick_change_btn_click(null);
        assertEquals(NickChangeActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    private static NickChangeActivity nickChange(String nickname) {
        // The field starts with the stored nickname, so an assert on "Starlight" shows it was read
        // from the preferences.
        NickChangeActivity screen = Robolectric.buildActivity(NickChangeActivity.class).setup().get();
        assertEquals("Starlight", ((EditText) screen.findViewById(R.id.edit_uia_nickname)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit_uia_nickname)).setText(nickname);
        screen.save_btn_click(null);
        return screen;
    }

    @Test
    public void nicknameChangeIsCheckedAndSaved() throws Exception {
        NickChangeActivity screen = nickChange("Sunlight");
        // Success shows nickChangeSuccess, and the name is saved both on the server and in the
        // userName preference.
        Drive.until("the change", () -> screen.getString(R.string.nickChangeSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sunlight", member().getString("nickname"));
        assertEquals("Sunlight", pref("userName"));
    }

    @Test
    public void nicknameInUseIsShownInRed() throws Exception {
        backend.data.getJSONArray("members").put(new JSONObject().put("id", "sm7").put("nickname", "Moon"));
        NickChangeActivity screen = nickChange("Moon");
        TextView ment = screen.findViewById(R.id.text_uia_nick_ment);
        Drive.until("the in-use notice", () -> ment.getCurrentTextColor() == Color.RED);
        // A name in use is only marked red; the server keeps the old one.
        assertEquals("Starlight", member().getString("nickname"));
    }

    @Test
    public void settingsSwitchPushesAndOpenTheirScreens() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toggle = settings.findViewById(R.id.img_as_push_switch);
        // Each click flips pushOnOff: starting from on, the clicks give "0", then "1", then "0".
        settings.push_switch_click(toggle);
        assertEquals("0", pref("pushOnOff"));
        settings.push_switch_click(toggle);
        assertEquals("1", pref("pushOnOff"));
        settings.push_switch_click(toggle);
        // A newly built settings screen shows "0" as its tag, so it reads the saved state when it
        // opens.
        View reopened = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.img_as_push_switch);
        assertEquals("0", reopened.getTag());

        View item = new View(settings);
        // The handler chooses the screen by the view's tag: "0" opens account and "1" opens
        // software info.
        item.setTag("0");
        settings.activity_call_btn_click(item);
        assertEquals(AccountActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        item.setTag("1");
        settings.activity_call_btn_click(item);
        assertEquals(SoftwareinfoActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEndsAutoLogin() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The email shown comes from the userEmail preference set in setup.
        assertEquals("fan@example.com", text(account.findViewById(R.id.text_aa_useremail)));
        account.logout_btn_click(null);
        Intent login = Drive.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The signed-in screens are gone: back from the login screen does not return to them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // After logout the splash opens login, so the stored key no longer signs the user in.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyFollowTheDeviceLanguage() throws Exception {
        AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        WebView page = terms.findViewById(R.id.web_a_main);
        String termsUrl = shadowOf(page).getLastLoadedUrl();
        // Robolectric's default English locale gives lang=en in both page addresses.
        assertEquals("https://app.fanclub.example/info/terms?lang=en", termsUrl);
        terms.menu_btn_click(terms.findViewById(R.id.btn_a_policy));
        assertEquals("https://app.fanclub.example/info/privacy?lang=en", shadowOf(page).getLastLoadedUrl());
        // The terms address is fetched directly, to check that the backend serves the page the
        // screen loads.
        try (InputStream served = new URL(termsUrl).openStream()) {
            assertTrue(new String(served.readAllBytes(), "UTF-8").contains("Terms of use"));
        }
    }

    @Test
    public void softwareInfoOffersTheNewerVersion() throws Exception {
        SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), "serverVer", "2.4.1");
        // A newer serverVer together with APP_UPDATE_STATUS 1 makes the update button show next to
        // the device's 2.3.15.
        Constants.APP_UPDATE_STATUS = 1;
        SoftwareinfoActivity info = Robolectric.buildActivity(SoftwareinfoActivity.class).setup().get();
        assertEquals("2.3.15", text(info.findViewById(R.id.text_as_device_ver)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_as_update).getVisibility());

        info.app_update_btn_click(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.4.1"));
        // APP_UPDATE_STATUS is static, so it is set back to 0 for the tests that follow.
        Constants.APP_UPDATE_STATUS = 0;
    }
}
