package obrovio.com.wyth.Network.params;

/**
 * Why a stick could not be used, sent as the error report's "status".
 */
public enum StickErrorCode {
    BLE_NOT_FOUND(1);

    private final int code;

    StickErrorCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
