/*
 * Walks the user through finding and pairing a BLE light stick. Tapping the connect button starts
 * a 15-second scan, and the strongest stick that advertises the expected name and is close enough
 * gets connected. The stick then cycles through colours while the user confirms it is the one
 * blinking. Confirming saves the stick's name and address into one of three numbered slots and
 * hands the BleStick to the app. Scan callbacks, EventBus connection events and button clicks
 * share mConnectedDevice and mBleStick, so they rely on the order scan, connect, StickConnected,
 * then yes or no. EventBus is registered only between onResume and onPause, and pausing stops any
 * running scan.
 */
package obrovio.com.wyth.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obrovio.com.wyth.Bluetooth.BleEvents;
import obrovio.com.wyth.Bluetooth.BleStick;
import obrovio.com.wyth.Bluetooth.BtScanner;
import obrovio.com.wyth.Bluetooth.OldBtScanner;
import obrovio.com.wyth.Network.ApiCreator;
import obrovio.com.wyth.Network.params.StickErrorCode;
import obrovio.com.wyth.Network.request.APIType;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Network.request.BleConnErrReportRequest;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;
import obrovio.com.wyth.Task.SeatUpdateTask;

/**
 * Screen started with two optional extras. "single" is true when the screen is opened only to
 * connect a stick; it hides Skip and keeps the stick connected after the screen closes. "ble" is
 * the slot to fill and defaults to 1. Every button click is routed through the single onClick
 * switch.
 */
public class TutorialActivity extends AbsBaseActivity implements View.OnClickListener
{
    private static String TAG = TutorialActivity.class.getSimpleName();

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult closes the screen if
     * the user declines.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Passed to whichever scanner is in use as the scan length; a listener onStopped call with
     * timeout true leads to scanTimeout.
     */
    private static final int SCAN_PERIOD = 15000; // ms
    /**
     * Has the same value as REQUEST_ENABLE_BT. Permission results come back through
     * onRequestPermissionsResult and activity results through onActivityResult, so the two codes
     * are never compared with each other.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 2;

    /**
     * Every third counted scan timeout gets the retry-or-skip dialog and an error report instead
     * of the plain failure message; the counter then starts over.
     */
    private static int MAX_TIMEOUT_COUNT = 3;

    /**
     * Only one of mScanner and mOldScanner is used, chosen by API level; each is set to null when
     * stopped, so the next scan builds a fresh instance.
     */
    private BtScanner mScanner;
    private OldBtScanner mOldScanner;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * UI thread; used for the delayed connect and for UI work after a disconnect or a rejected
     * seat reply.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the stick picked by checkValidDevice, set before any connection is made. It is cleared
     * at the start of each scan and on StickDisconnected, and yes_btn refuses to save anything
     * while it is null.
     */
    private BluetoothDevice mConnectedDevice;
    private LedBlinker ledBlinker;
    /**
     * Scan timeouts counted since the last reset; scanTimeout zeroes it on reaching
     * MAX_TIMEOUT_COUNT, and it is also zeroed when the user confirms a stick.
     */
    private int stickConnTimeoutCount;

    private TextView skip_btn;
    private TextView tutorial_first, tutorial_second, ble_name_text;
    private Button yes_btn, no_btn, ble_connect_btn, back_btn, next_btn;
    private ImageView tutorialImg;

    private BluetoothAdapter mBluetoothAdapter;

    private ProgressDialog mProgress;
    private BleStick mBleStick;
    SystemInfoDBHelper systemInfoDBHelper;

    /**
     * Half-size decode options (inSampleSize 2) shared by the tutorial illustration changes.
     */
    private BitmapFactory.Options option_small;
    /**
     * Slot number from the "ble" extra. Values 1 and 2 use their own slot, while 3 and any other
     * value write to slot 3, both on confirmation and when the stick reports its name and version.
     */
    private int ble;
    private boolean isSingleMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // init must run first: it looks up the views and the systemInfoDBHelper that the
        // background choice below reads.
        init();
        app.setWindowCaptureStatus(getWindow());

