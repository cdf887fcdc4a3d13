/*
 * Connects to one light stick over Bluetooth LE and reports each step as a Message to the model's
 * handler. The calls must come in order. BleController sets the model, the adapter and the shared
 * instance. scanLeDevice finds a device, and ConnectDevice needs that device. The GATT callbacks
 * then find TXD and RXD, turn on RXD notifications, read the firmware revision, and report
 * CONNECTED. Timers on the main looper end a scan or a connect that runs too long, and
 * disConnectDevice cancels them.
 */
package obrovio.com.wyth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One light stick over Bluetooth LE, set up by BleController(model, owner): scans for the model's
 * device name, connects, turns on the notifications of the RXD characteristic, reads the firmware
 * revision, and writes to the TXD characteristic. Events go to the model's handler with the
 * HandlerCode codes. The instance set up last is shared through getInstance(), so the firmware
 * screen reaches the stick the ticket screen connected.
 */
public class BleControllerAll {
    private static final String TAG = BleControllerAll.class.getSimpleName();
    private static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Set by BleController, so getInstance is null until some screen has set up a controller.
     */
    private static BleControllerAll instance;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice device;
    public boolean isConnected;

    private BluetoothModel model;
    private HandlerCode owner;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic txd;
    private String firmwareRevision = "";
    private boolean scanning;
    private final Handler timer = new Handler(Looper.getMainLooper());

    public static BleControllerAll getInstance() {
        return instance;
    }

    /**
     * Must run before any other call, since the adapter, scanner and model are all null until it
     * does.
     */
    public void BleController(BluetoothModel model, HandlerCode owner) {
        this.model = model;
        this.owner = owner;
        BluetoothManager manager = (BluetoothManager) model.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        setLEScanner();
        instance = this;
    }

