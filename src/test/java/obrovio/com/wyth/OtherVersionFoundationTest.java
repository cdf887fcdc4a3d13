/*
 * Checks the app's foundation code against the in-process test backend with a member already
 * signed in: push-token registration through the GCM service, the request factory with its request
 * and parse steps, parameter encoding, hex parsing and the stick error report. Every test first
 * runs signedIn, which calls Drive.freshStart and Drive.member. Each test then checks two sides:
 * the app's own stores, through the profile, ticket and system helpers, and backend.data's JSON,
 * which shows whether a request reached the backend.
 */
package obrovio.com.wyth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Gcm.GcmRegisterService;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.params.StickErrorCode;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.LoginRequest;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.Network.request.LogoutRequest;
import obrovio.com.wyth.Network.request.PushListRequest;
import obrovio.com.wyth.Network.request.SeatInfoBarcodeRequest;
import obrovio.com.wyth.Network.request.SeatInfoManualRequest;
import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.common.Constants;
import start.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class OtherVersionFoundationTest {
    private Backend backend;
    private WythApplication app;

    /**
     * Runs before every test, so backend and app are set again for each one; app is Robolectric's
     * application cast to WythApplication, which exposes the database helpers the assertions read.
     */
    @Before
    public void signedIn() throws Exception {
        backend = Drive.freshStart();
        Drive.member(backend, "1");
        app = (WythApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushTokenReachesTheMemberThroughAnSnsEndpoint() throws Exception {
        JSONObject system = backend.data.getJSONObject("system");
        // The access id and key the backend publishes under system are copied into the static
        // Constants fields before requestGcmTocken, so they are in place when the registration
        // service runs.
        Constants.ACCESS_ID = system.getString("access_id");
        Constants.ACCESS_KEY = system.getString("access_key");
        app.requestGcmTocken();
        // Robolectric only records started services and does not run them, so the intent
        // requestGcmTocken started is taken from the shadow, and the service is built, created and
        // given one start command by hand.
        Robolectric.buildService(GcmRegisterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        JSONObject member = backend.data.getJSONArray("members").getJSONObject(0);
        // The endpoint reaches the member asynchronously, so the test polls for it before
        // comparing the stored token with regid and the endpoint ARN across the member, the SNS
        // endpoint list and the profile helper.
        Drive.until("the endpoint on the member", () -> member.has("endpoint"));
        String token = app.getProfileDBHelper().getGCMTocken(app);
        assertEquals(token, member.getString("regid"));
        assertEquals(backend.data.getJSONArray("sns_endpoints").getJSONObject(0).getString("arn"), member.getString("endpoint"));
        assertEquals(member.getString("endpoint"), app.getProfileDBHelper().getArn());
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a null value is stored as given, which
     * the encoding test relies on.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    @Test
    public void requestsCarryTheLoggedInMemberAndReadTheirAnswers() throws Exception {
        AbsRequest login = ApiCreator.createRequest(APIType.MEMBER_LOGIN, new ReqParam(params("device", "android",
                "id", app.getProfileDBHelper().getId(), "auth_key", app.getProfileDBHelper().getAuth_key())));
        assertTrue(login instanceof LoginRequest);
        // The && short-circuits, so parse runs only after request succeeds, and the nickname is
        // read only when both succeed.
        assertTrue(login.request() && login.parse());
        assertEquals("Starlight", ((LoginRequest) login).nickName);

        AbsRequest range = ApiCreator.createRequest(APIType.SEAT_GET_RANGE, new ReqParam(params("auth_key", "key1001", "concert_seq", "1011")));
        assertTrue(range.request() && range.parse());
        assertTrue(((SeatInfoRangeRequest) range).getFloorNames().contains("2F"));

        // An unknown auth key still gets an answer, so request succeeds, but parse rejects that
        // answer.
        AbsRequest stale = ApiCreator.createRequest(APIType.MEMBER_LOGIN, new ReqParam(params("id", "sm1001", "auth_key", "old key")));
        assertTrue(stale.request());
        assertFalse(stale.parse());
        // The factory picks the request class by API type: MEMBER_DELETE gives a LogoutRequest and
        // SEAT_GET_INFO_BARCODE a SeatInfoBarcodeRequest.
        assertTrue(ApiCreator.createRequest(APIType.MEMBER_DELETE, new ReqParam(params())) instanceof LogoutRequest);
        assertTrue(ApiCreator.createRequest(APIType.SEAT_GET_INFO_BARCODE, new ReqParam(params())) instanceof SeatInfoBarcodeRequest);

        // A successful answer without a push list is an empty list.
        PushListRequest pushes = new PushListRequest(ReqParam.RequestType.GET, APIType.MEMBER_LOGIN, new ReqParam(params("device", "android",
                "id", app.getProfileDBHelper().getId(), "auth_key", app.getProfileDBHelper().getAuth_key())));
        assertTrue(pushes.request() && pushes.parse());
        assertTrue(pushes.pushes.isEmpty());
        // The sample schedule has its sample concert.
        ConcertScheduleRequest sample = (ConcertScheduleRequest) ApiCreator.createRequest(APIType.CONCERT_SCHEDULE, new ReqParam(params()));
        // No request is sent here; createDummyObject alone fills the schedules read on the next
        // line.
        sample.createDummyObject();
        assertEquals("1", sample.getSchedules().get(0).getAvailableConcert().seq);
        // A seat answer without a seat code leaves no ticket.
        SeatInfoManualRequest seat = (SeatInfoManualRequest) ApiCreator.createRequest(APIType.SEAT_GET_INFO_MANUAL, new ReqParam(params()));
        // Only logSeq is set and no seat code is, so update stores nothing and hasConcertInf stays
        // false.
        seat.logSeq = "1";
        app.getTicketDBHelper().update(seat);
        assertFalse(app.getTicketDBHelper().hasConcertInf());
    }

    @Test
    public void paramsAreEncodedAndTheErrorReportNamesTheStick() {
        // The null-valued pair is left out entirely, and the value is form-encoded: each space
        // becomes + and & becomes %26.
        assertEquals("nickname=Star+%26+Moon", new ReqParam(params("nickname", "Star & Moon", "skipped", null)).getGetParam());
        // Seat values are hex after "0x"; the prefix alone is 0.
        assertEquals(42, StaticHelper.dec("0x2A"));
        assertEquals(0, StaticHelper.dec("0x"));
        // With a null MAC argument, the target_device_mac_address key is absent from the report;
        // auth_key comes from the signed-in member's stored parameters, and BLE_NOT_FOUND's code
        // shows as status=1.
        String report = ApiCreator.makeBleStickErrReportReqParam(app.getParamRefs(), StickErrorCode.BLE_NOT_FOUND.code(),
                null, "EXO_Official_Stick2", null).getGetParam();
        assertTrue(report, report.contains("status=1") && report.contains("target_device_model=EXO_Official_Stick2")
                && report.contains("auth_key=key1001") && !report.contains("target_device_mac_address"));
    }
}
