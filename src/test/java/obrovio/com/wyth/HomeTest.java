/*
 * Tests the signed-in home flow: choosing artists, the concert list, the side drawers and menu,
 * the push drawer, and turning the stored push token into an SNS endpoint on the member. Before
 * each test the backend restarts from its data file's state and holds one member with artists
 * "1,9", whose key is already in the preferences. Tests edit backend.data to shape the server's
 * answers, build activities with Robolectric, and then poll through Drive.until while the main
 * looper runs, so that answers from background requests arrive before the asserts. Constants
 * fields are static and shared by all tests, so setup and the tests set the ones they rely on.
 */
package obrovio.com.wyth;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.AppRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import obrovio.com.wyth.common.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class HomeTest {
    /**
     * Each test gets a new backend; its data is a JSON tree that tests read and write directly, to
     * arrange answers and to check what the app sent.
     */
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1,9");
        // Kept off so that opening home does not register a push endpoint; registerPushEndpoint
        // sets it to true before building home, and the push test expects home to set it back to
        // false.
        Constants.APP_PUSH_UPDATE = false;
    }

    /**
     * Waits until the adapter holds more than position items, then lays out every row so
     * getChildAt(position) exists; for example, position 2 needs a count of at least 3. Calling
     * this again for the same row re-reads the adapter, so clicks land on the current view.
     */
    private static View row(ListView list, int position, int viewId) throws InterruptedException {
        Drive.until("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(viewId);
    }

    /**
     * Runs the full lifecycle with BACK_BTN_HIDDEN set: "y" is what the first-run path passes (see
     * LoginTest), and "n" is what the menu passes, which shows the back button.
     */
    private static ArtistChoiceActivity artistChoice(String backBtnHidden) {
        Intent intent = new Intent().putExtra(Constants.BACK_BTN_HIDDEN, backBtnHidden);
        return Robolectric.buildActivity(ArtistChoiceActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunArtistChoiceSavesTheChoiceAndOpensHome() throws Exception {
        // With no artists stored, the member looks like one on first run.
        backend.data.getJSONArray("members").getJSONObject(0).put("my_artist", "");
        ArtistChoiceActivity screen = artistChoice("y");
        ListView list = screen.findViewById(R.id.list_aca_artist);
        View confirm = screen.findViewById(R.id.btn_aca_confirm);
        Drive.until("the artists", () -> list.getAdapter().getCount() == 9);

        // Confirming before any row is picked shows the artistselect toast and saves nothing.
        screen.artist_update_btn_click(confirm);
        assertEquals(screen.getString(R.string.artistselect), ShadowToast.getTextOfLatestToast());

        // Rows 0, 2, 2 and 3 are clicked; the second click on row 2 unselects it, leaving rows 0
        // and 3. These are saved as "1,4", so in this data row n stands for artist n+1.
        row(list, 0, R.id.ll_ma_row).performClick();
        row(list, 2, R.id.ll_ma_row).performClick();
        row(list, 2, R.id.ll_ma_row).performClick();
        row(list, 3, R.id.ll_ma_row).performClick();
        screen.artist_update_btn_click(confirm);

        assertEquals(ConcertChoiceActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        // The choice is read back from the server's member record, not from the screen.
        assertEquals("1,4", backend.data.getJSONArray("members").getJSONObject(0).getString("my_artist"));
        assertEquals(screen.getString(R.string.artistUpdateSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistChoiceShowsRefusalsAndMissingAnswers() throws Exception {
        ArtistChoiceActivity screen = artistChoice("n");
        ListView list = screen.findViewById(R.id.list_aca_artist);
        Drive.until("the artists", () -> list.getAdapter().getCount() == 9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgbtn_aca_back).getVisibility());

        // The server's key no longer matches the app's "key1001", so the save is refused and the
        // app shows the server's message.
        backend.data.getJSONArray("members").getJSONObject(0).put("auth_key", "other");
        screen.artist_update_btn_click(screen.findViewById(R.id.btn_aca_confirm));
        Drive.until("the refusal", () -> "Please log in again.".equals(ShadowToast.getTextOfLatestToast()));

        // With the backend down, the request fails and the app shows the generic httpError toast.
        backend.down = true;
        screen.artist_update_btn_click(screen.findViewById(R.id.btn_aca_confirm));
        Drive.until("the error", () -> screen.getString(R.string.httpError).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure moves the app off the artist choice screen.
        assertNull(Drive.startedScreen());
    }

    @Test
    public void homeOpensTheChosenArtistsSchedule() throws Exception {
        ConcertChoiceActivity home = Robolectric.buildActivity(ConcertChoiceActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list_home_concert);
        // Row 0 is the member's first artist, id 1.
        assertEquals("EXO", ((TextView) row(list, 0, R.id.text_concert_artist)).getText().toString());

        // The second row's picture shows the concert_preparing dialog instead of starting a
        // screen.
        row(list, 1, R.id.imgview_concert_pic).performClick();
        AlertDialog preparing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.concert_preparing), shadowOf(preparing).getMessage().toString());
        assertNull(Drive.startedScreen());

        row(list, 0, R.id.imgview_concert_pic).performClick();
        assertEquals(ConcertScheduleActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        // Tapping row 0 leaves its artist id and name in Constants before the schedule screen
        // opens.
        assertEquals(1, Constants.ARTIST_SEQ);
        assertEquals("EXO", Constants.ARTIST_NAME);
    }

    @Test
    public void drawersAndMenuOpenTheirScreens() throws Exception {
        ConcertChoiceActivity home = Robolectric.buildActivity(ConcertChoiceActivity.class).setup().get();
        // The drawer handlers ignore their view argument here, so null is passed; the nickname is
        // shown with " >" after it.
        home.left_menu_open(null);
        assertEquals("Starlight >", ((TextView) home.findViewById(R.id.text_ac_user_nickname)).getText().toString());

        home.mystory_call_btn_click(null);
        assertEquals(MyStoryActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
        // The menu handler picks its screen from the tapped view's tag, so a bare View carrying
        // tags "1" to "4" reaches each screen in turn.
        String[][] menu = {{"1", ArtistChoiceActivity.class.getName()}, {"2", StickManagerActivity.class.getName()},
                {"3", SettingActivity.class.getName()}, {"4", AgreementActivity.class.getName()}};
        for (String[] item : menu) {
            View view = new View(home);
            view.setTag(item[0]);
            home.menu_btn_click(view);
            Intent next = Drive.nextStarted();
            assertEquals(item[1], next.getComponent().getClassName());
            // When opened from the menu, artist choice gets "n", so its back button shows.
            if (item[0].equals("1")) assertEquals("n", next.getStringExtra(Constants.BACK_BTN_HIDDEN));
        }
    }

    @Test
    public void pushDrawerShowsEachPushOnceAndOpensItsLink() throws Exception {
        ConcertChoiceActivity home = Robolectric.buildActivity(ConcertChoiceActivity.class).setup().get();
        ListView pushes = home.findViewById(R.id.list_cc_push);
        // The first opening loads the two pushes.
        home.right_push_open(null);
        Drive.until("the pushes", () -> pushes.getAdapter().getCount() == 2);
        home.right_push_open(null);
        // Gives the second opening's load time to start, so the wait below sees the list after
        // that reload. A count still at 2 means pushes already listed were not added a second
        // time.
        Thread.sleep(300);
        Drive.until("the reload", () -> pushes.getAdapter().getCount() == 2);
        assertEquals("Light stick firmware 3.1 is out", ((TextView) row(pushes, 1, R.id.text_push_contents)).getText().toString());

        // Row 1 starts no screen; row 0 opens WebActivity with that push's address in WEB_URL.
        pushes.performItemClick(pushes.getChildAt(1), 1, 1);
        assertNull(Drive.startedScreen());
        pushes.performItemClick(pushes.getChildAt(0), 0, 0);
        Intent web = Drive.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.concert.example/notice/1", web.getStringExtra(Constants.WEB_URL));
    }

    private JSONObject registerPushEndpoint() throws Exception {
        return registerPushEndpoint(true);
    }

    /** snsKnowsTheKey false: SNS no longer takes the key the system info handed out. */
    private JSONObject registerPushEndpoint(boolean snsKnowsTheKey) throws Exception {
        // Copies the system credentials into Constants, as the splash would. When snsKnowsTheKey
        // is false, access_id is changed on the server afterwards, so the app's copy no longer
        // matches.
        JSONObject system = backend.data.getJSONObject("system");
        Constants.ACCESS_ID = system.getString("access_id");
        Constants.ACCESS_KEY = system.getString("access_key");
        if (!snsKnowsTheKey) system.put("access_id", "rotated");
        // The fcmToken preference is the token that home registers when APP_PUSH_UPDATE is true.
        Constants.APP_PUSH_UPDATE = true;
        obrovio.com.wyth.common.SharedPreferenceManager.getInstance().setSharedPre(
                org.robolectric.RuntimeEnvironment.getApplication(), "fcmToken", "token-abc");
        Robolectric.buildActivity(ConcertChoiceActivity.class).setup();
        // The returned object belongs to the backend's data, so later reads show what the app
        // wrote to it.
        JSONObject member = backend.data.getJSONArray("members").getJSONObject(0);
        // This waits only for the key to exist. In the refused case it holds an empty string, yet
        // the key is still present.
        Drive.until("the endpoint on the member", () -> member.has("endpoint"));
        assertEquals("token-abc", member.getString("regid"));
        return member;
    }

    @Test
    public void pushTokenBecomesAnSnsEndpointOnTheMember() throws Exception {
        JSONObject member = registerPushEndpoint();
        JSONObject endpoint = backend.data.getJSONArray("sns_endpoints").getJSONObject(0);
        // A new endpoint is created in sns_endpoints; the member keeps that endpoint's arn, and
        // the endpoint is tied to the app's topic.
        assertEquals(endpoint.getString("arn"), member.getString("endpoint"));
        assertEquals(Constants.AWS_SNS_ARN_TOPICS, endpoint.getString("topic"));
        assertEquals(false, Constants.APP_PUSH_UPDATE);
    }

    @Test
    public void knownTokenReusesItsExistingEndpoint() throws Exception {
        String arn = "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:endpoint/GCM/Wyth/earlier";
        // An endpoint already holding "token-abc" (with another member's id as custom_data) is
        // found by its token, and its arn is stored on this member instead of a new one.
        backend.data.put("sns_endpoints", new JSONArray().put(
                new JSONObject().put("token", "token-abc").put("custom_data", "sm0001").put("arn", arn)));
        assertEquals(arn, registerPushEndpoint().getString("endpoint"));
    }

    @Test
    public void refusedSnsCallLeavesTheEndpointEmpty() throws Exception {
        // With the rotated access id the SNS call is refused, and the member's endpoint is left as
        // "".
        assertEquals("", registerPushEndpoint(false).getString("endpoint"));
    }
}
