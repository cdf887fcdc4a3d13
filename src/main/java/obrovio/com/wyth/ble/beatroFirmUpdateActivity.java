/*
 * Runs a firmware update for the connected light stick. onCreate picks a firmware zip URL,
 * animation and model strings from the Bluetooth device name, then a background task downloads the
 * zip into app storage while a horizontal progress dialog shows its percentage. When the task
 * ends, onFileDownloaded either reports a failed download or hands the local path to the Nordic
 * DFU service, whose progress listener drives the on-screen progress bar. A completed DFU and a
 * DFU error both end in httpRequest_update_result, which logs the outcome to a backend over Volley
 * and then shows a result dialog whose OK button closes the screen.
 */
package obrovio.com.wyth.ble;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Bluetooth.dfu.DfuService;
import obrovio.com.wyth.R;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;

/**
 * Keeps the per-device strings chosen in onCreate (stick_version, stick_model, updateFirmwareVer)
 * so they can be sent later with the update log.
 */
public class beatroFirmUpdateActivity extends BaseActivity {

    private static final String TAG = "beatroFirmUpdateActivity";
    private ImageView img_bfua_ani;
    private TextView text_bfua_ment;
    private ProgressDialog progressDialog;

    /**
     * These two values bound the part of the progress bar given to the DFU phase: the DFU percent
     * is scaled into the range between them, and onDfuCompleted fills the rest up to 100.
     */
    private static int PROGRESS_DOWNLOADED = 10;
    private static int PROGRESS_FIRMWAREINJECTED = 95;

    /**
     * Holds the remote zip URL from onCreate until startFirmwareUpdate replaces it with the local
     * downloaded path; onDestroy deletes the file at whatever path it then holds.
     */
    private String firmwareFilePath;
    /**
     * Created only by update_result_alertdialog; onTouchEvent dismisses it.
     */
    AlertDialog alertDialog;


    String stickName;
    private ProgressBar progressbar;
    private TextView progressValue;
    /**
     * Sent as stick_firmware_version in the update log; stays empty when the device name matches
     * none of the branches in onCreate.
     */
    String updateFirmwareVer = "";

    String stick_version;
    String stick_model;

