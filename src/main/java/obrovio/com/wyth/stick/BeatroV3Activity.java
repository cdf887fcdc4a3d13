/*
 * Walks the user through pairing a Bluetooth LE light stick whose model name comes in the intent,
 * then checking its colour and registering it. onCreate requests permissions and checks location
 * settings, then builds one BleControllerAll for that model. From there every button press and
 * every controller message sets a ToolConnectStatus through transferToStatus and, where the screen
 * should change, calls render to redraw the text, images and buttons. After connecting, the model
 * decides whether the firmware revision is checked first, which can open the update screen, or
 * whether seat mapping and the colour cycle start at once. The tag that render puts on the
 * function button is what ble_fun_btn_click reads to pick the next step, so the two must stay in
 * step.
 */
package obrovio.com.wyth.stick;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.ConcertScheduleActivity;
import obrovio.com.wyth.R;
import obrovio.com.wyth.ble.BleControllerAll;
import obrovio.com.wyth.ble.BluetoothModel;
import obrovio.com.wyth.ble.HandlerCode;
import obrovio.com.wyth.ble.beatroFirmUpdateActivity;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.Util;
import obrovio.com.wyth.http.HttpTaskManager;

/**
 * Implements HandlerCode for the controller's message codes used in bleHandler, and
 * HttpTaskManager.OnTaskResult for the firmware lookup answer handled in onTaskResult.
 */
public class BeatroV3Activity extends BaseActivity implements HandlerCode, HttpTaskManager.OnTaskResult {

    private static final String TAG = BeatroV3Activity.class.getSimpleName();

    private TextView text_bv3a_ment;
    private ImageView img_bv3a_stick, img_bv3a_stick_sub;
    private TextView text_bv3a_stick_name;
    private Button btn_bv3a_func;
    /**
     * Created once in initializeBle and kept until onDestroy disconnects it; most methods
     * dereference it without a null check, so initializeBle must run first.
     */
    BleControllerAll bleController;
    /**
     * Compared with 3 on each RESPONSE_TIMEOUT, and reset to 0 only when the final timeout popup
     * is shown.
     */
    int tryCount;
    /**
     * Holds the last dialog from showProgressDialgo; every message reaching bleHandler dismisses
     * it first.
     */
    ProgressDialog progressDialog;
    boolean isConnect;
    /**
     * Set in onDestroy so that bleHandler drops any message the controller delivers after the
     * screen is gone.
     */
    boolean isDestroy;
    private LinearLayout ll_bv3a_btn_area;

