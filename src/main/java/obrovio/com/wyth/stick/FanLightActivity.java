/*
 * Drives one light stick over Bluetooth LE. onCreate fills a BluetoothModel with the stick name
 * from the extras, the frame markers, the UUIDs and the scan times, and hands it to
 * BleControllerAll. The connect button starts a scan; bleHandler then gets SCAN_FOUND and
 * connects, and on CONNECTED frames Constants.seatData_fanlight and writes it in 20-byte pieces,
 * one more per WRITE_RESULT. After the last piece the screen asks yes or no while colorCheck
 * cycles colours on the stick every 500 ms. The button's tag picks the next step, and
 * isColorChange is the shared switch that stops the colour loop.
 */
package obrovio.com.wyth.stick;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrovio.com.wyth.ConcertScheduleActivity;
import obrovio.com.wyth.R;
import obrovio.com.wyth.ble.BleControllerAll;
import obrovio.com.wyth.ble.BluetoothModel;
import obrovio.com.wyth.ble.HandlerCode;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;

/**
 * Fan light sticks (TVXQ!_OFL_V1, SHINee_OFL_V1): connects to the stick named in the extras, writes
 * the 54 seat values of Constants.seatData_fanlight, lets the user check the colours, and
 * registers the ticket.
 */
public class FanLightActivity extends BaseActivity implements HandlerCode {
    private static final String TAG = FanLightActivity.class.getSimpleName();
    /**
     * onActivityResult matches this code to pass the user's answer on to EnableResult.
     */
    public final int REQUEST_ENABLE_BT = 100;
    /**
     * No seat write carries more than this many bytes; each colour packet is also 20 bytes long.
     */
    private static final int CHUNK = 20;
    private static final int[] COLORS = {0xFF2600, 0x00F900, 0x0433FF, 0xFFFFFF};

