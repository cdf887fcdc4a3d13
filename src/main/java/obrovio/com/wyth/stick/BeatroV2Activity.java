/*
 * Pairs this screen with a Bluetooth LE light stick whose name arrives as an intent extra, then
 * walks the user through checking and registering it. Pressing connect starts a scan, and
 * addScanResult stops it at the first device with that exact name and a strong enough signal, then
 * opens a GATT connection. Service discovery finds the write characteristic and starts setColor,
 * which writes five colour frames 500 ms apart. The write callback for the last frame triggers
 * setSeat. The yes/no and function buttons then move through registration to the concert schedule.
 * The chain shares mGatt, TX_Char, colorIdx and seatPending, and resetting mGatt to null stops any
 * pending step.
 */
package obrovio.com.wyth.stick;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.UUID;

import obrovio.com.wyth.ConcertScheduleActivity;
import obrovio.com.wyth.R;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;

public class BeatroV2Activity extends BaseActivity {

    private static final String TAG = BeatroV2Activity.class.getSimpleName();

    static final int PERMISSIONREQUESTCODE = 100;
    static final int REQUEST_CHECK_SETTINGS = 102;

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Set from the intent in onCreate; addScanResult accepts only devices whose advertised name
     * equals it exactly, so a null value rejects every device.
     */
    protected static String DEVICENAME;

    public BluetoothDevice device;
    public BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner mLEScanner;
    public boolean isConnected = false;
    public boolean isScaning = false;

    private BluetoothGatt mGatt;
    /**
     * Filled in by onServicesDiscovered; setColor and setSeat write through TX_Char, while RX_Char
     * is only stored.
     */
    private BluetoothGattCharacteristic RX_Char = null, TX_Char = null;


    private TextView text_bv3a_ment;
    private ImageView img_bv3a_stick;
    private Button btn_bv3a_func;
    private LinearLayout ll_bv3a_btn_area;


