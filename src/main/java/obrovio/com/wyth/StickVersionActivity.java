/*
 * Shows two fanlight versions for the current artist. When the user picks one, it sends a
 * seat-info request carrying the seat passed in by the previous screen, the chosen stick id and
 * the device name. onCreate stores the concert and seat extras in fields, fills the two cards
 * according to Constants.ARTIST_SEQ, and then requests permissions and checks location settings.
 * The click handler reads the same artist constant, so the card contents and the ids sent follow
 * one artist value.
 */
package obrovio.com.wyth;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;

public class StickVersionActivity extends BaseActivity {
    private static final String TAG = "StickVersionActivity";
    static final int PERMISSIONREQUESTCODE = 100;
    static final int REQUEST_CHECK_SETTINGS = 102;

    /**
     * Concert and seat values from the launching intent, kept only to be forwarded by
     * stick_version_choice_btn_click; a missing extra stays null.
     */
    String concertSubSeq;
    String floor;
    String zone;
    String row;
    String col;
    /**
     * Set on each card tap before the request is made.
     */
    String stickid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickversion);

        setWindowCaptureStatus(getWindow());

        concert_schedule_bg_setting((ImageView) findViewById(R.id.img_acs_bg));

        Intent intent = getIntent();
        concertSubSeq = intent.getStringExtra(Constants.CONCERT_SUB_SEQ);
        floor = intent.getStringExtra(Constants.SEAT_FLOOR);
        zone = intent.getStringExtra(Constants.SEAT_ZONE);
        row = intent.getStringExtra(Constants.SEAT_ROW);
        col = intent.getStringExtra(Constants.SEAT_COL);

        ImageView img_asv_stick_1 = findViewById(R.id.img_asv_stick_1);
        TextView text_asv_title_1 = findViewById(R.id.text_asv_title_1);
        TextView text_asv_sub_1 = findViewById(R.id.text_asv_sub_1);
        TextView text_asv_ver_1 = findViewById(R.id.text_asv_ver_1);

        ImageView img_asv_stick_2 = findViewById(R.id.img_asv_stick_2);
        TextView text_asv_title_2 = findViewById(R.id.text_asv_title_2);
        TextView text_asv_sub_2 = findViewById(R.id.text_asv_sub_2);
        TextView text_asv_ver_2 = findViewById(R.id.text_asv_ver_2);

        // For the two artists handled, card 1 gets the newer model and card 2 the older one; for
        // any other artist the cards keep the layout's own content.
        if(Constants.ARTIST_SEQ == Constants.ARTIST_EXO){
            img_asv_stick_1.setImageResource(R.drawable.stick3_0_vanishing_s);
            text_asv_title_1.setText(getString(R.string.device_title_EXO_V3));
            text_asv_sub_1.setText(getString(R.string.device_description_EXO_V3));
            text_asv_ver_1.setText(getString(R.string.device_version_EXO_V3));
            img_asv_stick_2.setImageResource(R.drawable.stick01_vanishing);
            text_asv_title_2.setText(getString(R.string.device_title_EXO_V2));
            text_asv_sub_2.setText(getString(R.string.device_description_EXO_V2));
            text_asv_ver_2.setText(getString(R.string.device_version_EXO_V2));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SJ){
            img_asv_stick_1.setImageResource(R.drawable.stick_sj_v2_vanishing_s);
            text_asv_title_1.setText(getString(R.string.device_title_SJ_V2));
            text_asv_sub_1.setText(getString(R.string.device_description_SJ_V2));
            text_asv_ver_1.setText(getString(R.string.device_version_SJ_V2));
            img_asv_stick_2.setImageResource(R.drawable.stick_sj_v1_vanishing_s);
            text_asv_title_2.setText(getString(R.string.device_title_SJ_V1));
            text_asv_sub_2.setText(getString(R.string.device_description_SJ_V1));
            text_asv_ver_2.setText(getString(R.string.device_version_SJ_V1));
        }

    checkBLEpermission();
}

    /**
     * On Android 12 and later this asks for BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and on older
     * versions for location plus the legacy Bluetooth permissions. The location-settings check
     * starts at once, without waiting for the user's answer.
     */
    public void checkBLEpermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };

            ActivityCompat.requestPermissions(this, permissions, PERMISSIONREQUESTCODE);
        }else{
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            };

            ActivityCompat.requestPermissions(this, permissions, PERMISSIONREQUESTCODE);
        }

        createLocationRequest();
    }

    /**
     * Checks that settings allow a high-accuracy request at a 10000 ms interval and a 5000 ms
     * fastest interval. If they don't and the problem is resolvable, the system dialog opens with
     * REQUEST_CHECK_SETTINGS; otherwise nothing happens.
     */
    protected void createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(StickVersionActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    public void back_btn_click(View v){
        finish();
    }

    /**
     * The view's tag picks the card: "0" is the first card and any other tag the second, so each
     * card's layout tag must match. For example, in the first artist branch with tag "1", the
     * request goes out with the older stick id and its device name. In the second artist branch
     * the older model shows an alert and returns before any request is sent.
     */
    public void stick_version_choice_btn_click(View v){
        
        // Stays empty when the artist matches neither branch.
        String device_name = "";
        
        if(Constants.ARTIST_SEQ == Constants.ARTIST_EXO){
            if(v.getTag().toString().equals("0")){
                stickid = "SME-EXO-OFL03";
                device_name = "EXO_FANLIGHT";
            }else{
                stickid = "SME-EXO-OFL02";
                device_name = "EXO_Official_Stick2";
            }
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SJ){
            if(v.getTag().toString().equals("0")){
                stickid = "SME-SJ-OFL02";
                device_name = "SJ_OFL_V2";
            }else{
                stickid = "SME-SJ-OFL01";

                // The id is set but not used on this path, since the method returns right after
                // the alert.
                basic_alert_dialog("알림", getString(R.string.suju1_device_alert), false, 0);
                return;
            }
        }

        // Hands the stored seat values, the chosen id and the device name to the base class
        // request, passing the seat values through as received.
        httpRequest_get_seat_info(concertSubSeq, floor, zone, row, col, stickid, device_name);

    }

}
