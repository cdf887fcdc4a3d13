// Device stand-in: light sticks under Robolectric's Bluetooth shadows. A stick appears in the
// adapter's running LE scans under its name, accepts the GATT connection with the services and
// characteristics its screen uses (Nordic UART 6e400001 for EXO_Official_Stick2 and the fan lights;
// 8ec91001 with 8ec91003 and 6e400003 for the others; Device Information with the firmware
// revision), records every value the app writes (EXO_Official_Stick2 answers its seat frame with
// 0x53 when the checksum holds, and the two empty writes after it with its name and revision), and
// plays the device side of a Nordic DFU update: it takes the firmware zip the app hands to
// DfuService, installs its version, reports progress and completion as the DFU service does, and
// reboots, dropping its connection.
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.robolectric.Shadows.shadowOf;

public class LightStick {
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID STICK = UUID.fromString("8ec91001-f315-4f60-9fb8-838830daea50");
    private static final UUID STICK_WRITE = UUID.fromString("8ec91003-f315-4f60-9fb8-838830daea50");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final Map<String, LightStick> byAddress = new HashMap<>();

    public final String name;
    public final BluetoothDevice device;
    /** Every value the app wrote to the stick, in order. */
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    public String firmwareRevision;
    /** False: the stick is seen in scans but never answers a connection. */
    public boolean answers = true;
    private BluetoothGatt gatt;
    /** Empty writes answered since the last seat frame; none is answered before one. */
    private int asked = 2;

    private LightStick(String name, String address, String firmwareRevision) {
        this.name = name;
        this.firmwareRevision = firmwareRevision;
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Turns Bluetooth on and puts a stick within reach of the phone. */
    public static LightStick appear(String name, String firmwareRevision) {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        String address = String.format("C0:FF:EE:00:00:%02X", byAddress.size() + 1);
        LightStick stick = new LightStick(name, address, firmwareRevision);
        byAddress.put(address, stick);
        stick.advertise(adapter.getBluetoothLeScanner(), new ScanResult(stick.device, null, -50, 0));
        return stick;
    }

    /** Like a powered stick, it is reported to every running scan every 100 ms. */
    private void advertise(final BluetoothLeScanner scanner, final ScanResult result) {
        final Handler air = new Handler(Looper.getMainLooper());
        air.post(new Runnable() {
            @Override
            public void run() {
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                air.postDelayed(this, 100);
            }
        });
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private boolean uart() {
        return name.equals("EXO_Official_Stick2") || name.equals("TVXQ!_OFL_V1") || name.equals("SHINee_OFL_V1");
    }

    /** Connections complete a moment later, as over the air. */
    private void connected(BluetoothGatt gatt) {
        if (!answers) return;
        this.gatt = gatt;
        BluetoothGattService main = new BluetoothGattService(uart() ? UART : STICK, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uart() ? UART_WRITE : STICK_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        main.addCharacteristic(write);
        main.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(FIRMWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(firmwareRevision);
        info.addCharacteristic(revision);
        shadowOf(gatt).addDiscoverableService(main);
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).allowCharacteristicNotification(write);
        shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback(), notify));
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    /** Passes the stack's callbacks on to the app, keeping what was written. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Recorder(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            written.add(value);
            app.onCharacteristicWrite(gatt, characteristic, status);
            byte[] reply = reply(value);
            if (reply == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                notify.setValue(reply);
                app.onCharacteristicChanged(gatt, notify);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    /** The seat frame's last byte is the low 8 bits of the sum from its length byte on. */
    private byte[] reply(byte[] value) {
        if (!name.equals("EXO_Official_Stick2")) return null;
        if (value.length == 19 && value[3] == 0x10) {
            int sum = 0;
            for (int i = 2; i < 18; i++) sum += value[i];
            asked = 0;
            return new byte[]{(byte) sum == value[18] ? (byte) 0x53 : (byte) 0x45, 0x10};
        }
        if (value.length > 0 || asked == 2) return null;
        return (asked++ == 0 ? name : firmwareRevision).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Plays the DFU service for the update the app started, if any: a zip whose manifest.json names
     * a version installs it and reports progress and completion; anything else reports an error.
     * Returns the stick that was updated, or null when no update was started.
     */
    public static LightStick serveFirmwareUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) return null;
        String address = service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
        LightStick stick = byAddress.get(address);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        String version = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("manifest.json")) {
                    ByteArrayOutputStream manifest = new ByteArrayOutputStream();
                    zip.transferTo(manifest);
                    version = new JSONObject(manifest.toString(StandardCharsets.UTF_8.name())).getString("version");
                }
            }
        } catch (Exception e) {
            version = null;
        }
        if (stick == null || version == null) {
            broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                    .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_INVALID)
                    .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER));
            return stick;
        }
        for (int percent = 0; percent <= 100; percent += 25) {
            broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                    .putExtra(DfuBaseService.EXTRA_DATA, percent).putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
                    .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
        }
        stick.firmwareRevision = version;
        if (stick.gatt != null) shadowOf(stick.gatt).notifyDisconnection(address);
        broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        return stick;
    }

    /** Sticks of an earlier test are gone. */
    public static void clear() {
        byAddress.clear();
    }
}
