/*
 * Lists the login providers, each paired with a fixed numeric code from 0 to 3 and a lowercase
 * text key.
 */
package obrovio.com.wyth.Network.request;

public enum AuthType {
    KAKAO(0, "kakao"),
    FACEBOOK(1, "facebook"),
    SM_TOWN(2, "smtown"),
    WYTH(3, "wyth");

    int code;
    String key;

    AuthType(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public String key() {
        return key;
    }

    public int code() {
        return code;
    }
}