        Intent intent = getIntent();
        isSingleMode = intent.getBooleanExtra("single", false);
        ble = intent.getIntExtra("ble", 1);

        // Single mode blanks and disables Skip, so this screen cannot jump to MainActivity, and it
        // retitles the screen.
        if (isSingleMode) {
            skip_btn.setEnabled(false);
            skip_btn.setText("");
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(R.string.tool_connect);
        } else {
            skip_btn.setEnabled(true);
            skip_btn.setText("Skip");
        }

        // inSampleSize 4 decodes the full-screen background at a quarter of its width and height,
        // a sixteenth of the pixels; 2 decodes illustrations at half width and height.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 4;
        option_small = new BitmapFactory.Options();
        option_small.inSampleSize = 2;

        LinearLayout bg = (LinearLayout) findViewById(R.id.background_img);

        // The stored star value picks the background: 10 and each of 0 through 8 has its own
        // image, and any other value leaves the layout's own background in place.
        if(systemInfoDBHelper.getmyStar() == 10) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_bg, option)));
        } else if(systemInfoDBHelper.getmyStar() == 0) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_xiumin_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 1) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_baekhyun_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 2) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chanyeol_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 3) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chen_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 4) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_do_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 5) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_kai_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 6) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_lay_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 7) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_sehun_t, option)));
        } else if(systemInfoDBHelper.getmyStar() == 8) {
            bg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_suho_t, option)));
        }

        // Runtime permission requests exist only from API 23 on; earlier versions grant the
        // manifest permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // When Bluetooth is off the system prompt is shown, the listeners below are still
            // attached, and the user's answer is handled in onActivityResult.
            if (!mBluetoothAdapter.isEnabled())
            {
                Log.i(TAG, "onClick - BT not enabled yet");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }

            // Listeners are attached only when an adapter exists, so without one no button reacts
            // before the screen closes.
            next_btn.setOnClickListener(this);
            ble_connect_btn.setOnClickListener(this);
            yes_btn.setOnClickListener(this);
            no_btn.setOnClickListener(this);
            skip_btn.setOnClickListener(this);
            back_btn.setOnClickListener(this);
        }
    }

    private void init()
    {
        skip_btn = (TextView) findViewById(R.id.skip_btn);
        tutorial_first = (TextView) findViewById(R.id.tutorial_first);
        tutorial_second = (TextView) findViewById(R.id.tutorial_second);
        ble_name_text = (TextView) findViewById(R.id.ble_name_text);
        tutorialImg = (ImageView) findViewById(R.id.tutorialImg);
        ble_connect_btn = (Button) findViewById(R.id.ble_connect_btn);
        yes_btn = (Button) findViewById(R.id.yes_btn);
        no_btn = (Button) findViewById(R.id.no_btn);
        back_btn = (Button) findViewById(R.id.back_btn);
        next_btn = (Button) findViewById(R.id.next_btn);
        ble_name_text.setVisibility(View.GONE);
        systemInfoDBHelper = app.getSystemInfoDBHelper();

        tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_lightstick_01, option_small)));
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        ble_connect_btn.setTypeface(tf);
        no_btn.setTypeface(tf);
        yes_btn.setTypeface(tf);
        next_btn.setTypeface(tf);
        stickConnTimeoutCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Backgrounds are recycled before super.onDestroy so their decoded bitmaps are released
        // when the screen goes away; recycleView casts each background to BitmapDrawable.
        recycleView(findViewById(R.id.background_img));
        recycleView(findViewById(R.id.tutorialImg));

        super.onDestroy();

        // In single mode the stick stays connected after the screen closes; otherwise any
        // connection made here is dropped, even one already handed to the app.
        if (mBleStick != null && !isSingleMode)
        {
            mBleStick.disconnect();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered here and unregistered in onPause, so BleEvents posted while the screen is in
        // the background do not reach it.
        EventBus.getDefault().register(this);

        // Obtain the shared Tracker instance.
        Tracker mTracker = app.getDefaultTracker();
        // Reports a screen view to the analytics tracker under a fixed screen name.
        mTracker.setScreenName("응원도구 연결");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Every resume resets the buttons to the starting state with the connect button enabled,
        // even if a stick was found before the pause.
        yes_btn.setVisibility(View.GONE);
        no_btn.setVisibility(View.GONE);
        ble_connect_btn.setVisibility(View.VISIBLE);
        ble_connect_btn.setBackgroundResource(R.drawable.nomal_button);
        ble_connect_btn.setEnabled(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping the scan here keeps scanner callbacks from arriving while the screen is not in
        // front.
        stopScanSticks();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Swaps the illustration at half size; called from the blinker's progress updates and after a
     * disconnect. Thread.interrupted() clears the calling thread's interrupt flag, and its result
     * is ignored.
     */
    private void setTutorialImage(int drawableId) {
        tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), drawableId, option_small)));
        Thread.interrupted();
    }

    /**
     * The label is the stick's name without its last character followed by the first five
     * characters of its address. For example, a stick named "Stick2" at "AA:BB:CC:DD:EE:FF" shows
     * "StickAA:BB".
     */
    private void displayStickDeviceInfo()
    {
        ble_name_text.setVisibility(View.VISIBLE);

        if (mConnectedDevice != null) {
            ble_name_text.setText(mConnectedDevice.getName().substring(0, mConnectedDevice.getName().length()-1) + mConnectedDevice.getAddress().substring(0, 5));
        }

    }

    /**
     * Keeps at most one non-cancelable spinner: show does nothing if one already exists, and hide
     * dismisses it and sets the field to null so the next show builds a new one.
     */
    private void showProgress(boolean show)
    {
        if (show)
        {
            if (mProgress == null)
            {
                mProgress = new ProgressDialog(this, R.style.pro_trans);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setCancelable(false);
                mProgress.show();
            }
        }
        else
        {
            // A hide with no dialog shown throws on the null field; catching it lets hide be
            // called more than once, as the scan listeners do after a match and again on stop.
            try {
                mProgress.dismiss();
            } catch (Throwable t) { }

            mProgress = null;
        }
    }

    /**
     * Called from the scanner's onStarted callback to show the scanning instructions.
     */
    protected void scanStarted() {
        tutorial_first.setText(R.string.ble_connect_step1);
        tutorial_second.setText(R.string.ble_connect_step2);
    }

    /**
     * Builds a new BleStick and connects it to the chosen device 100 ms later on the main thread.
     * The outcome is handled by the StickConnected and StickDisconnected subscribers below, not
     * returned here.
     */
    protected void scanFoundStick() {
        if (mConnectedDevice != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    mBleStick = new BleStick(TutorialActivity.this);
                    mBleStick.connect(mConnectedDevice);
                }
            }, 100);
        }
    }

    /**
     * Files an asynchronous BLE_STICK_ERROR report. Parsing is started only after a successful
     * request, and the parsed result is cast to BleConnErrReportRequest. Null address, model and
     * firmware are passed when no stick was found.
     */
    private void sendErrorReport(StickErrorCode errorCode, String stickMacAddr, String stickModel, String stickFW) {
        final AbsRequest request = ApiCreator.createRequest(APIType.BLE_STICK_ERROR, ApiCreator.makeBleStickErrReportReqParam(app.getParamRefs(), errorCode.code(), stickMacAddr, stickModel, stickFW));
        request.setEventListener(new AbsRequest.IHTTPReqListener() {
            @Override
            public void requestComplete(boolean success) {
                if ( success ) {
                    request.parseAsync();
                }
            }

            @Override
            public void parseComplete(boolean success) {
                if ( success ) {
                    BleConnErrReportRequest connErrReq = (BleConnErrReportRequest)request;

                }
            }
        });

        request.requestAsync();
    }

    /**
     * With MAX_TIMEOUT_COUNT at 3, the first two timeouts only show an acknowledgement. The third
     * resets the count to 0, offers Retry (a new scan) or Skip (close the screen), and sends a
     * BLE_NOT_FOUND report with no stick details.
     */
    protected void scanTimeout() {
        stickConnTimeoutCount++;
        AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(this);
        if (stickConnTimeoutCount == MAX_TIMEOUT_COUNT) {
            stickConnTimeoutCount = 0;
            dialog.setMessage(R.string.ble_connect_3_timeout_warning);
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startScanSticks();
                }
            });
            dialog.setNegativeButton(R.string.ble_skip, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            sendErrorReport(StickErrorCode.BLE_NOT_FOUND, null, null, null);
        }
        else {
            dialog.setMessage(R.string.ble_fail_story);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialog.show();

        // Whichever dialog shows, the connect button is restored so the user can start another
        // scan by hand.
        yes_btn.setVisibility(View.GONE);
        no_btn.setVisibility(View.GONE);
        ble_connect_btn.setVisibility(View.VISIBLE);
        ble_connect_btn.setEnabled(true);

        ble_connect_btn.setBackgroundResource(R.drawable.nomal_button);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.skip_btn:
            {
                AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(TutorialActivity.this);
                dialog.setMessage(R.string.skip_ble);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // CLEAR_TASK with NEW_TASK empties the back stack, so MainActivity becomes
                        // the only screen and Back cannot return here.
                        Intent i = new Intent(TutorialActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
            break;

            case R.id.back_btn:
                    // Single mode simply returns to the caller; otherwise the seat screen replaces
                    // the whole task.
                    if (isSingleMode) {
                        finish();
                    } else {
                        Intent intent = new Intent(TutorialActivity.this, MySeatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    break;

                case R.id.ble_connect_btn:
                    // The connect button stays dimmed and disabled while scanning. It is
                    // re-enabled by scanTimeout, StickConnected, StickDisconnected or the next
                    // onResume.
                    ble_connect_btn.setBackgroundResource(R.drawable.btn_bg_dim);
                    ble_connect_btn.setEnabled(false);
                    tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_lightstick_02, option_small)));
                    tutorial_first.setText(R.string.tutorial_first_2);
                    tutorial_second.setText(R.string.tutorial_second_2);
                    startScanSticks();
                    break;

                // Reports RESULT_OK to an activity that started this one for a result; in this
                // class next_btn is made visible only in the yes_btn branch.
                case R.id.next_btn:
                    setResult(RESULT_OK);
                    finish();

                    break;

                // The user says the stick is not blinking. Yes rescans, which first disconnects
                // the current stick and clears the candidate list; No closes the screen.
                case R.id.no_btn:
                    AlertDialogWrapper.Builder dialog2 = new AlertDialogWrapper.Builder(TutorialActivity.this);
                    dialog2.setMessage(R.string.ble_fail);
                    dialog2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startScanSticks();
                        }
                    });
                    dialog2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialog2.show();
                    break;

                case R.id.yes_btn:

                    // Confirming resets the timeout count, so the next failed scan starts a fresh
                    // run of three.
                    stickConnTimeoutCount = 0;
                    // mConnectedDevice is non-null only between a scan match and a disconnect, so
                    // a stick that dropped its link cannot be confirmed.
                    if (mConnectedDevice != null) {
                        stopLedBlinker();
                        // The confirmed stick is the one the app's other screens drive.
                        app.setBleStick(mBleStick);
                        displayStickDeviceInfo();

                        yes_btn.setVisibility(View.GONE);
                        no_btn.setVisibility(View.GONE);
                        ble_connect_btn.setVisibility(View.GONE);
                        next_btn.setVisibility(View.VISIBLE);
                        tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_lightstick_04, option_small)));
                        tutorial_first.setText(R.string.bleconnected1);
                        tutorial_second.setText(R.string.bleconnected2);

                        // SeatUpdateTask receives the activity and starts at once, alongside the
                        // slot writes below.
                        SeatUpdateTask seatUpdateTask = new SeatUpdateTask(this);
                        seatUpdateTask.execute();

                        // Slots 1 and 2 have their own name and address fields; 3 and any other
                        // value share slot 3. The name written here is the fixed advertised name,
                        // and it is replaced if the stick later reports its own name.
                        switch (ble) {
                            case 1:
                                systemInfoDBHelper.setBle_name1("EXO_Official_Stick2");
                                systemInfoDBHelper.setBle_address1(mConnectedDevice.getAddress());
                                break;
                            case 2:
                                systemInfoDBHelper.setBle_name2("EXO_Official_Stick2");
                                systemInfoDBHelper.setBle_address2(mConnectedDevice.getAddress());
                                break;
                            case 3:
                                systemInfoDBHelper.setBle_name3("EXO_Official_Stick2");
                                systemInfoDBHelper.setBle_address3(mConnectedDevice.getAddress());
                                break;
                            default:
                                systemInfoDBHelper.setBle_name3("EXO_Official_Stick2");
                                systemInfoDBHelper.setBle_address3(mConnectedDevice.getAddress());
                                break;
                        }
                        next_btn.setVisibility(View.VISIBLE);

                        TicketDBHelper dbHelper = app.getTicketDBHelper();
                        // The seat is sent to the stick only when the ticket store reports concert
                        // information.
                        if ( dbHelper.hasConcertInf() ) {
                            mBleStick.setSeat(dbHelper);
                        }

                        // Local broadcast so other parts of the app listening for this action can
                        // refresh their stick state.
                        app.sendLocalBroadcast("wyth.local.broadcast.update.stick", null);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.tool_notconnected), Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }

    //------------------------------------

    protected void stopScanSticks()
    {
        // Uses the same API split as startScanSticks: up to API 20 (KITKAT_WATCH) the old scanner,
        // from API 21 the newer one. Setting the field to null lets the next scan build a fresh
        // instance.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
        {
            if (mOldScanner != null) {
                mOldScanner.stopScan();
                mOldScanner = null;
            }
        }
        else
        {
            if (mScanner != null)
            {
                mScanner.stopScan();
                mScanner = null;
            }
        }
    }


    protected void startScanSticks()
    {
        // A call while a scan is running is ignored, so repeated taps or a retry dialog cannot
        // start overlapping scans.
        if ((Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH)? (mOldScanner!=null && mOldScanner.isScanning()) : (mScanner!=null && mScanner.isScanning()) )
            return;

        // Any blinking stick is stopped and disconnected before searching, so only the newest
        // BleStick is linked.
        stopLedBlinker();
        if (mBleStick != null)
        {
            mBleStick.disconnect();
        }

        mConnectedDevice = null;
        // Readings from earlier scans are dropped, so the strongest-signal choice covers only this
        // scan.
        mRssiDevices.clear();

        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH)
        {
            mOldScanner = new OldBtScanner(this, new OldBtScanner.Listener() {
                @Override
                public void onStarted() {
                    Log.i(TAG, "Scan start...");
                    scanStarted();
                    showProgress(true);
                }

                @Override
                public void onStopped(boolean timeout) {
                    Log.i(TAG, "Scan stop...");
                    showProgress(false);
                    if ( timeout ) scanTimeout();
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi) {
                    // Only the first valid match is taken: once mConnectedDevice is set, later
                    // results in the same scan are ignored, and the scan is stopped right away.
                    if (mConnectedDevice == null && device != null) {
                        mConnectedDevice = checkValidDevice(device, rssi);
                        if (mConnectedDevice != null) {
                            mOldScanner.stopScan();
                            showProgress(false);
                            scanFoundStick();
                        }
                    }
                }
            });
        }
        else
        {
            mScanner = new BtScanner(this, new BtScanner.Listener() {
                @Override
                public void onStarted() {
                    Log.i(TAG, "Scan start...");
                    scanStarted();
                    showProgress(true);
                }

                @Override
                public void onStopped(boolean timeout) {
                    Log.i(TAG, "Scan stop...");
                    showProgress(false);
                    if ( timeout ) scanTimeout();
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi) {
                    if (mConnectedDevice == null && device != null) {
                        mConnectedDevice = checkValidDevice(device, rssi);
                        if (mConnectedDevice != null) {
                            mScanner.stopScan();
                            showProgress(false);
                            scanFoundStick();
                        }
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            mOldScanner.startScan(SCAN_PERIOD);
        else
            mScanner.startScan(SCAN_PERIOD);
    }


    /**
     * Latest signal strength per stick address during the current scan; startScanSticks clears it.
     */
    private List<RssiDevice> mRssiDevices = new ArrayList<RssiDevice>();
    /**
     * Returns the strongest stick seen so far in this scan if it is close enough, otherwise null,
     * so each new reading can change the pick.
     */
    private BluetoothDevice checkValidDevice(BluetoothDevice device, int rssi)
    {
        BluetoothDevice validDevice = null;

        // Only devices advertising the fixed stick name count, and readings of exactly 127 are
        // skipped.
        if ("EXO_Official_Stick2".equals(device.getName()) && rssi != 127)
        {
            boolean deviceFound = false;
            for (RssiDevice dev : mRssiDevices)
            {
                // A repeat sighting of an address updates its stored reading instead of adding an
                // entry, so the list holds one entry per stick.
                if (dev.mDevice.getAddress().equals(device.getAddress()))
                {
                    dev.mRssi = rssi;
                    deviceFound = true;
                    break;
                }
            }

            if (!deviceFound)
            {
                mRssiDevices.add(new RssiDevice(device, rssi));
                Log.e("tag", String.valueOf(rssi));
                Log.e("tag", String.valueOf(device.getName()));
                Log.e("tag", String.valueOf(device.getAddress()));
                Log.e("tag", String.valueOf(mRssiDevices.size()));
            }

            // Pick the stick with the strongest signal seen so far
            RssiDevice maxDevice = null;
            // Starts below the readings, so the first entry in the list becomes the candidate.
            int rssiMax = -200;
            for (RssiDevice dev : mRssiDevices)
            {
                if (dev.mRssi > rssiMax)
                {
                    maxDevice = dev;
                    rssiMax = dev.mRssi;
                }
            }

            if (maxDevice == null)
                return null;

            // The strongest stick is accepted only above -68 dBm. For example, readings A at -75
            // and B at -60 give B, while A at -75 alone returns null and the scan keeps listening.
            if (rssiMax > -68)
                validDevice = maxDevice.mDevice;
        }

        return validDevice;
    }


    private void stopLedBlinker()
    {
        if (ledBlinker != null)
            ledBlinker.stop();
    }

    /**
     * Any earlier blinker is stopped first, so two tasks never send colours to the stick at once.
     */
    private void startLedBlinker()
    {
        stopLedBlinker();
        ledBlinker = new LedBlinker();
        ledBlinker.execute();
    }


    /**
     * Shows Yes and No so the user can say whether the physical stick is blinking, and starts the
     * colour cycle that makes it blink.
     */
    @Subscribe
    public void onEventMainThread(BleEvents.StickConnected event)
    {
        Log.d(TAG, "=======~CONNECTED");
        yes_btn.setVisibility(View.VISIBLE);
        no_btn.setVisibility(View.VISIBLE);
        ble_connect_btn.setVisibility(View.GONE);
        ble_connect_btn.setBackgroundResource(R.drawable.nomal_button);
        ble_connect_btn.setEnabled(true);
        yes_btn.setBackgroundResource(R.drawable.small_normal_btn);
        no_btn.setBackgroundResource(R.drawable.small_normal_btn);
        yes_btn.setEnabled(true);
        no_btn.setEnabled(true);

        tutorial_first.setText(getString(R.string.blank_led1));
        tutorial_second.setText(getString(R.string.blank_led2));
        startLedBlinker();
    }


    /**
     * Clears the candidate so yes_btn cannot confirm a dropped stick and stops the blinker. It
     * then resets the buttons and shows a failure dialog through mHandler on the UI thread.
     */
    @Subscribe
    public void onEventMainThread(BleEvents.StickDisconnected event)
    {
        Log.d(TAG, "=======~DISCONNECTED");
        mConnectedDevice = null;
        stopLedBlinker();
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                yes_btn.setVisibility(View.GONE);
                no_btn.setVisibility(View.GONE);
                ble_connect_btn.setVisibility(View.VISIBLE);
                ble_connect_btn.setEnabled(true);
                ble_connect_btn.setBackgroundResource(R.drawable.nomal_button);
                setTutorialImage(R.drawable.img_lightstick_02);

                AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(TutorialActivity.this);
                dialog.setMessage(R.string.ble_connect_fail);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ble_connect_btn.setEnabled(true);
                        ble_connect_btn.setBackgroundResource(R.drawable.nomal_button);
                    }
                }).show();
            }
        });
    }


    /**
     * Replies form a chain. An accepted seat reply asks for the device name, the name reply stores
     * it and asks for the version, and the version reply stores it and disconnects.
     */
    @Subscribe
    public void onEventMainThread(BleEvents.StickRxData event)
    {
        Log.d(TAG, "=======~" + BleStick.bytesToHex(event.value));
        Log.e(TAG, "" + event.cmd);


        switch (event.cmd)
        {
            case CMD_SEAT_INFO:
                // A first byte of 0x53 accepts the seat reply and asks for the name; any other
                // value shows a dialog whose Yes closes the screen.
                if (event.value[0] == (byte)0x53)
                {
                    mBleStick.getDeviceName();
                }
                else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(TutorialActivity.this);
                            dialog.setMessage(R.string.ble_connect_fail2);
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                        }
                    });
                }
                break;

            case CMD_DEVICE_NAME:
            {
                // Bytes are turned into text with the platform default charset.
                String receivedString = new String(event.value);
                Log.e("tag device name", receivedString);

                SystemInfoDBHelper systemInfoDBHelper = app.getSystemInfoDBHelper();
                // Stored in the slot this screen was opened for, as at registration.
                if (ble == 1) systemInfoDBHelper.setBle_name1(receivedString);
                else if (ble == 2) systemInfoDBHelper.setBle_name2(receivedString);
                else systemInfoDBHelper.setBle_name3(receivedString);

                mBleStick.getDeviceVersion();
            }
            break;

            case CMD_DEVICE_VERSION:
            {
                String receivedString = new String(event.value);
                Log.e("tag deviceversion name", receivedString);

                SystemInfoDBHelper systemInfoDBHelper = app.getSystemInfoDBHelper();
                if (ble == 1) systemInfoDBHelper.setBle_version1(receivedString);
                else if (ble == 2) systemInfoDBHelper.setBle_version2(receivedString);
                else systemInfoDBHelper.setBle_version3(receivedString);

                // The link is dropped once the version is stored, ending the chain.
                mBleStick.disconnect();
            }
            break;
        }
    }


    /**
     * Blinks the stick in the background. doInBackground only sleeps and calls publishProgress,
     * while onProgressUpdate, which AsyncTask runs on the UI thread, sends the colour and swaps
     * the illustration.
     */
    private class LedBlinker extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Cleared by stop() and checked before each step, so a stopped blinker sends no further
         * colours.
         */
        boolean run = true;

        public void stop() {
            run = false;
            // cancel(true) also interrupts the worker thread, but SystemClock.sleep ignores
            // interrupts, so the run flag is what ends the sequence at the next step.
            cancel(true);
        }

        /**
         * Returns false without waiting once stopped or when the stick is not connected, which
         * ends doInBackground early.
         */
        private boolean displayColor(int colorIndex, long delay)
        {
            boolean success = false;
            if (run && mBleStick.isConnected())
            {
                publishProgress(colorIndex);

                SystemClock.sleep(delay);
                success = true;
            }

            return success;
        }

        /**
         * Runs colours 0 to 3 for 500 ms each and 4 for 1000 ms, twice: at most 2 × (4 × 500 +
         * 1000) = 6000 ms.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            if (!displayColor(0, 500))
                return null;

            if (!displayColor(1, 500))
                return null;

            if (!displayColor(2, 500))
                return null;

            if (!displayColor(3, 500))
                return null;

            if (!displayColor(4, 1000))
                return null;

            if (!displayColor(0, 500))
                return null;

            if (!displayColor(1, 500))
                return null;

            if (!displayColor(2, 500))
                return null;

            if (!displayColor(3, 500))
                return null;

            if (!displayColor(4, 1000))
                return null;

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Index 4 sends colour 0,0,0 and restores the unlit illustration, so each round ends
            // dark.
            switch (values[0])
            {
                case 0:
                    Log.d(TAG, "onProgressUpdate: SET COLOR 0");
                    mBleStick.setColor(95, 95, 255);
                    setTutorialImage(R.drawable.img_lightstick_03_02_light_02);
                    break;

                case 1:
                    Log.d(TAG, "onProgressUpdate: SET COLOR 1");
                    mBleStick.setColor(95, 175, 255);
                    setTutorialImage(R.drawable.img_lightstick_03_02_light_03);
                    break;

                case 2:
                    Log.d(TAG, "onProgressUpdate: SET COLOR 2");
                    mBleStick.setColor(0, 215, 255);
                    setTutorialImage(R.drawable.img_lightstick_03_02_light_04);
                    break;


                case 3:
                    Log.d(TAG, "onProgressUpdate: SET COLOR 3");
                    mBleStick.setColor(255, 175, 175);
                    setTutorialImage(R.drawable.img_lightstick_03_02_light_05);
                    break;

                case 4:
                    Log.d(TAG, "onProgressUpdate: SET COLOR 4");
                    mBleStick.setColor(0, 0, 0);
                    setTutorialImage(R.drawable.img_lightstick_02);
                    break;

            }
        }
    }



    /**
     * Pairs a scanned device with its latest reading; mRssi is overwritten on each repeat
     * sighting.
     */
    private class RssiDevice
    {
        BluetoothDevice mDevice;
        int mRssi;

        public RssiDevice(BluetoothDevice device, int rssi)
        {
            mDevice = device;
            mRssi = rssi;
        }
    }

    /**
     * Only the enable-Bluetooth prompt is expected here. Declining it closes the screen, since
     * nothing below can scan without Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK)
                {
                    Toast.makeText(this, getString(R.string.ble_on), Toast.LENGTH_SHORT).show();
                } else
                {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, getString(R.string.ble_on_check), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                Log.e(TAG, "wrong request code");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case MY_PERMISSION_REQUEST_STORAGE :
                // Both of the first two results must be granted. The granted branch does nothing,
                // and any other outcome is only logged.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else {
                    Log.d(TAG, "Permission always deny");
                }
                break;
        }
    }

    /**
     * Asks only when any of the four checked permissions is missing. The request lists the two
     * location permissions plus BLUETOOTH and BLUETOOTH_ADMIN, and the answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission()
    {
        if( checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // The toast appears only when the system suggests a rationale for storage writing,
            // which happens after an earlier refusal.
            if(shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
            }
            String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

            requestPermissions(permissions, MY_PERMISSION_REQUEST_STORAGE);
        }
    }

    /**
     * Releases the decoded bitmap behind a view's background. The callback is cleared so the
     * drawable no longer refers to the view, the bitmap is recycled, and the background is removed
     * so nothing draws a recycled bitmap.
     */
    private void recycleView(View rootView) {
        if(rootView != null) {
            Drawable bgDrawable =rootView.getBackground();
            if (bgDrawable != null) {
                bgDrawable.setCallback(null);
                ((BitmapDrawable) bgDrawable).getBitmap().recycle();
                rootView.setBackground(null);
            }
        }
    }
}