    /**
     * Used by scans on API 21 and above; results without a device or device name are dropped
     * before addScanResult sees them.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @SuppressLint("MissingPermission")
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d(TAG, "SDK 21 이상 결과값 : BLE// onScanResult");
            super.onScanResult(callbackType, result);
            if (result != null && result.getDevice() != null && result.getDevice().getName() != null) {
                addScanResult(result.getDevice(), result.getRssi());
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    /**
     * Scan callback for devices below API 21; exceptions from addScanResult are swallowed here so
     * the scan keeps delivering results.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @SuppressLint("MissingPermission")
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "SDK 21 미만 BLE// DEVICDE FOUNDANDMAPPED");
            if (device != null && device.getName() != null) {
                try {
                    addScanResult(device, rssi);
                } catch (Exception e) {
                }
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("minwoo", "BLE// BluetoothGattCallback   Status: " + status + ", newState : " + newState);
            // Only a completed connection leads on to service discovery; every state other than
            // connected or connecting clears isConnected.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                case BluetoothProfile.STATE_DISCONNECTING:
                default:
                    isConnected = false;
                    break;
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only the service matching SERVICE_UUID is used; each of its characteristics gets
            // local notification delivery turned on, and the RX and TX ones are kept by UUID.
            for (BluetoothGattService gattService : gatt.getServices()) {
                Log.d(TAG, "gatt service === " + gattService.getUuid());
                if (gattService.getUuid().equals(SERVICE_UUID)) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        Log.d(TAG, "gatt ServiceUUID char uuid === " + gattCharacteristic.getUuid());
                        mGatt.setCharacteristicNotification(gattCharacteristic, true);

                        if (gattCharacteristic.getUuid().equals(RX_CHAR_UUID)) {//Characteristic 읽기
                            RX_Char = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().equals(TX_CHAR_UUID)) {
                            TX_Char = gattCharacteristic;

                        }
                    }


                    // Runs once the whole characteristic list is scanned, so TX_Char is known
                    // before the first write; on the main looper, since setColor updates views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setColor();
                        }
                    });
                }
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(TAG, "=========  onDescriptorWrite   :  " + descriptor.getUuid());
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d(TAG, "=========  onCharacteristicWrite   :  " + characteristic.getUuid());
            // setColor raises seatPending just before its last colour write, so the seat frame is
            // sent only after that write is acknowledged, never alongside it; earlier colour
            // writes find the flag false and do nothing here.
            if (seatPending) {
                seatPending = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setSeat();
                    }
                });
            }
        }


        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.d(TAG, "=========  onCharacteristicChanged   :  " + characteristic.getUuid());

        }

        public void onCharacteristicRead(@NonNull BluetoothGatt gatt,
                                         @NonNull BluetoothGattCharacteristic characteristic,
                                         int status) {
            Log.d(TAG, "=========  onCharacteristicRead   :  " + characteristic.getUuid());
        }

    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beatrov2);
        setWindowCaptureStatus(getWindow());

        text_bv3a_ment = findViewById(R.id.text_bv3a_ment);
        img_bv3a_stick = findViewById(R.id.img_bv3a_stick);
        btn_bv3a_func = findViewById(R.id.btn_bv3a_func);
        ll_bv3a_btn_area = findViewById(R.id.ll_bv3a_btn_area);

        // Read before any scan can start, because addScanResult compares every scanned name
        // against this value.
        DEVICENAME = getIntent().getStringExtra(Constants.STICK_NAME);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (Build.VERSION.SDK_INT >= 18) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // This can be null while Bluetooth is off, which is why scanLeDeviceStart fetches it
            // again.
            mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

    }

    public void back_btn_click(View view) {
        finish();
    }

    /**
     * The button's tag drives a small state machine: connect starts a scan, regist_ticket sends
     * the seat info and relabels the button as confirm, and confirm opens the schedule screen.
     * setText and setTag are always changed together so the label and the next action stay in
     * step.
     */
    public void ble_fun_btn_click(View view) { // 연결하기 버튼과 좌석 등록 버튼

        Log.e(TAG, "ble scan start ===");

        if (view.getTag().toString().equals(getString(R.string.ble_connect_btn))) {
            scanLeDevice();
        } else if (view.getTag().toString().equals(getString(R.string.regist_ticket))) {
            httpRequest_set_seat_info(DEVICENAME);
            btn_bv3a_func.setText(getString(R.string.confirm));
            btn_bv3a_func.setTag(getString(R.string.confirm));

        } else if (view.getTag().toString().equals(getString(R.string.confirm))) {

            Intent intent = new Intent(this, ConcertScheduleActivity.class);
            // CLEAR_TOP returns to an existing schedule screen and removes the activities above
            // it, this one included, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Shown after setColor has run the colour sequence, so the user can say whether the stick
     * really lit. "yes" leads on to ticket registration. Any other tag returns to the first
     * connect step and drops the connection, so a new scan starts from scratch.
     */
    public void yes_no_btn_click(View view) { // 찾기 성공 화면에서 맞아요 틀려요 버튼

        btn_bv3a_func.setVisibility(View.VISIBLE);
        ll_bv3a_btn_area.setVisibility(View.GONE);

        if (view.getTag().toString().equals("yes")) {
            text_bv3a_ment.setText(getString(R.string.ready_help2));
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_02);

            btn_bv3a_func.setText(getString(R.string.regist_ticket));
            btn_bv3a_func.setTag(getString(R.string.regist_ticket));

        } else
        {
            text_bv3a_ment.setText(getString(R.string.ble_connect_step1_v2));
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_01);

            disConnectDevice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Stopping is a no-op when no scan is running, and disConnectDevice returns early when
        // there is no connection, so both calls are fine on any exit path.
        scanLeDeviceStop();
        disConnectDevice();
    }


    public void scanLeDevice() {

        // 이전 장치 정보 초기화
        device = null;
        // Clearing mGatt lets ConnectDevice open a fresh connection, and it makes any setColor or
        // setSeat still queued from an earlier run return at once. Resetting colorIdx restarts the
        // sequence at red.
        mGatt = null;
        colorIdx = 0;
        scanLeDeviceStart();
    }

    @SuppressLint("MissingPermission")
    private void scanLeDeviceStart() {

        if (android.os.Build.VERSION.SDK_INT < 21) {
            Log.d(TAG, "SDK 21 미만 : 스캔 시작");
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.d(TAG, "SDK 21 이상 : 스캔 시작");
            // The scanner exists only while Bluetooth is on, so it is taken at each scan; with
            // Bluetooth off the system is asked to turn it on.
            mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (mLEScanner == null) {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                return;
            }
            mLEScanner.startScan(mScanCallback);
        }
        // Not reached when the enable-Bluetooth screen was shown, so scanLeDeviceStop will not try
        // to stop a scan that never started.
        isScaning = true;
    }

    @SuppressLint("MissingPermission")
    public void scanLeDeviceStop() {
        // On API 21 and above the stop uses the scanner fetched by scanLeDeviceStart, so the guard
        // keeps it from running before any scan has started.
        if (!isScaning) return;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Log.d(TAG, "SDK 21 미만 : 스캔 정지");
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        } else {
            Log.d(TAG, "SDK 21 이상 : 스캔 정지");
            mLEScanner.stopScan(mScanCallback);
        }
        isScaning = false;
    }

    @SuppressLint("MissingPermission")
    public void ConnectDevice() {

        // Connects only when no GATT handle exists, so further matching scan results that arrive
        // before the scan has fully stopped cannot open a second connection. autoConnect is false,
        // so the connection is attempted directly.
        if (mGatt == null && Build.VERSION.SDK_INT >= 18) {
            mGatt = device.connectGatt(this, false, gattCallback);
        }
    }

    @SuppressLint("MissingPermission")
    public void disConnectDevice() {
        isConnected = false;
        // isConnected is cleared even when there is no connection, so the flag is left false in
        // every case.
        if (mGatt == null) return;
        mGatt.close();
        mGatt = null;
    }