    private TextView text_bv3a_ment;
    private Button btn_bv3a_func;
    private LinearLayout ll_bv3a_btn_area;
    private BleControllerAll bleController;
    private String stickName = "";
    /**
     * Not null only while the seat is being written; sent counts the bytes of it already handed to
     * writeData.
     */
    private byte[] seatFrame;
    private int sent;
    /**
     * Goes up by one for each colour packet; taken modulo COLORS.length it picks the next colour
     * in the cycle.
     */
    private int colorIdx;
    /**
     * colorCheck runs only while this is true; ready, yes_no_btn_click and onDestroy clear it to
     * stop the loop.
     */
    private boolean isColorChange;
    /**
     * Created with the activity on the main thread, so colorCheck runs there.
     */
    private final Handler colorHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanlight);
        setWindowCaptureStatus(getWindow());
        text_bv3a_ment = findViewById(R.id.text_bv3a_ment);
        btn_bv3a_func = findViewById(R.id.btn_bv3a_func);
        ll_bv3a_btn_area = findViewById(R.id.ll_bv3a_btn_area);
        stickName = getIntent().getStringExtra(Constants.STICK_NAME);
        ((TextView) findViewById(R.id.text_bv3a_stick_name)).setText(stickName);
        ((ImageView) findViewById(R.id.img_bv3a_stick)).setImageResource(R.drawable.tvxq_1);

        BluetoothModel bluetoothModel = new BluetoothModel();
        bluetoothModel.setActivity(this);
        bluetoothModel.setContext(getApplicationContext());
        bluetoothModel.setDEVICENAME(stickName);
        // These marker strings match the 0xFD and 0x7E bytes startSeatMapping puts around the seat
        // data; changing one means changing the other.
        bluetoothModel.setStartStr("FD");
        bluetoothModel.setEndStr("7E");
        bluetoothModel.setHandler(bleHandler);
        bluetoothModel.setSCAN_PERIOD(3000);
        bluetoothModel.setSCAN_TIMEOUT(10000);
        bluetoothModel.setServiceUUID("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        bluetoothModel.setTXDUUID("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        bluetoothModel.setRXDUUID("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        bluetoothModel.setRXDESCRIPTERUUID("00002902-0000-1000-8000-00805f9b34fb");
        bleController = new BleControllerAll();
        // The screen itself goes in as the HandlerCode, which offers bleEnnable and EnableResult
        // to the controller.
        bleController.BleController(bluetoothModel, this);
        ready();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the disconnect so a colorCheck already posted returns without writing.
        isColorChange = false;
        bleController.disConnectDevice();
    }

    public void back_btn_click(View v) {
        finish();
    }

    private void ready() {
        isColorChange = false;
        ll_bv3a_btn_area.setVisibility(View.GONE);
        btn_bv3a_func.setVisibility(View.VISIBLE);
        setButton(R.string.ble_connect_btn);
        text_bv3a_ment.setText(R.string.ready_help2);
    }

    private void setButton(int textId) {
        btn_bv3a_func.setText(textId);
        // The tag holds the text in the current language; ble_fun_btn_click compares it against
        // getString of the same ids to tell the three steps apart.
        btn_bv3a_func.setTag(getString(textId));
    }

    public void ble_fun_btn_click(View view) {
        String tag = view.getTag().toString();
        if (tag.equals(getString(R.string.ble_connect_btn))) {
            text_bv3a_ment.setText(R.string.device_scaning);
            bleController.scanLeDevice();
        } else if (tag.equals(getString(R.string.regist_ticket))) {
            // The status text and the confirm button change right after the request is sent,
            // before any answer, and the stick is disconnected at once.
            httpRequest_set_seat_info(stickName);
            bleController.disConnectDevice();
            text_bv3a_ment.setText(R.string.bleconnected1);
            setButton(R.string.confirm);
        } else if (tag.equals(getString(R.string.confirm))) {
            Intent intent = new Intent(this, ConcertScheduleActivity.class);
            // With CLEAR_TOP, if the schedule screen is already in the back stack the screens
            // above it are closed instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void yes_no_btn_click(View v) {
        // Cleared on either answer; the pending colorCheck sees it and stops posting itself.
        isColorChange = false;
        if (v.getTag().toString().equals("yes")) {
            ll_bv3a_btn_area.setVisibility(View.GONE);
            btn_bv3a_func.setVisibility(View.VISIBLE);
            setButton(R.string.regist_ticket);
        } else {
            // On "no" the connection is dropped and the screen goes back to the connect step, so
            // the next tap scans again.
            bleController.disConnectDevice();
            ready();
        }
    }

    /** The seat values framed with the start and end markers, written 20 bytes at a time. */
    private void startSeatMapping() {
        int[] data = Constants.seatData_fanlight;
        // Two bytes more than the data for the markers: 54 values give a 56-byte frame, with the
        // values at indexes 1 to 54.
        seatFrame = new byte[data.length + 2];
        seatFrame[0] = (byte) 0xFD;
        for (int i = 0; i < data.length; i++) seatFrame[i + 1] = (byte) data[i];
        seatFrame[seatFrame.length - 1] = (byte) 0x7E;
        sent = 0;
        writeNextChunk();
    }

    private void writeNextChunk() {
        // With a 56-byte frame the three calls send bytes 0–19, 20–39 and 40–55, the last one 16
        // bytes long, leaving sent at 56.
        int end = Math.min(sent + CHUNK, seatFrame.length);
        byte[] chunk = new byte[end - sent];
        System.arraycopy(seatFrame, sent, chunk, 0, chunk.length);
        // sent moves forward before the write, so the WRITE_RESULT that follows already sees how
        // much is left.
        sent = end;
        bleController.writeData(chunk);
    }

    private final Runnable colorCheck = new Runnable() {
        @Override
        public void run() {
            // Once isColorChange is false this run ends without posting itself again, which ends
            // the loop.
            if (!isColorChange) return;
            // colorIdx 0, 1, 2, 3, 4 picks entries 0, 1, 2, 3, 0, so the four colours repeat in
            // order.
            int color = COLORS[colorIdx++ % COLORS.length];
            byte[] packet = new byte[20];
            packet[0] = 0x01;
            packet[1] = 0x0f;
            // For 0xFF2600, bytes 3 to 5 become 0xFF, 0x26 and 0x00: the cast keeps only the low 8
            // bits of each shift. Byte 2 and bytes 6 to 19 stay 0.
            packet[3] = (byte) (color >> 16);
            packet[4] = (byte) (color >> 8);
            packet[5] = (byte) color;
            bleController.writeDataStrobe(packet);
            // One colour each 500 ms for as long as the check lasts.
            colorHandler.postDelayed(this, 500);
        }
    };

    /**
     * Created while the activity is built on the main thread, so its messages run there and may
     * touch the views; DISCONNECTED and any other code are ignored.
     */
    Handler bleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_FOUND:
                    bleController.ConnectDevice();
                    break;
                case SCAN_NOT_FOUND:
                    Toast.makeText(getApplicationContext(), R.string.device_ble_not_find, Toast.LENGTH_SHORT).show();
                    ready();
                    break;
                case RESPONSE_TIMEOUT:
                    Toast.makeText(getApplicationContext(), R.string.device_timeout_1, Toast.LENGTH_SHORT).show();
                    ready();
                    break;
                case CONNECTED:
                    text_bv3a_ment.setText(R.string.device_ble_connected);
                    startSeatMapping();
                    break;
                case WRITE_RESULT:
                    // Every WRITE_RESULT sends the next piece whatever its obj holds; once sent
                    // reaches the frame length the else branch ends the mapping.
                    if (seatFrame != null && sent < seatFrame.length) {
                        writeNextChunk();
                    } else if (seatFrame != null) {
                        // The seat is on the stick: the colour check runs until yes or no.
                        seatFrame = null;
                        // After seatFrame is set to null, later WRITE_RESULTs pass both branches
                        // and change nothing.
                        btn_bv3a_func.setVisibility(View.GONE);
                        ll_bv3a_btn_area.setVisibility(View.VISIBLE);
                        text_bv3a_ment.setText(R.string.device_check);
                        isColorChange = true;
                        colorHandler.post(colorCheck);
                    }
                    break;
            }
        }
    };

    @Override
    public void bleEnnable() {
        // The answer comes back through onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    @Override
    public void EnableResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            // Once Bluetooth is on, setLEScanner is called before the scan starts; on refusal only
            // the toast is shown.
            bleController.setLEScanner();
            bleController.scanLeDevice();
        } else {
            Toast.makeText(this, R.string.device_ble_not_enable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) EnableResult(resultCode);
    }
}
