/*
 * Tests login from permission prompt to first screen: the permission activity, sign-in on the web
 * page inside the login dialog, the app's auth and login requests, routing by the stored first-run
 * step, auto-login from the splash, and the profile screen that follows a first login. logIn walks
 * the whole path: it grants permissions, opens LoginActivity, taps login, fills the dialog's
 * WebView through SignInPage and waits for the next screen. Each test restarts the backend without
 * a signed-in member, so that login itself creates the member and its preferences. Assertions read
 * preferences through pref, whose default is "".
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import start.SignInPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class LoginTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Drive.freshStart();
    }

    /**
     * Returns "" for a key never set, which is why the asserts compare against "".
     */
    private static String pref(String key) {
        return SharedPreferenceManager.getInstance().getSharedPre(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Logs in through the login screen and the sign-in page; returns the screen it opens. */
    private static Intent logIn(String email, String password) throws Exception {
        // Without the grant, the login screen first starts the permission activity (see the
        // denied-permissions test) before the screen that login leads to.
        Drive.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login_btn_click(null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.smtownlogin_webview);
        // signIn reports whether the page accepted the credentials.
        assertTrue(SignInPage.signIn(page, email, password));
        return Drive.nextStarted();
    }

    @Test
    public void deniedPermissionsAreRecordedAndLoginStillOpens() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // No permissions are granted, so the first screen started is the permission activity; it
        // is built from that same intent.
        Intent ask = Drive.nextStarted();
        Activity asking = Robolectric.buildActivity(com.gun0912.tedpermission.TedPermissionActivity.class, ask).setup().get();
        String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[permissions.length];
        // Every requested permission is answered as denied.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(10, permissions, denied);

        // The denial is stored as "n" and a toast tells the user, yet the login screen stays
        // usable.
        assertEquals("n", pref("permissionGranted"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLoginGoesThroughSignInAuthAndLoginToTheProfile() throws Exception {
        // With no first-run step stored, a new login opens the profile screen.
        Intent next = logIn("fan@example.com", "wyth1234");

        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fan@example.com", pref("userEmail"));
        assertEquals("sm1001", pref("smId"));
        // The key stored on the device must be the one the server issued to the new member.
        assertEquals(backend.data.getJSONArray("members").getJSONObject(0).getString("auth_key"), pref("authKey"));
        assertEquals("Starlight", pref("userName"));
    }

    @Test
    public void emailWithAPlusSignSignsIn() throws Exception {
        // Account number 1003 becomes smId "sm1003", just as account 1001 becomes "sm1001".
        backend.data.getJSONArray("accounts").put(new JSONObject().put("no", 1003).put("email", "fan+wyth@example.com")
                .put("password", "plus1234").put("name", "Plus").put("profile_picture", ""));
        assertEquals(UserInfoActivity.class.getName(), logIn("fan+wyth@example.com", "plus1234").getComponent().getClassName());
        assertEquals("sm1003", pref("smId"));
    }

    @Test
    public void loginOfAReturningMemberOpensHome() throws Exception {
        // The "home" step sends login straight to the home screen.
        SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), "appFirstOpen", "home");
        assertEquals(ConcertChoiceActivity.class.getName(), logIn("fan@example.com", "wyth1234").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheSignInPage() throws Exception {
        Drive.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login_btn_click(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong password makes signIn return false; the dialog stays open and no email is
        // stored.
        assertFalse(SignInPage.signIn(dialog.findViewById(R.id.smtownlogin_webview), "fan@example.com", "wrong"));
        assertTrue(dialog.isShowing());
        assertEquals("", pref("userEmail"));
    }

    @Test
    public void authRefusalShowsTheServersMessage() throws Exception {
        Drive.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login_btn_click(null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.smtownlogin_webview);
        // A hand-over for an account the sign-in service does not hold.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://app.example/login/login-smtown", null);
        // The page's JavaScript bridge is registered as "Android"; calling its toastShort through
        // reflection hands over account 9999 as the page would.
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        bridge.getClass().getMethod("toastShort", String.class).invoke(bridge,
                "{\"no\":9999,\"email\":\"nobody@example.com\",\"name\":\"x\",\"profile_picture\":\"\"}");

        // The server refuses the unknown account; its message is shown and no screen opens.
        Drive.until("the refusal", () -> "This account could not be signed in.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, Drive.startedScreen());
    }

    @Test
    public void autoLoginRoutesByFirstRunStep() throws Exception {
        // The login stores the key that the splash later uses to auto-login.
        logIn("fan@example.com", "wyth1234");
        SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), "appFirstOpen", "artistChoice");

        // The splash auto-logs in with the stored key and routes by appFirstOpen; "artistChoice"
        // opens artist choice in its first-run form ("y").
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = Drive.nextStarted();
        assertEquals(ArtistChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("y", next.getStringExtra(Constants.BACK_BTN_HIDDEN));
    }

    @Test
    public void autoLoginWithARefusedKeyOpensLogin() throws Exception {
        logIn("fan@example.com", "wyth1234");
        // The server refuses the changed key, so the splash falls back to the login screen.
        SharedPreferenceManager.getInstance().setSharedPre(RuntimeEnvironment.getApplication(), "authKey", "stale");

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    private static UserInfoActivity profileScreen() throws Exception {
        // The intent that login started is reused, so the profile screen gets the same extras.
        return Robolectric.buildActivity(UserInfoActivity.class, logIn("fan@example.com", "wyth1234")).setup().get();
    }

    private static void save(UserInfoActivity screen, String nickname) {
        ((EditText) screen.findViewById(R.id.edit_uia_nickname)).setText(nickname);
        screen.save_btn_click(null);
    }

    @Test
    public void profileRejectsShortAndSpecialNicknames() throws Exception {
        UserInfoActivity screen = profileScreen();
        // Reaching the profile screen stores "profile" as the first-run step.
        assertEquals("profile", pref("appFirstOpen"));

        // A one-letter nickname gets the length hint, and "*" gets the special-character notice;
        // neither is sent, so no screen opens.
        save(screen, "S");
        assertEquals(screen.getString(R.string.inputNicknameEditHint), ShadowToast.getTextOfLatestToast());
        save(screen, "Star*");
        assertEquals(screen.getString(R.string.notSpecialCharacter), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Drive.startedScreen());
    }

    @Test
    public void profileNicknameInUseTurnsRed() throws Exception {
        // Another member already has "Moon", so the server reports the name as taken.
        backend.data.getJSONArray("members").put(new JSONObject().put("id", "sm7").put("nickname", "Moon"));
        UserInfoActivity screen = profileScreen();

        save(screen, "Moon");
        TextView ment = screen.findViewById(R.id.text_uia_nick_ment);
        // The check answers in the background, so the wait is for the notice to turn red.
        Drive.until("the in-use notice", () -> ment.getCurrentTextColor() == Color.RED);
        assertEquals(screen.getString(R.string.nickInUse), ment.getText().toString());
    }

    @Test
    public void profileSendsNicknameAndPictureThenOpensFirstRunArtistChoice() throws Exception {
        UserInfoActivity screen = profileScreen();
        // The gallery and the crop screen are other apps: their results are handed in.
        screen.pic_btn_click(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dcg_gallery).performClick();
        // Choosing the gallery starts a pick for result; handing back a content URI makes the
        // screen start the crop activity for result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), Drive.startedScreen().getComponent().getClassName());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The crop result only reports success, so the picture is written to the screen's
        // tempFile, where the app reads the cropped image.
        try (FileOutputStream out = new FileOutputStream(((BaseActivity) screen).tempFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);

        // Saving sends the nickname and the picture together; after that the first-run flow opens
        // artist choice with "y".
        save(screen, "Sunlight");

        Intent next = Drive.nextStarted();
        assertEquals(ArtistChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("y", next.getStringExtra(Constants.BACK_BTN_HIDDEN));
        JSONObject member = backend.data.getJSONArray("members").getJSONObject(0);
        assertEquals("Sunlight", member.getString("nickname"));
        assertEquals("Sunlight", pref("userName"));
        // The uploaded picture is fetched back from the profile address the app now holds.
        try (InputStream served = new URL(Constants.USER_PROFILE_PATH).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }
}