    /**
     * A new queue is created on each call to httpRequest_update_result.
     */
    public RequestQueue requestQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beatrofirmupdate);

        setWindowCaptureStatus(getWindow());
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window go to the windows behind it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        );

        text_bfua_ment = findViewById(R.id.text_bfua_ment);
        img_bfua_ani = findViewById(R.id.img_bfua_ani);

        //Progress bar
        progressbar = findViewById(R.id.progress_firmware);
        progressValue = findViewById(R.id.tv_value);

        //Firmware Update File & Bg Image set
        stickName = BleControllerAll.getInstance().device.getName();
        // Each supported device name selects its own zip URL, message text, animation drawable and
        // the model and version strings reported to the backend; names are compared exactly and
        // case-sensitively.
        if(stickName.equals("EXO_FANLIGHT"))
        {
            firmwareFilePath = "https://service.firmware.example/firmware/EXO-V3.zip";
            text_bfua_ment.setText(getString(R.string.firmware_updating_color_red));
            img_bfua_ani.setBackgroundResource(R.drawable.firmware_update_animation_exo);
            stick_version = "SME-EXO-OFL03";
            stick_model = "EXO_Official_Fanlight_3.0";
            updateFirmwareVer = Constants.EXO_STICK_FIRMWARE_VER;
        }
        else if(stickName.equals("NCT_OFL_V1"))
        {
            firmwareFilePath = "https://service.firmware.example/firmware/NCT-V1.zip";
            text_bfua_ment.setText(getString(R.string.firmware_updating_color_clear));
            img_bfua_ani.setBackgroundResource(R.drawable.firmware_update_animation_nct);

            stick_version = "SME-NCT-OFL01";
            stick_model = "NCT_Official_Fanlight";
            updateFirmwareVer = Constants.NCT_STICK_FIRMWARE_VER;
        }
        else if(stickName.equals("WayV_OFL_V1"))
        {
            firmwareFilePath = "https://service.firmware.example/firmware/WayV-V1.zip";
            text_bfua_ment.setText(getString(R.string.firmware_updating_color_red));
            img_bfua_ani.setBackgroundResource(R.drawable.firmware_update_animation_wayv);

            stick_version = "SME-WayV-OFL01";
            stick_model = "WayV_Official_Fanlight";
            updateFirmwareVer = Constants.WayV_STICK_FIRMWARE_VER;

        }
        else if(stickName.equals("RV_OFL_V1"))
        {
            firmwareFilePath = "https://service.firmware.example/firmware/RV-V1.zip";
            text_bfua_ment.setText(getString(R.string.firmware_updating_color_clear));
            img_bfua_ani.setBackgroundResource(R.drawable.firmware_update_animation_rv);

            stick_version = "SME-RV-OFL01";
            stick_model = "Red_Velvet_Official_Fanlight";
            updateFirmwareVer = Constants.RV_STICK_FIRMWARE_VER;
        }
        // The cast needs the background set above to be an AnimationDrawable; the animation then
        // runs for the whole update.
        AnimationDrawable start_aniDrawable = (AnimationDrawable)img_bfua_ani.getBackground();
        start_aniDrawable.start();

        // The dialog cannot be cancelled by touch or back, so it stays up until onFileDownloaded
        // or onDestroy cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.firmware_download));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The download runs off the main thread; onPostExecute then continues the flow on the main
        // thread through onFileDownloaded.
        new DownloadFileFromURL().execute(firmwareFilePath);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // DFU progress no longer reaches this screen once it is gone.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);

        // Cancels the download dialog if the screen closes before the download finished.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        // Removes the zip named by the field and clears the field, so a repeated call does
        // nothing.
        if(firmwareFilePath != null) {
            File downloadedFirmwareFile = new File(firmwareFilePath);
            if(downloadedFirmwareFile.exists()) {
                downloadedFirmwareFile.delete();
            }
            firmwareFilePath = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // the back key is ignored while the update runs
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the key, so the activity is not finished mid-update.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads the zip named by the first argument; the local path is passed on through the
     * downloadedFile field rather than the task result, which stays null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String>
    {
        /**
         * Stays null unless the whole copy finished without an exception; onFileDownloaded reads
         * null as a failed download.
         */
        private String downloadedFile;
        HttpURLConnection conn = null;

        /**
         * Always the same fixed name in the app's private files directory, so each run replaces
         * the previous download; an old copy is deleted first.
         */
        private String getTempFilePath()
        {
            File fullFilePath = getFilesDir();
            String targetFileName = fullFilePath + "/wythtemp.zip";

            File targetFile = new File(targetFileName);
            if(targetFile.exists()) {
                targetFile.delete();
            }

            return targetFileName;
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            String targetFile = getTempFilePath();
            InputStream input = null;
            OutputStream output = null;

            try
            {
                // Only the first argument is used.
                URL url = new URL(f_url[0]);

                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.connect();
                conn.getResponseCode();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conn.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File downloadFile = new File(targetFile);
                if( downloadFile.exists() == false)
                    downloadFile.createNewFile();

                // Opening with append set to false truncates any existing file.
                output = new FileOutputStream(downloadFile, false);

                byte data[] = new byte[1024];

                long total = 0;
                // Copies in 1 KB chunks and publishes the running percentage after each one as a
                // string, since the progress type is String; for example 512000 of 1024000 bytes
                // publishes 50.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Set only after both streams closed normally, so a partial download leaves the
                // field null.
                downloadedFile = targetFile;
            }
            catch (Exception e)
            {
                // The error is only printed; the null downloadedFile carries the failure on to
                // onFileDownloaded.
                System.out.println(e.getMessage()+"-"+f_url[0]);
            }
            finally
            {
                // On an error too, the streams are closed and the first connection is released.
                try { if (output != null) output.close(); } catch (IOException e) { }
                try { if (input != null) input.close(); } catch (IOException e) { }
                if (conn != null) conn.disconnect();
            }

            // The result is not used; onPostExecute reads downloadedFile instead.
            return null;
        }

        /**
         * Runs on the main thread; the percentage string from publishProgress is parsed back to an
         * int for the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            if( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.setProgress( Integer.parseInt(progress[0]) );
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            // file_url is always null here because doInBackground returns null.
            onFileDownloaded(downloadedFile);
        }
    }

    private void onFileDownloaded(String filepath){
        // A null path means the download failed; the failure is logged to the backend with status
        // 2 and no DFU is started.
        if(filepath == null){
            httpRequest_update_result(2, "firmware file download failed");
            return;
        }

        if( progressDialog != null ){
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        startFirmwareUpdate( filepath );
    }

    private void startFirmwareUpdate( String filepath )
    {
        // Storing the local path here lets onDestroy delete the downloaded zip.
        firmwareFilePath = filepath;

        // Without the controller there is no device to update, so the method returns and no result
        // is logged.
        if( BleControllerAll.getInstance() == null ){
            return;
        }

        // The listener is registered before the service starts so its first events reach this
        // screen; onDestroy unregisters it.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        // The DFU target is the device currently held by BleControllerAll; the bond is kept, a
        // packet receipt notification is asked for every 12 packets, and the experimental
        // buttonless switch into DFU mode is allowed for Secure DFU.
        final DfuServiceInitiator starter = new DfuServiceInitiator(BleControllerAll.getInstance().device.getAddress())
                .setDeviceName(BleControllerAll.getInstance().device.getName())
                .setKeepBond(true)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // From Android 8.0 the DFU service's notification needs a channel, so it is created before
        // the service starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }

        // The URI argument is null, so the zip is read from the file path.
        starter.setZip( null, filepath);

        starter.start(this, DfuService.class);
    }

    /**
     * Receives the DFU service's events; most only print the stage, while completion and error
     * both lead to the backend log and the result dialog.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(final String deviceAddress) {

            System.out.println("############ onDeviceConnecting");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            System.out.println("############ onDfuProcessStarting");
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            System.out.println("############ onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            System.out.println("############ onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            System.out.println("############ onDeviceDisconnecting");
        }

        // Sets the bar to 100 before reporting success with status 1 and an empty reason.
        public void onDfuCompleted(String deviceAddress) {
            System.out.println("############ onDfuCompleted");

            if( progressbar != null ) {
                progressbar.setProgress(100);
                progressValue.setText("100%");
            }

            httpRequest_update_result(1, "");


        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // An abort is only printed; no result is logged and no dialog appears.
            System.out.println("############ onDfuAborted");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            System.out.println("############ onProgressChanged " + percent);
            if( progressbar != null ) {
                // Scales the DFU percent into the 10 to 95 range with integer division; for
                // example 50% gives 10 + 85 * 50 / 100 = 10 + 42 = 52, and 100% gives 95.
                progressbar.setProgress(PROGRESS_DOWNLOADED + (((PROGRESS_FIRMWAREINJECTED - PROGRESS_DOWNLOADED) * percent) / 100));
                progressValue.setText((PROGRESS_DOWNLOADED + (((PROGRESS_FIRMWAREINJECTED - PROGRESS_DOWNLOADED) * percent)) / 100) + "%");

            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // The DFU library's message becomes the fail_reason sent with status 2.
            System.out.println("############ onError " + error);

            // alert fail
            httpRequest_update_result(2, message);

        }
    };

    // update result
    public void httpRequest_update_result(final int update_status, String fail_reason) {

        // Falls back to an empty string when no auth key is saved.
        String auth_key = SharedPreferenceManager.getInstance().getSharedPre(this, "authKey","");
        // App version
        String version = null;
        // If the lookup fails, version stays null and string concatenation sends it as the text
        // null.
        try{
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch(PackageManager.NameNotFoundException e){

        }

        showIndicator();
        requestQueue = Volley.newRequestQueue(this);

        // Every field goes into the GET query string; only fail_reason is encoded, the others are
        // appended as they are.
        String url = "https://app.backend.example/stick/add-log-firmware-update?auth_key="+auth_key;
        String param_url;
        //update_status = 1 정상처리, 2 에러발생
        param_url = url+"&update_status="+update_status;

        param_url = param_url+"&app_version="+version;
        param_url = param_url+"&device_platform="+"android";
        param_url = param_url+"&device_os_version="+Build.VERSION.RELEASE;
        param_url = param_url+"&device_model="+ Build.MODEL;
        param_url = param_url+"&device_vendor="+Build.MANUFACTURER;
        param_url = param_url+"&stick_version="+stick_version;
        param_url = param_url+"&stick_model="+stick_model;
        // stick_no is always sent empty.
        param_url = param_url+"&stick_no="+"";
        param_url = param_url+"&stick_firmware_version="+updateFirmwareVer;
        // the reason is free text, so it is URL-encoded before it goes into the query
        String encoded_reason = String.valueOf(fail_reason);
        // Spaces become plus signs, so a reason of bad file is sent as bad+file; UTF-8 is always
        // supported, so the catch is not reached in practice.
        try{
            encoded_reason = URLEncoder.encode(encoded_reason, "UTF-8");
        }catch(UnsupportedEncodingException e){

        }
        param_url = param_url+"&fail_reason="+encoded_reason;
        // Volley delivers both listeners on the main thread, so they can build dialogs directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, param_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // json parsing
                        hideIndicator();

                        try{
                            JSONObject jsonObject_info = new JSONObject(response);
                            // Reading code through toString lets both a numeric and a string 1
                            // match.
                            String code = jsonObject_info.get("code").toString();

                            // For any other code no dialog appears and the screen stays open.
                            if(code.equals("1")) {

                                // code 가 0 응답이면 텍스트 업데이트 안함
                                update_result_alertdialog(getString(update_status == 1 ? R.string.firmware_updated_1 : R.string.firmware_error));
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            // A response that is not JSON or has no code key is shown as a
                            // failure, whatever update_status was.
                            update_result_alertdialog(getString(R.string.firmware_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network or server error also shows the failure text, even after a
                    // successful DFU.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        update_result_alertdialog(getString(R.string.firmware_error));
                    }
                }
        );

        requestQueue.add(stringRequest);

    }

    /**
     * The dialog can only be left through OK, which finishes the activity and so runs the cleanup
     * in onDestroy.
     */
    public void update_result_alertdialog(String message){
        //Builder으로 만드는 방식
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert))
                .setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch dismisses the result dialog; returning false leaves the event
        // unhandled.
        if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
            System.out.println("TOuch outside the dialog ******************** ");
            alertDialog.dismiss();
        }
        return false;
    }
}
