/*
 * Drives one BLE device over a single GATT service: commands are written to its RX characteristic
 * and replies arriving on its TX characteristic are republished on the default EventBus.
 * Connection callbacks from BaseBleClient feed the flow: when services are discovered, the
 * matching service's two characteristics are cached, TX notifications are enabled and
 * StickConnected is posted. Each command method builds a byte frame, writes it through
 * mBluetoothGatt and records the command in lastCommand. Every StickRxData event carries that
 * field, so replies are tagged with the most recently sent command. A disconnect posts
 * StickDisconnected.
 */
package obrovio.com.wyth.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import obrovio.com.wyth.Pref.TicketDBHelper;

public class BleStick extends BaseBleClient {
    private static final String TAG = "BleStick";

    /**
     * onServicesDiscovered looks for this service UUID, and the two characteristic UUIDs below are
     * looked up inside that service only.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Both stay null until the delayed task in onServicesDiscovered runs, so setColor, setSeat,
     * getDeviceName and getDeviceVersion must not be called before StickConnected has been posted.
     */
    private BluetoothGattCharacteristic mRxChar;
    private BluetoothGattCharacteristic mTxChar;

    public BleStick(Context context) {
        super(context);
    }

    @Override protected void onConnecting(BluetoothDevice device) {
    }

    @Override protected void onConnected(BluetoothDevice device) {
    }

    @Override protected void onDisconnecting() {
    }

    @Override protected void onDisconnected(BluetoothDevice device) {
        EventBus.getDefault().post(new BleEvents.StickDisconnected());
    }

    @Override protected void onServicesDiscovered(List<BluetoothGattService> services) {
        for (final BluetoothGattService service : services) {
            UUID serviceUuid = service.getUuid();
            // Each service whose UUID matches schedules its own task. The task runs 100 ms later
            // on mHandler's thread, which then does the characteristic lookup, the notification
            // subscription and the StickConnected event. getCharacteristic returns null if the
            // service lacks that UUID.
            if (RX_SERVICE_UUID.equals(serviceUuid)) {
                // Subscribe to TX notifications after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        mRxChar = service.getCharacteristic(RX_CHAR_UUID);
                        mTxChar = service.getCharacteristic(TX_CHAR_UUID);
                        Log.d(TAG, "Enable TX notifications");
                        enableNotification(mBluetoothGatt, mTxChar);
                        EventBus.getDefault().post(new BleEvents.StickConnected());
                    }
                }, 100);
            }
        }
    }

    @Override protected void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override protected void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        // A successful read of TX produces the same StickRxData event as a notification, so
        // subscribers do not need to know which route delivered the bytes.
        if (status == BluetoothGatt.GATT_SUCCESS && TX_CHAR_UUID.equals(characteristic.getUuid())) {
            EventBus.getDefault().post(new BleEvents.StickRxData(lastCommand,characteristic.getValue()));
        }
    }

    @Override protected void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
    }

    /**
     * Set after each command frame is written and never reset, so any TX data that arrives later
     * is tagged with this value, even if it was not a reply to that command.
     */
    public BleEvents.Command lastCommand = BleEvents.Command.CMD_NONE;

    @Override protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            EventBus.getDefault().post(new BleEvents.StickRxData(lastCommand,characteristic.getValue()));
        }
    }

    @Override protected void onReadRemoteRssi(int rssi, int status) {
    }

    /**
     * Unlike the command methods below, this raw write leaves lastCommand unchanged.
     */
    public void writeRxCharacteristic(byte[] value) {
        writeCharacteristic(mBluetoothGatt, mRxChar, value);
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte is masked to 0 to 255 before being split into high and low nibbles, so negative
     * bytes print correctly. For example, {0x0A, (byte) 0xFF} gives "0AFF" and an empty array
     * gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void setColor(int r, int g, int b) {
        // Each colour value keeps only its low 8 bits, so 300 is sent as 44. The last byte is the
        // sum of bytes 2 to 9 (0x0b, 0, 0, r, g, b, 0, 0) truncated to a byte. For r=255, g=0, b=0
        // that is 266, which is sent as 0x0A.
        byte[] set = {0x01, 0x01, 0x0b, 0x00, 0x00,
                (byte) r, (byte) g, (byte) b,
                0x00, 0x00, (byte) (r + 0x0b + g + b)};
        mRxChar.setValue(set);
        mBluetoothGatt.writeCharacteristic(mRxChar);
        lastCommand = BleEvents.Command.CMD_LED_COLOR;
    }

    public void setSeat(TicketDBHelper db ) {
        // The trailing byte is the truncated sum of every byte from index 2 up to the one before
        // it. The constant 0x23 is the first two of those, 0x13 + 0x10, and the database getter
        // values that follow are each sent as their low 8 bits.
        byte[] set = {0x01, 0x01, 0x13,0x10,
                (byte) db.getX2(), (byte) db.getX1(),
                (byte) db.getX2e(), (byte) db.getX1e(),
                (byte) db.getY2(), (byte) db.getY1(),
                (byte) db.getY2e(), (byte) db.getY1e(),
                (byte) db.getGx(), (byte) db.getGy(),
                (byte) db.getText_x(), (byte) db.getText_xe(),
                (byte) db.getText_y(),
                (byte) db.getConcert_no(),
                (byte) (db.getX2() + 0x23 +
                        db.getX1() + db.getX2e() + db.getX1e() + db.getY2()
                        + db.getY1() +db.getY2e() + db.getY1e() + db.getGx()
                        + db.getGy() + db.getText_x() + db.getText_xe() + db.getText_y()
                        + db.getConcert_no())
        };
        Log.d(TAG, "setSeat: "+bytesToHex(set));
        mRxChar.setValue(set);
        mBluetoothGatt.writeCharacteristic(mRxChar);
        lastCommand = BleEvents.Command.CMD_SEAT_INFO;
    }

    public void getDeviceName() {
        // The frame is empty, so only lastCommand distinguishes this request from getDeviceVersion
        // when the reply is tagged.
        byte[] set = {};
        mRxChar.setValue(set);
        mBluetoothGatt.writeCharacteristic(mRxChar);
        lastCommand = BleEvents.Command.CMD_DEVICE_NAME;
    }
    public void getDeviceVersion() {
        byte[] set = {};
        mRxChar.setValue(set);
        mBluetoothGatt.writeCharacteristic(mRxChar);
        lastCommand = BleEvents.Command.CMD_DEVICE_VERSION;
    }

}