    final int POSITIVE = 0;
    final int NEGATIVE = -1;
    public final int REQUEST_ENABLE_BT = 100;
    public final int REQUEST_FIRMWAREUPDATE = 101;
    /**
     * Compared with the resultCode of the enable-Bluetooth request; -1 is the value of
     * Activity.RESULT_OK.
     */
    public final int BT_POSITIVE = -1;
    static final int REQUEST_CHECK_SETTINGS = 102;
    static final int PERMISSIONREQUESTCODE = 100;
    private ToolConnectStatus toolConnectStatus;
    /**
     * Index into deviceAniImages, reset to 0 each time FOUNDANDMAPPED is rendered.
     */
    int imageCursor = 0;
    /**
     * Picks the images, help text, firmware path and colour images in almost every branch below;
     * it is read from the intent with no default.
     */
    String stickName = "";
    /**
     * When equal to "firm_up" the screen ends after the turn-off guide instead of offering ticket
     * registration.
     */
    String actFlag = "";
    /**
     * Gates colorChangeMapping, which checks it on entry and before re-posting itself;
     * transferToStatus sets it on COLORCHANGE.
     */
    boolean isColorChange = true;
    /**
     * Which of the four test colours colorChangeMapping sends next, kept in 0 to 3.
     */
    int colorIdx = 0;
    /**
     * Last value delivered with a WRITE_RESULT message.
     */
    boolean result;
    /**
     * Runs only colorRunnable; the colour cycle uses its own handlers, so removeCallbacks here
     * does not stop it.
     */
    Handler colorHandler = new Handler();
    /**
     * Steps through deviceAniImages every 200 ms, wrapping with the modulo: with 8 frames, cursor
     * 7 goes to 0. It reposts itself until removeCallbacks runs on an answer to the colour check,
     * in the TURNOFFGUIDE render or at onDestroy.
     */
    Runnable colorRunnable = new Runnable() {
        public void run() {
            imageCursor = ((imageCursor + 1) % deviceAniImages.length);
            // These two models draw the frame in the sub view and clear the main view; all other
            // names do the reverse.
            if (stickName.equals("EXO_FANLIGHT") || stickName.equals("SJ_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(null);
                img_bv3a_stick_sub.setImageResource(deviceAniImages[imageCursor]);
            } else {
                img_bv3a_stick.setImageResource(deviceAniImages[imageCursor]);
                img_bv3a_stick_sub.setImageDrawable(null);
            }
            colorHandler.postDelayed(colorRunnable, 200);
        }
    };


    /**
     * Screen states; each one has a branch in render, and the current one is held in
     * toolConnectStatus.
     */
    private enum ToolConnectStatus {
        NFC, READY, CONNECTING, COLORCHANGE, FOUNDANDMAPPED, COMPLETED, TURNOFFGUIDE
    }

    /**
     * Filled only in the READY branch of render, per model; a name that matches none of those
     * branches leaves the previous array in place.
     */
    private int[] deviceAniImages;


    /**
     * requestPermissions returns before the user answers, so initializeBle runs while the
     * permission dialog is still up; a denial is handled later in onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beatrov3);
        setWindowCaptureStatus(getWindow());
        text_bv3a_ment = findViewById(R.id.text_bv3a_ment);
        img_bv3a_stick = findViewById(R.id.img_bv3a_stick);
        img_bv3a_stick_sub = findViewById(R.id.img_bv3a_stick_sub);
        text_bv3a_stick_name = findViewById(R.id.text_bv3a_stick_name);
        btn_bv3a_func = findViewById(R.id.btn_bv3a_func);
        ll_bv3a_btn_area = findViewById(R.id.ll_bv3a_btn_area);

        Intent intent = getIntent();
        // Every later string comparison calls equals on this value, so the caller must supply the
        // STICK_NAME extra.
        stickName = intent.getStringExtra(Constants.STICK_NAME);
        actFlag = intent.getStringExtra(Constants.ACT_FLAG);

        checkBLEpermission();
        initializeBle();

    }

    /**
     * Stops the colour cycle at its next tick and the stick animation, drops the BLE connection,
     * and marks the screen gone for the controller's late messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        isColorChange = false;
        colorHandler.removeCallbacks(colorRunnable);
        bleController.disConnectDevice();
    }

    /**
     * Closes the screen without any other cleanup; onDestroy does the disconnect.
     */
    public void back_btn_click(View v) {
        finish();
    }

    /**
     * Dispatches on the tag that render last set on btn_bv3a_func, not on the visible text.
     */
    public void ble_fun_btn_click(View view) {
        String tag = view.getTag().toString();
        // This tag is set only in the READY state, so a press here starts a scan or drops an
        // existing connection.
        if (tag.equals(getString(R.string.ble_connect_btn))) {
            TryBluetoothConnect();
        } else if (tag.equals(getString(R.string.confirm))) {
            // A firmware-only visit returns to the caller; otherwise the schedule screen is opened
            // with CLEAR_TOP, which removes the activities stacked above an existing instance of
            // it.
            if (actFlag.equals("firm_up")) {
                BeatroV3Activity.this.finish();
            } else {
                Intent intent = new Intent(this, ConcertScheduleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (tag.equals("nfc")) {
            transferToStatus(ToolConnectStatus.READY);
            render();
        } else if (tag.equals(getString(R.string.regist_ticket))) {
            httpRequest_set_seat_info(stickName);
            transferToStatus(ToolConnectStatus.COMPLETED);
            render();
        }
    }

    /**
     * Clearing isColorChange first stops the pending colour cycle, and the stick animation stops
     * too. "yes" moves to the turn-off guide, and any other tag disconnects and returns to READY.
     */
    public void yes_no_btn_click(View v) {
        isColorChange = false;
        colorHandler.removeCallbacks(colorRunnable);
        String tag = v.getTag().toString();
        if (tag.equals("yes")) {
            transferToStatus(ToolConnectStatus.TURNOFFGUIDE);
            render();
        } else {
            // Disconnects only when the controller reports a live link, so a "no" after a dropped
            // link just redraws READY.
            if (bleController != null && bleController.isConnected)
                bleController.disConnectDevice();

            transferToStatus(ToolConnectStatus.READY);
            render();
        }
    }

    /**
     * Chooses the starting state and builds the controller; the null check means a second call
     * keeps the first configuration and only redraws.
     */
    private void initializeBle() {
        // This model first shows an NFC instruction step with its own button; every other model
        // starts at READY.
        if (stickName.equals("SJ_OFL_V1")) {
            transferToStatus(ToolConnectStatus.NFC);
        } else {
            transferToStatus(ToolConnectStatus.READY);
        }

        if (bleController == null) {
            bleController = new BleControllerAll();
            BluetoothModel bluetoothModel = new BluetoothModel();
            bluetoothModel.setActivity(this);
            bluetoothModel.setContext(getApplicationContext());
            bluetoothModel.setDEVICENAME(stickName);
            bluetoothModel.setStartStr("FD");
            bluetoothModel.setEndStr("7E");
            // bleHandler receives every scan, connect, timeout and write message the controller
            // posts.
            bluetoothModel.setHandler(bleHandler);
            bluetoothModel.setSCAN_PERIOD(3000);
            bluetoothModel.setSCAN_TIMEOUT(10000);
            bluetoothModel.setServiceUUID("8ec91001-f315-4f60-9fb8-838830daea50");
            bluetoothModel.setTXDUUID("8ec91003-f315-4f60-9fb8-838830daea50");
            bluetoothModel.setTXDESCRIPTERUUID("00002902-0000-1000-8000-00805f9b34fb");
            bluetoothModel.setRXDUUID("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            bluetoothModel.setRXDESCRIPTERUUID("00002902-0000-1000-8000-00805f9b34fb");
            // The model object carries the UUIDs, frame markers and scan timings; the activity is
            // passed as well.
            bleController.BleController(bluetoothModel, this);
        }
        render();
    }

    /**
     * Any entry that is not granted sends the user back, so the pairing flow only continues with
     * every requested permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONREQUESTCODE) {
            // An empty grantResults, which the platform delivers when the request is interrupted,
            // triggers nothing here.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 하나라도 승인이 안되면 돌려보냄
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Chooses the permission set by API level: 31 and up ask for the scan and connect permissions,
     * older levels ask for location and the legacy Bluetooth permissions.
     */
    public void checkBLEpermission() {
        // 12버젼 이상 권한 설정이 따로 생김

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    },
                    PERMISSIONREQUESTCODE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    },
                    PERMISSIONREQUESTCODE);
        }
        // The location settings check starts at once, without waiting for the permission answer.
        createLocationRequest();
    }

    /**
     * Builds a high-accuracy request only so the settings client can test whether device location
     * is on; no location updates are requested here.
     */
    protected void createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // A passing check needs no action.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure opens the system dialog; any other failure, or a
                // failure to send its intent, leaves the screen as it is.
                if (e instanceof ResolvableApiException) {
                    try {
                        // Ask the user to turn on location settings
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(BeatroV3Activity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {

                    }
                }
            }
        });
    }

    /**
     * Only records the state and its side effects; the caller must call render for the screen to
     * change, and several bleHandler cases do not.
     */
    private void transferToStatus(ToolConnectStatus toolConnectStatus) {
        this.toolConnectStatus = toolConnectStatus;

        // Clearing isConnect here lets the next CONNECTED message start the colour or firmware
        // flow again.
        if (toolConnectStatus == ToolConnectStatus.READY)
            isConnect = false;


        // Restarts the colour cycle at the first colour and turns the gate back on, so
        // colorChangeMapping will run once called.
        if (toolConnectStatus == ToolConnectStatus.COLORCHANGE) {
            colorIdx = 0;
            isColorChange = true;
        }

    }


    /**
     * With Bluetooth off it asks to enable it, and EnableResult comes back here when the user
     * agrees.
     */
    private void TryBluetoothConnect() {
        if (!bleController.bluetoothAdapter.isEnabled()) {
            bleEnnable();
        } else {
            // A press while connected only disconnects; the state and screen stay as they were.
            if (bleController != null && bleController.isConnected)
                bleController.disConnectDevice();
            else {
                // Counted per scan for the RESPONSE_TIMEOUT handling in bleHandler.
                tryCount++;
                // The dialog stays up until bleHandler gets SCAN_FOUND, SCAN_NOT_FOUND,
                // RESPONSE_TIMEOUT or another message from the scan.
                showProgressDialgo(getString(R.string.device_scaning));
                bleController.scanLeDevice();
                transferToStatus(ToolConnectStatus.CONNECTING);
            }
        }

    }

    /**
     * On API 31 and up the enable request needs BLUETOOTH_CONNECT; without it only a toast is
     * shown and nothing is retried.
     */
    public void bleEnnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "블루투스 권한을 허용 해야 사용 가능합니다.", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Draws the help text, the main and sub images and the button for the current state; the
     * images and texts are chosen per model inside each branch.
     */
    private void render() {
        Drawable imgDrawable = null;
        Drawable imgDrawable_sub = null;
        String rendermentStr = "";

        // For any model other than the one with the NFC step, this state draws nothing.
        if (toolConnectStatus == ToolConnectStatus.NFC) {
            if (stickName.equals("SJ_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick_sj_v1_vanishing_s);
                imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick_sj_v1_zoom_nfc);
                rendermentStr = getString(R.string.ready_help_sj_type1_NFC);
                text_bv3a_ment.setText(rendermentStr);
                img_bv3a_stick.setImageDrawable(imgDrawable);
                img_bv3a_stick_sub.setImageDrawable(imgDrawable_sub);
                btn_bv3a_func.setText(getString(R.string.confirm));
                btn_bv3a_func.setTag("nfc");
            }
        } else if (toolConnectStatus == ToolConnectStatus.READY) {
            // READY shows the single function button and hides the yes/no area used by the colour
            // check.
            btn_bv3a_func.setVisibility(View.VISIBLE);
            ll_bv3a_btn_area.setVisibility(View.GONE);

            btn_bv3a_func.setText(getString(R.string.ble_connect_btn));
            btn_bv3a_func.setTag(getString(R.string.ble_connect_btn));

            if (stickName.equals("SJ_OFL_V2")) {
                // The format string takes two arguments, each wrapped in a red font tag that
                // Html.fromHtml below turns into coloured text.
                rendermentStr = String.format(getString(R.string.ready_help_sj_type2), "<font color='#ff0000'>" + getString(R.string.ready_help_v2) + "</font>", "<font color='#ff0000'>" + getString(R.string.ready_help_ble) + "</font>");
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick_sj_v2_vanishing_s);
                imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick_sj_v2_zoom);
                deviceAniImages = new int[]{R.drawable.sjv2_00000, R.drawable.sjv2_00001, R.drawable.sjv2_00002, R.drawable.sjv2_00003,
                        R.drawable.sjv2_00004, R.drawable.sjv2_00005, R.drawable.sjv2_00006, R.drawable.sjv2_00007, R.drawable.sjv2_00008, R.drawable.sjv2_00009};
            } else {
                rendermentStr = String.format(getString(R.string.ready_help_exo), "<font color='#ff0000'>" + getString(R.string.ready_help_v1) + "</font>", "<font color='#ff0000'>" + getString(R.string.ready_help_ble) + "</font>");
                if (stickName.equals("EXO_FANLIGHT")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.exo_30_stick_full);
                    imgDrawable_sub = null;
                    deviceAniImages = new int[]{R.drawable.comp1_00000, R.drawable.comp1_00020, R.drawable.comp1_00040, R.drawable.comp1_00060,
                            R.drawable.comp1_00080, R.drawable.comp1_00100, R.drawable.comp1_00120, R.drawable.comp1_00140};
                } else if (stickName.equals("SJ_OFL_V1")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.sjv1_stick_full);
                    imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick_sj_v1_zoom);
                    deviceAniImages = new int[]{R.drawable.sjv1_00000, R.drawable.sjv1_00001};
                } else if (stickName.equals("RV_OFL_V1")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rv2_stick_b_00000);
                    imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.rv2_stick_zoom);
                    deviceAniImages = new int[]{R.drawable.rv2_stick_b_00000, R.drawable.rv2_stick_g_00001};
                } else if (stickName.equals("NCT_OFL_V1")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_b_00001);
                    imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_zoom);
                    deviceAniImages = new int[]{R.drawable.nct_stick_b_00000, R.drawable.nct_stick_b_00001};
                } else if (stickName.equals("GG_OFL_V1")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.taeyeon_stick_cyan_00000);
                    imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.taeyeon_stick_v_2_zoom);
                    deviceAniImages = new int[]{R.drawable.taeyeon_stick_cyan_00000, R.drawable.taeyeon_stick_cyan_00001};
                } else if (stickName.equals("WayV_OFL_V1")) {
                    imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00000);
                    imgDrawable_sub = ContextCompat.getDrawable(getBaseContext(), R.drawable.wayv_stick_v_2_zoom);
                    deviceAniImages = new int[]{R.drawable.taeyeon_stick_cyan_00000, R.drawable.taeyeon_stick_cyan_00001};
                }
            }
            // Parsed as HTML so the font tags from the format calls show as colour rather than as
            // raw text.
            text_bv3a_ment.setText(Html.fromHtml(rendermentStr));

            img_bv3a_stick.setImageDrawable(imgDrawable);
            img_bv3a_stick_sub.setImageDrawable(imgDrawable_sub);
        } else if (toolConnectStatus == ToolConnectStatus.COLORCHANGE) {
            btn_bv3a_func.setVisibility(View.GONE);
            ll_bv3a_btn_area.setVisibility(View.VISIBLE);

            img_bv3a_stick_sub.setImageDrawable(null);
            rendermentStr = getString(R.string.device_check);
            text_bv3a_ment.setText(rendermentStr);


        } else if (toolConnectStatus == ToolConnectStatus.FOUNDANDMAPPED) {
            btn_bv3a_func.setVisibility(View.GONE);
            ll_bv3a_btn_area.setVisibility(View.VISIBLE);
            imageCursor = 0;
            colorHandler.postDelayed(colorRunnable, 100);
            rendermentStr = getString(R.string.device_check);
            text_bv3a_ment.setText(rendermentStr);

        } else if (toolConnectStatus == ToolConnectStatus.TURNOFFGUIDE) {
            // The animation stops here so the still image set below is not overwritten on the next
            // tick.
            colorHandler.removeCallbacks(colorRunnable);
            btn_bv3a_func.setVisibility(View.VISIBLE);
            ll_bv3a_btn_area.setVisibility(View.GONE);
            text_bv3a_ment.setText(getString(R.string.bleconnected1));

            // The current time in the HHmm pattern is appended to the model's display name shown
            // under the image.
            String currentDate = Util.getCurrentDateTime("HHmm");
            if (stickName.equals("SJ_OFL_V2")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.sjv2_stick_yellow);
                text_bv3a_stick_name.setText("SUPER_JUNIOR_Official_Fanlight_2.0_" + currentDate);
            } else if (stickName.equals("EXO_FANLIGHT")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.stick3_0);
                text_bv3a_stick_name.setText("EXO_Official_Fanlight_3.0_" + currentDate);
            } else if (stickName.equals("SJ_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.sjv1_stick_full);
                text_bv3a_stick_name.setText("SUPER_JUNIOR_Official_Fanlight_1.0_" + currentDate);
            } else if (stickName.equals("RV_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rv2_stick_b_00000);
                text_bv3a_stick_name.setText("Red_Velvet_Official_Fanlight_" + currentDate);
            } else if (stickName.equals("NCT_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_b_00001);
                text_bv3a_stick_name.setText("NCT_Official_Fanlight_" + currentDate);
            } else if (stickName.equals("GG_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.taeyeon_stick_cyan_00000);
                text_bv3a_stick_name.setText("GG_Official_Fanlight_" + currentDate);
            } else if (stickName.equals("WayV_OFL_V1")) {
                imgDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00000);
                text_bv3a_stick_name.setText("WayV_Official_Fanlight_" + currentDate);
            }

            img_bv3a_stick.setImageDrawable(imgDrawable);

            // A firmware-only visit ends here, disconnecting and offering confirm; otherwise the
            // link stays open and the button offers ticket registration.
            if (actFlag.equals("firm_up")) {
                btn_bv3a_func.setText(getString(R.string.confirm));
                btn_bv3a_func.setTag(getString(R.string.confirm));
                bleController.disConnectDevice();
            } else {
                text_bv3a_ment.setText(getString(R.string.ready_help2));
                btn_bv3a_func.setText(getString(R.string.regist_ticket));
                btn_bv3a_func.setTag(getString(R.string.regist_ticket));
                img_bv3a_stick_sub.setImageDrawable(null);
            }

        } else if (toolConnectStatus == ToolConnectStatus.COMPLETED) {
            if (stickName.equals("SJ_OFL_V2")) {
                text_bv3a_ment.setText(getString(R.string.ready_help3_sj_type2));
            } else {
                text_bv3a_ment.setText(getString(R.string.ready_help3_exo));
            }

            btn_bv3a_func.setText(getString(R.string.confirm));
            btn_bv3a_func.setTag(getString(R.string.confirm));

            bleController.disConnectDevice();
        }
    }


    /**
     * Created during construction with the no-argument constructor, so it uses the main thread's
     * looper, and every case runs on the UI thread.
     */
    Handler bleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroy) {
                // Dismissing first means each message clears the scanning or connecting dialog,
                // and SCAN_FOUND then shows a new one.
                ProgressCancel();
                switch (msg.what) {
                    // Connects only when a device with a name was found; otherwise nothing happens
                    // and the state stays CONNECTING.
                    case SCAN_FOUND:// 스켄이 끝난후
                        if (bleController != null && bleController.device != null && bleController.device.getName() != null) {
                            // langCD comes from the base activity; for Korean the device name goes
                            // before the message, for other languages after it.
                            if ("ko".equals(langCD)) {
                                showProgressDialgo(bleController.device.getName() + getString(R.string.device_ble_connecting));
                            } else {
                                showProgressDialgo(getString(R.string.device_ble_connecting) + bleController.device.getName());
                            }
                            bleController.ConnectDevice();
                        }
                        break;

                    // Sets READY without calling render, so the screen keeps its last drawing
                    // until something else redraws it.
                    case SCAN_NOT_FOUND:// 장치를 찾지 못했을때
                        Toast.makeText(getApplicationContext(), getString(R.string.device_ble_not_find), Toast.LENGTH_SHORT).show();
                        transferToStatus(ToolConnectStatus.READY);
                        break;

                    case CONNECTED:// 커넥션 되었을때
                        Toast.makeText(getApplicationContext(), getString(R.string.device_ble_connected), Toast.LENGTH_SHORT).show();

                        // isConnect keeps a repeated connect event from starting the colour,
                        // mapping or firmware flow twice. It is cleared again by the READY state
                        // and by DISCONNECTED.
                        if (!isConnect) {
                            isConnect = true;
                            transferToStatus(ToolConnectStatus.COLORCHANGE);

                            // Two models check the firmware against a constant first, two more go
                            // through startFirmwareUpdate2, and every other model goes straight to
                            // seat mapping.
                            if (stickName.equals("EXO_FANLIGHT") || stickName.equals("WayV_OFL_V1")) {
                                checkFirmwareUpdateInfo();
                            } else if (stickName.equals("RV_OFL_V1") || stickName.equals("NCT_OFL_V1")) {
                                startFirmwareUpdate2();
                            } else {
                                startSeatMapping();
                            }
                        }
                        break;

                    // Only clears the flag; the screen and state are left unchanged.
                    case DISCONNECTED:// 연결끊어 졌을때
                        isConnect = false;
                        break;

                    // Message code 50 also returns to READY without a redraw.
                    case 50:
                        transferToStatus(ToolConnectStatus.READY);
                        break;

                    // With tryCount at 1 or 2 the retry popup is shown; at 3 or more the final
                    // popup resets the count to 0 and logs the failure.
                    case RESPONSE_TIMEOUT:// 응답 시간 초과
                        if (tryCount < 3)
                            showTimeoutPopup();
                        else
                            showTimeoutPopupFinal();

                        transferToStatus(ToolConnectStatus.READY);

                        break;

                    case WRITE_RESULT:
                        // The cast assumes obj is a Boolean; any other type throws
                        // ClassCastException here.
                        result = (boolean) msg.obj;
                        break;
                }
            }
        }
    };


    /**
     * Compares the stick's revision string with a constant by exact equality, so any difference,
     * newer or older, opens the update prompt.
     */
    private void checkFirmwareUpdateInfo() {
        String firmwareRevision = bleController.getFirmwareRevision();
        if (stickName.equals("EXO_FANLIGHT")) {
            if (firmwareRevision.equals(Constants.EXO_STICK_FIRMWARE_VER)) {
                // For this model the colour cycle runs only on a firmware-only visit; otherwise
                // seat mapping runs, which renders FOUNDANDMAPPED.
                if (actFlag.equals("firm_up")) {
                    render();
                    colorChangeMapping();
                } else {
                    startSeatMapping();
                }
            } else {
                beatro_firm_update_act_call();
            }
        } else if (stickName.equals("WayV_OFL_V1")) {
            // This model always starts the colour cycle when the revision matches; render draws
            // the COLORCHANGE state set in bleHandler.
            if (firmwareRevision.equals(Constants.WayV_STICK_FIRMWARE_VER)) {
                render();
                colorChangeMapping();
            } else {
                beatro_firm_update_act_call();
            }
        }
    }

    /**
     * For the two models handled here, a mismatched revision opens the update prompt and a match
     * runs seat mapping and the colour cycle.
     */
    private void startFirmwareUpdate2() {
        String firmwareRevision = bleController.getFirmwareRevision();
        if (stickName.equals("NCT_OFL_V1")) {
            if (!firmwareRevision.equals(Constants.NCT_STICK_FIRMWARE_VER)) {
                beatro_firm_update_act_call();
            } else {
                // startSeatMapping leaves the state at FOUNDANDMAPPED, so the render after it
                // draws that state, and colorChangeMapping then runs while isColorChange is still
                // true from COLORCHANGE.
                startSeatMapping();
                render();
                colorChangeMapping();
            }
        } else {
            if (!firmwareRevision.equals(Constants.RV_STICK_FIRMWARE_VER)) {
                beatro_firm_update_act_call();
            } else {
                startSeatMapping();
                render();
                colorChangeMapping();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PERMISSIONREQUESTCODE shares REQUEST_ENABLE_BT's value but arrives through
        // onRequestPermissionsResult instead.
        if (requestCode == REQUEST_ENABLE_BT) {
            EnableResult(resultCode);
        }

        // Returning from the update screen goes back to READY whatever the result code, so the
        // user reconnects to the updated stick.
        if (requestCode == REQUEST_FIRMWAREUPDATE) {
            transferToStatus(ToolConnectStatus.READY);
            render();
        }
    }

    /**
     * Called from onActivityResult with the result of the enable-Bluetooth request.
     */
    public void EnableResult(int resultCode) {
        if (resultCode == BT_POSITIVE) {
            // The scanner is set up again now that the adapter is on, before the connect attempt
            // is retried.
            bleController.setLEScanner();
            TryBluetoothConnect();
        } else {
            Toast.makeText(this, getString(R.string.device_ble_not_enable), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Re-posts itself every 500 ms through a new Handler each time, so
     * colorHandler.removeCallbacks cannot cancel it; it stops only when isColorChange is false at
     * the next run.
     */
    private void colorChangeMapping() {
        if (!isColorChange) return;

        img_bv3a_stick_sub.setImageDrawable(null);
        int color = 0;

        // colorIdx 0 to 3 selects red, green, blue and white images for three models; other models
        // keep their current image while the colour is still sent.
        if (colorIdx == 0) {
            color = 0xFF2600;
            if (stickName.equals("EXO_FANLIGHT")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.exo_30_stick_red));
            } else if (stickName.equals("NCT_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_00001));
            } else if (stickName.equals("WayV_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00001));
            }
        } else if (colorIdx == 1) {
            color = 0x00F900;
            if (stickName.equals("EXO_FANLIGHT")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.exo_30_stick_green));
            } else if (stickName.equals("NCT_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_00002));
            } else if (stickName.equals("WayV_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00002));
            }
        } else if (colorIdx == 2) {
            color = 0x0433FF;
            if (stickName.equals("EXO_FANLIGHT")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.exo_30_stick_blue));
            } else if (stickName.equals("NCT_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_00003));
            } else if (stickName.equals("WayV_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00003));
            }
        } else {
            color = 0xFFFFFF;
            if (stickName.equals("EXO_FANLIGHT")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.exo_30_stick_white));
            } else if (stickName.equals("NCT_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nct_stick_00004));
            } else if (stickName.equals("WayV_OFL_V1")) {
                img_bv3a_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_wayv_stick_00004));
            }
        }
        // Splits the 24-bit colour into bytes; for 0xFF2600 this gives r = 255, g = 38 and b = 0.
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);

        // A 20-byte packet; bytes 8 to 19 stay 0 because Java zero-fills new arrays.
        byte[] colorChangeData = new byte[20];
        colorChangeData[0] = 0x01;
        colorChangeData[1] = 0x0f;
        colorChangeData[2] = 0x00;
        colorChangeData[3] = (byte) (r);
        colorChangeData[4] = (byte) (g);
        colorChangeData[5] = (byte) (b);
        colorChangeData[6] = 0x00;
        colorChangeData[7] = 0x00;

        bleController.writeDataStrobe(colorChangeData);
        // Wraps the index so the cycle repeats: after index 3 it goes back to 0.
        colorIdx++;
        if (colorIdx == 4) colorIdx = 0;
        // Checked again so a yes/no press or onDestroy during this call stops the loop before
        // another post.
        if (isColorChange) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorChangeMapping();
                }
            }, 500);
        }
    }


    /**
     * Takes the first 16 entries of Constants.seatData as two 8-entry blocks: block0 gets data[0]
     * to data[7], block1 gets data[8] to data[15]; fewer than 16 entries throws
     * ArrayIndexOutOfBoundsException.
     */
    private void startSeatMapping() {
        int[] data = Constants.seatData;
        int[] block0 = new int[8];
        int[] block1 = new int[8];

        for (int i = 0; i < 8; i++) {
            block0[i] = data[i];
            block1[i] = data[i + 8];
        }

        bleController.writeData(bleController.sendMappingBlock0(block0));
        // Waits 500 ms between the two block writes on the calling thread, which is the UI thread
        // when reached from bleHandler.
        Sleep();
        bleController.writeData(bleController.sendMappingBlock1(block1));
        // Moving to FOUNDANDMAPPED and rendering starts the frame animation and shows the yes/no
        // check.
        transferToStatus(ToolConnectStatus.FOUNDANDMAPPED);
        render();
    }

    /**
     * Not cancelable, so it stays up until ProgressCancel runs when the next bleHandler message
     * arrives.
     */
    private void showProgressDialgo(String msg) {
        progressDialog = ProgressDialog.show(this, "Waiting...", msg);
        progressDialog.setCancelable(false);
    }

    /**
     * Safe to call when no dialog was ever shown; a dismissed dialog is left in the field and
     * dismissed again next time.
     */
    private void ProgressCancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * An interrupt prints the stack trace and ends the wait early.
     */
    private void Sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * The only button just closes the popup; the state has already been set to READY by the
     * caller.
     */
    private void showTimeoutPopup() {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.device_timeout_title))
                .setMessage(getString(R.string.device_timeout_1))
                .setPositiveButton(getString(R.string.device_timeout_1_ck), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Resetting tryCount lets the next three timeouts count again; the back button closes the
     * screen and the other button keeps it open.
     */
    private void showTimeoutPopupFinal() {
        tryCount = 0;
        httpRequest_connect_fail();

        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.device_timeout_2_title))
                .setMessage(getString(R.string.device_timeout_2))
                .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.device_timeout_2_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The request queue from the base activity is created on first use and reused afterwards.
     */
    public void httpRequest_connect_fail() {
        if (requestQueueVolly == null) requestQueueVolly = Volley.newRequestQueue(BeatroV3Activity.this); // http 호출한다.
        String urlstr = "https://app.stickservice.example/service/stick_error_log?auth_type=smtown&device=android&status=1";
        urlstr += "&auth_key=" + Constants.USER_AUTHKEY;
        urlstr += "&device_os_version=" + Build.VERSION.RELEASE;
        urlstr += "&target_device_model=" + stickName;

        // The auth key is replaced by asterisks before the URL is logged.
        Log.d(TAG, "urlstr === " + urlstr.replace("&auth_key=" + Constants.USER_AUTHKEY, "&auth_key=***"));
        showIndicator();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlstr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideIndicator();
                try {


                    Log.d(TAG, "/seat/update-match == " + response);
                    JSONObject responseObject = new JSONObject(response);

                    String code = responseObject.get("code").toString();
                    String message = responseObject.get("message").toString();
                    // A success code needs no action; a body that is not valid JSON only prints a
                    // stack trace.
                    if (code.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the indicator; nothing is retried.
                hideIndicator();
            }
        });

        requestQueueVolly.add(stringRequest);
    }


    /**
     * The prompt has only a positive button; it opens the update screen for a result that
     * onActivityResult handles with REQUEST_FIRMWAREUPDATE.
     */
    public void beatro_firm_update_act_call() {
        new AlertDialogWrapper.Builder(this).setMessage(R.string.firmware_startupdate)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(BeatroV3Activity.this, beatroFirmUpdateActivity.class);
                        startActivityForResult(intent, REQUEST_FIRMWAREUPDATE);
                    }
                })
                .show();
    }


    /**
     * Receives HttpTaskManager answers; only the "exo_firmware" flag is acted on, and a null
     * result or a JSON error shows the generic HTTP error toast.
     */
    @Override
    public void onTaskResult(String result, String flag) {
        hideIndicator();
        Log.d(TAG, "apiname == " + flag + "\nontaskresult ===>" + result);
        if (result != null) {
            try {
                JSONObject responseObject = new JSONObject(result);

                String code = responseObject.get("code").toString();
                String message = responseObject.get("message").toString();
                if (code.equals("1")) {
                    if (flag.equals("exo_firmware")) {
                        JSONObject firmObject = (JSONObject) responseObject.get("firmware");
                        String firmVer = firmObject.get("frmwVer").toString();
                        String binUrl = firmObject.get("saveAtchFile").toString();
                        Log.d(TAG, "=== " + firmVer + "\n" + binUrl);
                        String firmwareRevision = bleController.getFirmwareRevision();
                        // An empty revision skips the comparison, so neither the update prompt nor
                        // seat mapping runs.
                        if (firmwareRevision.length() > 0) {
                            // Dots are stripped and the digits compared as integers: "1.2.3"
                            // becomes 123 and "1.3.0" becomes 130, so 123 < 130 opens the update
                            // prompt.
                            int stickFirm = Integer.valueOf(firmwareRevision.replace(".", ""));
                            int webFirm = Integer.valueOf(firmVer.replace(".", ""));
                            Log.d(TAG, "=== " + stickFirm + "\n" + webFirm);
                            if (stickFirm < webFirm) {
                                beatro_firm_update_act_call();
                            } else {
                                startSeatMapping();
                            }
                        }
                    }
                } else {
                    // A code other than "1" shows the server's message to the user.
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
        }
    }


}