    public void setLEScanner() {
        scanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    /** Found: 10 once the stick is seen; 20 when the scan period ends without it. */
    public void scanLeDevice() {
        // With Bluetooth off, there is no LE scanner, so the owner is told and no scan starts.
        if (!bluetoothAdapter.isEnabled() || scanner == null) {
            owner.bleEnnable();
            return;
        }
        // Clearing the old device means ConnectDevice only uses a stick found by this scan.
        device = null;
        scanning = true;
        // If the stick is not seen within the scan period, scanEnd stops the scan and reports not
        // found.
        timer.postDelayed(scanEnd, model.getSCAN_PERIOD());
        scanner.startScan(scanCallback);
    }

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            send(HandlerCode.SCAN_NOT_FOUND, null);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice found = result.getDevice();
            // The scanning check ignores results that still arrive after the scan has stopped, so
            // SCAN_FOUND is sent once. The model's name is on the left, so a device with no name
            // does not throw.
            if (scanning && model.getDEVICENAME().equals(found.getName())) {
                // Cancelling scanEnd stops a later "not found" from following "found".
                timer.removeCallbacks(scanEnd);
                stopScan();
                device = found;
                send(HandlerCode.SCAN_FOUND, null);
            }
        }
    };

    private void stopScan() {
        // Only a running scan is stopped, so calling this twice is harmless.
        if (scanning && scanner != null) scanner.stopScan(scanCallback);
        scanning = false;
    }

    /** 30 once the stick is ready; 60 when that takes longer than the model's timeout. */
    public void ConnectDevice() {
        firmwareRevision = "";
        // Needs the device found by scanLeDevice; autoConnect is false, so this is a direct
        // connect attempt.
        gatt = device.connectGatt(model.getContext(), false, gattCallback);
        // The timeout is cancelled only by ready(). Any stall before then (no service, no read
        // reply) ends in disconnect and RESPONSE_TIMEOUT.
        timer.postDelayed(connectTimeout, model.getSCAN_TIMEOUT());
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            disConnectDevice();
            send(HandlerCode.RESPONSE_TIMEOUT, null);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before any characteristic can be used.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                send(HandlerCode.DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(UUID.fromString(model.getServiceUUID()));
            // Without the stick's service, ready() is never called, so the connect timeout ends
            // the attempt.
            if (service == null) {
                Log.d(TAG, "service not found: " + model.getServiceUUID());
                return;
            }
            txd = service.getCharacteristic(UUID.fromString(model.getTXDUUID()));
            BluetoothGattCharacteristic rxd = service.getCharacteristic(UUID.fromString(model.getRXDUUID()));
            // Notifications need both the local switch and a write of ENABLE_NOTIFICATION_VALUE to
            // the RXD descriptor.
            if (rxd != null) {
                g.setCharacteristicNotification(rxd, true);
                BluetoothGattDescriptor cccd = rxd.getDescriptor(UUID.fromString(model.getRXDESCRIPTERUUID()));
                if (cccd != null) {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(cccd);
                }
            }
            BluetoothGattService info = g.getService(DEVICE_INFORMATION_SERVICE);
            BluetoothGattCharacteristic revision = info == null ? null : info.getCharacteristic(FIRMWARE_REVISION);
            // If the stick has no revision characteristic, or the read cannot be issued (returns
            // false), the stick is declared ready with an empty revision. Otherwise
            // onCharacteristicRead calls ready.
            if (revision == null || !g.readCharacteristic(revision)) {
                ready();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (FIRMWARE_REVISION.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                // The revision bytes are read as ASCII, with surrounding spaces and padding
                // trimmed.
                firmwareRevision = new String(characteristic.getValue(), StandardCharsets.US_ASCII).trim();
            }
            // Any read ends the connect, even one without a value.
            ready();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The Boolean result tells whether the stick took the last write.
            // WRITE_TYPE_NO_RESPONSE writes may not produce this event.
            send(HandlerCode.WRITE_RESULT, status == BluetoothGatt.GATT_SUCCESS);
        }
    };

    private void ready() {
        // Cancelling the timeout keeps it from disconnecting a stick that is already ready.
        timer.removeCallbacks(connectTimeout);
        isConnected = true;
        send(HandlerCode.CONNECTED, null);
    }

    public void disConnectDevice() {
        timer.removeCallbacks(scanEnd);
        timer.removeCallbacks(connectTimeout);
        stopScan();
        if (gatt != null) {
            // Close releases the connection after disconnect. Setting gatt to null makes write()
            // refuse later data.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        isConnected = false;
    }

    public void writeData(byte[] data) {
        write(data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /** The colour packets of the check, written without waiting for an answer. */
    public void writeDataStrobe(byte[] data) {
        write(data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private void write(byte[] data, int writeType) {
        // Data written before the connect or after a disconnect is dropped, and only logged.
        if (gatt == null || txd == null) {
            Log.d(TAG, "not connected, nothing written");
            return;
        }
        txd.setWriteType(writeType);
        txd.setValue(data);
        // The boolean from writeCharacteristic is not checked; a write the stack refuses is not
        // reported.
        gatt.writeCharacteristic(txd);
    }

    public byte[] sendMappingBlock0(int[] block) {
        return mappingFrame(0, block);
    }

    public byte[] sendMappingBlock1(int[] block) {
        return mappingFrame(1, block);
    }

    /** Start marker, block number, the block's values a byte each, end marker. */
    private byte[] mappingFrame(int blockNo, int[] block) {
        // For example, a block of 4 values gives 7 bytes: start at 0, block number at 1, values at
        // 2 to 5, end at 6.
        byte[] frame = new byte[block.length + 3];
        // The model's markers are hex text. An unparsable marker throws NumberFormatException.
        frame[0] = (byte) Integer.parseInt(model.getStartStr(), 16);
        frame[1] = (byte) blockNo;
        // The cast keeps the low 8 bits, so 300 is sent as 44.
        for (int i = 0; i < block.length; i++) frame[i + 2] = (byte) block[i];
        frame[frame.length - 1] = (byte) Integer.parseInt(model.getEndStr(), 16);
        return frame;
    }

    private void send(int what, Object obj) {
        // The GATT callbacks run off the main thread, so events are passed through the model's
        // handler. obj is null except for WRITE_RESULT's Boolean.
        Handler handler = model.getHandler();
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