    @SuppressLint("MissingPermission")
    private void addScanResult(BluetoothDevice scannedDevice, int rssi) {
        Log.d(TAG, "deviceName : " + scannedDevice.getName() + ", Addr : " + scannedDevice.getAddress() + ", UUIDS : " + scannedDevice.getUuids());

        // Both filters must pass: an exact name match and an RSSI of -70 or above. For example,
        // -70 is accepted and -71 is ignored, so a matching but distant stick keeps the scan
        // running.
        if (scannedDevice.getName().equals(DEVICENAME) == false) return;
        if (rssi < -70)
            return;
        device = scannedDevice;
        Log.d(TAG, "device connect");


        // 스캔 정지 후 연결
        scanLeDeviceStop();
        ConnectDevice();

    }

    /**
     * colorIdx counts colour steps from 0 to 4, and step 4 also ends the sequence. seatPending
     * hands over from setColor to the write callback, which clears it.
     */
    int colorIdx = 0;
    boolean seatPending = false;

    /**
     * Needs TX_Char and mGatt set by service discovery; it is first posted from
     * onServicesDiscovered and then re-posts itself on the main looper. Once the connection is
     * dropped (a new scan, or the screen closing) a pending step does nothing.
     */
    public void setColor() {
        if (mGatt == null) return;
        text_bv3a_ment.setText(getString(R.string.device_check));
        int color;

        // Steps 0 to 3 send red, green, blue and white, and step 4 falls to the else branch and
        // sends white again, so five frames go out in total.
        if (colorIdx == 0) {
            color = 0xff2600; //red
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_03_02_light_05);
        } else if (colorIdx == 1) {
            color = 0x00f900; //green
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_03_02_light_04);
        } else if (colorIdx == 2) {
            color = 0x0433ff; //blue
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_03_02_light_02);
        } else {
            color = 0xffffff; //white
            img_bv3a_stick.setImageResource(R.drawable.img_lightstick_03_02_light_01);
        }

        int red   = (color & 0xFF0000) >> 16;
        int green = (color & 0x00FF00) >> 8;
        int blue  = (color & 0x0000FF);

        // The last byte is 0x0B plus the three channel values, kept to its low 8 bits by the cast.
        // For red, 0x0B + 0xFF + 0x26 + 0x00 = 0x130, so 0x30 is sent.
        byte[] data = {0x01, 0x01, 0x0B, 0x00, 0x00,  // header, index, length
                (byte) red,
                (byte) green,
                (byte) blue,
                0, 0,
                (byte)(0x0B + red + green + blue)};
        // After the last colour the seat follows, once the stick has taken this write.
        seatPending = colorIdx >= 4;
        TX_Char.setValue(data);
        mGatt.writeCharacteristic(TX_Char); // Write characteristic

        // The step counter starts again at 0 with each scan.
        if (colorIdx < 4) {
            colorIdx++;
            // Each step reposts itself 500 ms later until step 4, so the stick shows each colour
            // for about half a second.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setColor();
                }
            }, 500);
        }
    }


    /**
     * Runs on the main looper after the final colour write is acknowledged. It swaps the function
     * button for the yes/no area so the user can confirm the lights.
     */
    public void setSeat() {
        if (mGatt == null) return;
        btn_bv3a_func.setVisibility(View.GONE);
        ll_bv3a_btn_area.setVisibility(View.VISIBLE);

        // Header, index, length 0x13 = 19 and command 0x10, the 14 seat values from the seat info
        // (X2 X1 x2e x1e Y2 Y1 Y2e Y1e Gx Gy Text_x Text_xe Text_y Concert_no), then the low 8 bits
        // of 0x23 plus their sum.
        byte[] data = new byte[19];
        data[0] = 0x01;
        data[1] = 0x01;
        data[2] = 0x13;
        data[3] = 0x10;
        int sum = 0x23;
        for (int i = 0; i < 14; i++) {
            data[4 + i] = (byte) Constants.seatData[i];
            // The sum is kept as an int and cast only when stored, so the check byte is the low 8
            // bits. If all 14 values were 0, data[18] would be 0x23. Each seat value is also cut
            // to its low byte when stored.
            sum += Constants.seatData[i];
        }
        data[18] = (byte) sum;

        Log.d(TAG, "setSeat: " + bytesToHex(data));
        TX_Char.setValue(data);
        mGatt.writeCharacteristic(TX_Char); // Write characteristic
    }


    /**
     * Prints each byte as two upper-case hex digits, so {0x0B, (byte) 0xFF} gives "0BFF". The mask
     * turns negative bytes into 0 to 255 before they are used as table indexes.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}, and 0x12345 gives
     * {0x23, 0x45}.
     */
    private byte[] IntToUnsignedShortByteArray(int value) {
        return new byte[]{(byte) ((value & 0xFF00) >> 8), (byte) ((value & 0xFF) >> 0)};
    }
}
