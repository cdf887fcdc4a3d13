/*
 * Holds the settings BleControllerAll needs to reach one stick: the screen and context, the device
 * name, the frame marker strings, the handler that receives HandlerCode messages, the scan times,
 * and the service and characteristic UUID strings. A screen fills it through the setters before
 * handing it to BleControllerAll.BleController, as FanLightActivity does in onCreate. There is no
 * constructor and no checking, so every String and Handler field stays null and both times stay 0
 * until the caller sets them.
 */
package obrovio.com.wyth.ble;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What BleControllerAll needs to reach one stick: its name, its service and characteristics, the
 * frame markers, the handler that gets the events, and the scan times in milliseconds.
 */
public class BluetoothModel {
    private Activity activity;
    private Context context;
    private String DEVICENAME;
    /**
     * Hex text of the first and last frame byte; FanLightActivity sets "FD" and "7E", the same
     * values it writes as bytes 0xFD and 0x7E around its seat data.
     */
    private String startStr;
    private String endStr;
    private Handler handler;
    /**
     * FanLightActivity sets 3000 here and 10000 for SCAN_TIMEOUT.
     */
    private long SCAN_PERIOD;
    private long SCAN_TIMEOUT;
    /**
     * UUID strings are kept as text here, not parsed into UUID objects.
     */
    private String serviceUUID;
    private String TXDUUID;
    private String TXDESCRIPTERUUID;
    private String RXDUUID;
    private String RXDESCRIPTERUUID;

    public void setActivity(Activity activity) { this.activity = activity; }
    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getDEVICENAME() { return DEVICENAME; }
    public void setDEVICENAME(String DEVICENAME) { this.DEVICENAME = DEVICENAME; }
    public String getStartStr() { return startStr; }
    public void setStartStr(String startStr) { this.startStr = startStr; }
    public String getEndStr() { return endStr; }
    public void setEndStr(String endStr) { this.endStr = endStr; }
    public Handler getHandler() { return handler; }
    public void setHandler(Handler handler) { this.handler = handler; }
    public long getSCAN_PERIOD() { return SCAN_PERIOD; }
    public void setSCAN_PERIOD(long SCAN_PERIOD) { this.SCAN_PERIOD = SCAN_PERIOD; }
    public long getSCAN_TIMEOUT() { return SCAN_TIMEOUT; }
    public void setSCAN_TIMEOUT(long SCAN_TIMEOUT) { this.SCAN_TIMEOUT = SCAN_TIMEOUT; }
    public String getServiceUUID() { return serviceUUID; }
    public void setServiceUUID(String serviceUUID) { this.serviceUUID = serviceUUID; }
    public String getTXDUUID() { return TXDUUID; }
    public void setTXDUUID(String TXDUUID) { this.TXDUUID = TXDUUID; }
    public void setTXDESCRIPTERUUID(String TXDESCRIPTERUUID) { this.TXDESCRIPTERUUID = TXDESCRIPTERUUID; }
    public String getRXDUUID() { return RXDUUID; }
    public void setRXDUUID(String RXDUUID) { this.RXDUUID = RXDUUID; }
    public String getRXDESCRIPTERUUID() { return RXDESCRIPTERUUID; }
    public void setRXDESCRIPTERUUID(String RXDESCRIPTERUUID) { this.RXDESCRIPTERUUID = RXDESCRIPTERUUID; }
}
