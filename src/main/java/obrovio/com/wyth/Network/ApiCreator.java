/*
 * Turns an APIType into the AbsRequest subclass that reads that API's reply, and builds the
 * parameter map for the stick error report. createRequest pairs one request class with each API
 * constant, and several constants can share a class. makeBleStickErrReportReqParam takes the
 * member's keys from ParamRefs.profile and the phone's details from Build. It wraps them in a
 * ReqParam, whose query string leaves out null values.
 */
package obrovio.com.wyth.Network;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.BleConnErrReportRequest;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.Network.request.LoginRequest;
import obrovio.com.wyth.Network.request.LogoutRequest;
import obrovio.com.wyth.Network.request.MemProfileImageUpdateRequest;
import obrovio.com.wyth.Network.request.MemProfileRequest;
import obrovio.com.wyth.Network.request.MemProfileUpdateRequest;
import obrovio.com.wyth.Network.request.MemberAuthRequest;
import obrovio.com.wyth.Network.request.MemberAuthSmTownRequest;
import obrovio.com.wyth.Network.request.NickDuplCheckRequest;
import obrovio.com.wyth.Network.request.PushListRequest;
import obrovio.com.wyth.Network.request.SeatInfoBarcodeRequest;
import obrovio.com.wyth.Network.request.SeatInfoManualRequest;
import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.Network.request.SeatInfoUpdateRequest;
import obrovio.com.wyth.Network.request.StickRegistMovieRequest;
import obrovio.com.wyth.Network.request.SystemInfoRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;

/**
 * Builds the request that reads each API's reply. Every API is asked with GET, as the server
 * answers them all; the other request types of AbsRequest read no reply.
 */
public class ApiCreator {
    /** The stores a request's parameters are taken from. */
    public static class ParamRefs {
        /**
         * Held by the caller; makeBleStickErrReportReqParam reads only profile.
         */
        final SystemInfoDBHelper system;
        final ProfileDBHelper profile;

        public ParamRefs(SystemInfoDBHelper system, ProfileDBHelper profile) {
            this.system = system;
            this.profile = profile;
        }
    }

    /**
     * A plain switch maps each API to its request class. Any constant not listed throws, so a new
     * APIType needs a case here before it can be sent.
     */
    public static AbsRequest createRequest(APIType api, ReqParam param) {
        // The same GET type goes to every request built here.
        ReqParam.RequestType type = ReqParam.RequestType.GET;
        switch (api) {
            case SYSTEM_INFO:
                return new SystemInfoRequest(type, api, param);
            case MEMBER_LOGIN:
                return new LoginRequest(type, api, param);
            case MEMBER_LOGOUT:
            // Delete shares the logout request, so both read their reply the same way.
            case MEMBER_DELETE:
                return new LogoutRequest(type, api, param);
            case MEMBER_AUTH:
                return new MemberAuthRequest(type, api, param);
            case MEMBER_AUTH_SMTOWN:
                return new MemberAuthSmTownRequest(type, api, param);
            case MEMBER_DUPL_NICKNAME:
                return new NickDuplCheckRequest(type, api, param);
            case MEMBER_PROFILE_GET:
                return new MemProfileRequest(type, api, param);
            case MEMBER_PROFILE_UP_IMAGE:
                return new MemProfileImageUpdateRequest(type, api, param);
            case MEMBER_PROFILE_UPDATE:
                return new MemProfileUpdateRequest(type, api, param);
            case CONCERT_SCHEDULE:
                return new ConcertScheduleRequest(type, api, param);
            case SEAT_GET_RANGE:
                return new SeatInfoRangeRequest(type, api, param);
            case SEAT_GET_INFO_MANUAL:
                return new SeatInfoManualRequest(type, api, param);
            case SEAT_GET_INFO_BARCODE:
                return new SeatInfoBarcodeRequest(type, api, param);
            case SEAT_UPDATE_INFO:
                return new SeatInfoUpdateRequest(type, api, param);
            case MEMBER_PUSH_LIST:
                return new PushListRequest(type, api, param);
            case STICK_REG_MOVIE:
                return new StickRegistMovieRequest(type, api, param);
            case BLE_STICK_ERROR:
                return new BleConnErrReportRequest(type, api, param);
            // Reached by any APIType constant without its own case above.
            default:
                throw new IllegalArgumentException(api + " is a page, not a request");
        }
    }

    /** A stick that could not be used, with the phone and the stick as far as they are known. */
    public static ReqParam makeBleStickErrReportReqParam(ParamRefs refs, int code, String mac, String model, String firmware) {
        // A HashMap gives no fixed order, so the parameter order in the query can change between
        // runs.
        Map<String, String> params = new HashMap<>();
        params.put(AbsRequest.Key.DEVICE.get(), "android");
        params.put(AbsRequest.Key.AUTH_TYPE.get(), "smtown");
        // The auth key and id come from the stored profile, so the member must be logged in first
        // or these values may be missing.
        params.put(AbsRequest.Key.AUTH_KEY.get(), refs.profile.getAuth_key());
        params.put(AbsRequest.Key.ID.get(), refs.profile.getId());
        // For example, StickErrorCode.BLE_NOT_FOUND.code() is 1 and is sent as "1".
        params.put(AbsRequest.Key.STICK_ERR_STATUS.get(), String.valueOf(code));
        // The OS release, model and maker describe the phone the error happened on.
        params.put(AbsRequest.Key.DEVICE_OS_VERSION.get(), Build.VERSION.RELEASE);
        params.put(AbsRequest.Key.DEVICE_MODEL.get(), Build.MODEL);
        params.put(AbsRequest.Key.DEVICE_MANUFACTURER.get(), Build.MANUFACTURER);
        // A stick detail that is still unknown (null) is dropped by ReqParam.getGetParam instead
        // of being sent as an empty value.
        params.put(AbsRequest.Key.STICK_DEVICE_MAC_ADDRESS.get(), mac);
        params.put(AbsRequest.Key.STICK_DEVICE_MODEL.get(), model);
        params.put(AbsRequest.Key.STICK_DEVICE_FIRMWARE.get(), firmware);
        return new ReqParam(params);
    }
}
