/*
 * Lists the server endpoints the app calls, each bound to its path. AbsRequest.getApiURL appends
 * getURL() to the base server address to form the full request URL.
 */
package obrovio.com.wyth.Network.request;

public enum APIType {
    SYSTEM_INFO("/service/system")
    , MEMBER_LOGIN("/member/login")
    , MEMBER_LOGOUT("/member/logout")
    , MEMBER_DELETE("/member/delete")
    , MEMBER_AUTH("/member/auth")
    , MEMBER_AUTH_SMTOWN("/login/auth-smtown")
    , MEMBER_DUPL_NICKNAME("/member/duplicate-nickname")
    , MEMBER_PROFILE_GET("/member/profile")
    , MEMBER_PROFILE_UP_IMAGE("/member/upload-profile")
    , MEMBER_PROFILE_UPDATE("/member/update")
    , CONCERT_SCHEDULE("/schedule/list")
    , SEAT_GET_RANGE("/seat/get-range")
    , SEAT_GET_INFO_MANUAL("/seat/get-info-by-manual")
    , SEAT_GET_INFO_BARCODE("/seat/get-info-by-barcode")
    , SEAT_UPDATE_INFO("/seat/update-match")
    , MEMBER_PUSH_LIST("/member/push-list")
    , STICK_REG_MOVIE("/service/left-banner")
    , SMTOWN_LOGIN_URL("/login/login-smtown")
    , BLE_STICK_ERROR("/service/stick_error_log");


    String url;

    APIType(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * Gives the bare path, so joining a constant into a string or logging it yields the path
     * rather than the constant's name.
     */
    @Override
    public String toString() {
        return url;
    }
}
