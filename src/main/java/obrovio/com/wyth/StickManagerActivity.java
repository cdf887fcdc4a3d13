/*
 * Lists three fixed fanlight models and starts device setup for the one the user taps. Before that
 * it asks for camera, storage and the Bluetooth permissions the running Android version needs, and
 * checks location settings through Google Play services. onCreate reads the launch flag, fills the
 * adapter with three empty placeholder objects, then calls checkBLEpermission, which starts the
 * location-settings check. The adapter draws each row from its position alone, and each row's
 * click handler picks a device name by the same position. The launch flag also decides whether the
 * back button closes this screen or opens the concert choice screen.
 */
package obrovio.com.wyth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import org.json.JSONObject;

import obrovio.com.wyth.common.BackPressCloseHandler;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;

public class StickManagerActivity extends BaseActivity {
    private static final String TAG = "StickManagerActivity";

    /**
     * Request codes for the permission dialog and the location-settings resolution; the answers
     * come back through the activity's permission and activity-result callbacks under these codes.
     */
    static final int PERMISSIONREQUESTCODE = 100;
    static final int REQUEST_CHECK_SETTINGS = 102;

    private BackPressCloseHandler backPressCloseHandler; //뒤로가기 연속 2번 눌렀을때 종료

    private ListView mListView = null;
    private ListViewAdapter mAdapter = null;

    /**
     * Launch flag from the intent; the value "back_main" swaps the back icon for a close icon,
     * sends the back button to the concert choice screen and hands the system back key to
     * backPressCloseHandler.
     */
    String actflag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickmanager);

        setWindowCaptureStatus(getWindow());

        backPressCloseHandler = new BackPressCloseHandler(this);

        Intent intent = getIntent();
        actflag = intent.getStringExtra(Constants.ACT_FLAG);
        if(actflag.equals("back_main")){
            ImageView imgbtn_asm_back = findViewById(R.id.imgbtn_asm_back);
            imgbtn_asm_back.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.pop_btn_close_normal));
            imgbtn_asm_back.setScaleType(ImageView.ScaleType.CENTER);
        }

        mListView = (ListView) findViewById(R.id.list_as_stick);
        mAdapter = new ListViewAdapter(this);
        mListView.setAdapter(mAdapter);

        // The three empty objects only set the row count to three, because getView takes each
        // row's image, texts and device name from its position. Adding a row therefore needs a
        // matching branch in getView and in the click handler.
        mAdapter.addItem(new JSONObject());
        mAdapter.addItem(new JSONObject());
        mAdapter.addItem(new JSONObject());

        checkBLEpermission();
    }

    /**
     * Android 12 (S) and later have separate BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions, so
     * they are asked for there. Older versions instead need the legacy Bluetooth permissions plus
     * location, which BLE scanning requires before S. requestPermissions does not block, so the
     * location-settings check below starts while the permission dialog may still be open.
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
     * Asks Google Play services whether the device settings fit a high-accuracy request updating
     * every 10 s (10000 ms) and at most every 5 s (5000 ms). Success needs no action. A resolvable
     * failure opens the system dialog that lets the user turn location on and reports back under
     * REQUEST_CHECK_SETTINGS, while other failures are left alone.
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
                        resolvable.startResolutionForResult(StickManagerActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * With the "back_main" flag the concert choice screen is started on top and this activity
     * stays in the back stack; otherwise this screen simply closes.
     */
    public void back_btn_click(View view){
        if(actflag.equals("back_main")){
            Intent in = new Intent(this, ConcertChoiceActivity.class);
            startActivity(in);
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(actflag.equals("back_main")) {
            backPressCloseHandler.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Holds the row objects and binds rows to views; it is an inner class so it can reach the
     * activity's mAdapter field and its context helpers.
     */
    private class ListViewAdapter extends BaseAdapter {
        private Context mContext = null;
        private ArrayList<JSONObject> mListData = new ArrayList<JSONObject>();

        public ListViewAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addItem(JSONObject item) {
            mListData.add(item);
        }

        public void remove(int position){
            mListData.remove(position);
            dataChange();
        }

        public void clear(){
            mListData.clear();
            dataChange();
        }

        public void sort(){
            dataChange();
        }

        /**
         * Notifies through the activity's mAdapter field, which onCreate points at this same
         * adapter. addItem does not call this, so items added after the list is shown need a
         * separate refresh.
         */
        public void dataChange(){
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // A recycled row reuses the views cached in its tag, so findViewById runs only when a
            // row is first inflated.
            StickManagerActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_stick, null);
                holder.ll_sma_item_area = (LinearLayout) convertView.findViewById(R.id.ll_sma_item_area);
                holder.img_sma_stick  = (ImageView) convertView.findViewById(R.id.img_sma_stick);
                holder.text_sma_stick_name = (TextView) convertView.findViewById(R.id.text_sma_stick_name);
                holder.text_sma_stick_name_sub = (TextView) convertView.findViewById(R.id.text_sma_stick_name_sub);

                convertView.setTag(holder);
            } else {
                holder = (StickManagerActivity.ViewHolder) convertView.getTag();
            }

            // Only positions 0 to 2 set content; any other position keeps whatever the reused view
            // last showed.
            if(position == 0){
                holder.img_sma_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.item_exo_stick));
                holder.text_sma_stick_name.setText("EXO VER 3.0");
                holder.text_sma_stick_name_sub.setText("(EXO Official Fanlight VER 3.0)");
            }else if(position == 1){
                holder.img_sma_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.item_nct_stick));
                holder.text_sma_stick_name.setText("NCT");
                holder.text_sma_stick_name_sub.setText("(NCT Official Fanlight)");
            }else if(position == 2){
                holder.img_sma_stick.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.item_wayv_stick));
                holder.text_sma_stick_name.setText("WayV");
                holder.text_sma_stick_name_sub.setText("(WayV Official Fanlight)");
            }

            // A new listener replaces the old one on each bind, so a recycled view acts for its
            // current position. position is final so the anonymous class can capture it.
            holder.ll_sma_item_area.setOnClickListener(new View.OnClickListener() { @Override
                public void onClick(View v) {
                    if(position == 0){
                        beator_v3_activity_call_setting( 1, "EXO_FANLIGHT");
                    }else if(position == 1){
                        beator_v3_activity_call_setting( 1, "NCT_OFL_V1");
                    }else if(position == 2){
                        beator_v3_activity_call_setting( 1, "WayV_OFL_V1");
                    }

                } });

            return convertView;
        }
    }

    /**
     * Caches one row's four views in the row's tag so getView looks them up only when it inflates
     * a new row.
     */
    private class ViewHolder {
        public LinearLayout ll_sma_item_area;
        public ImageView img_sma_stick;
        public TextView text_sma_stick_name;
        public TextView text_sma_stick_name_sub;
    }
}
