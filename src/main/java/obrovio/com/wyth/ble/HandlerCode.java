package obrovio.com.wyth.ble;

/**
 * What a screen driving BleControllerAll offers it, and the message codes the controller sends to
 * the model's handler.
 */
public interface HandlerCode {
    int SCAN_FOUND = 10;       // the device named in the model was found
    int SCAN_NOT_FOUND = 20;   // the scan ended without it
    int CONNECTED = 30;        // services discovered, notifications on, firmware revision read
    int DISCONNECTED = 40;
    int RESPONSE_TIMEOUT = 60; // the connection was not made in time
    int WRITE_RESULT = 70;     // obj: Boolean, whether the last write succeeded

    /** Asks the user to turn Bluetooth on. */
    void bleEnnable();

    /** The answer to that request. */
    void EnableResult(int resultCode);
}
