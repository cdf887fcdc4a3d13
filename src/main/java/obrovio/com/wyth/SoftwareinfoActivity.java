/*
 * Shows the installed app version next to a server version cached in shared preferences. The
 * update area and button are made visible only when the shared update flag equals 1. Tapping that
 * button builds a message from the cached server version and passes it to the base class's alert
 * dialog.
 */
package obrovio.com.wyth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;

public class SoftwareinfoActivity extends BaseActivity {
    private static final String TAG = "SoftwareinfoActivity";

    private TextView text_as_device_ver;
    private TextView text_as_new_ver;
    private LinearLayout ll_as_new_ver_area;
    private Button btn_as_update;

    /**
     * Cached server version, kept as a field so app_update_btn_click can put it in its message; it
     * is empty when the preference was never stored.
     */
    String serverVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_softwareinfo);

        setWindowCaptureStatus(getWindow());

        text_as_device_ver = findViewById(R.id.text_as_device_ver);
        ll_as_new_ver_area = findViewById(R.id.ll_as_new_ver_area);
        text_as_new_ver = findViewById(R.id.text_as_new_ver);
        btn_as_update = findViewById(R.id.btn_as_update);

        // Stays null if the package lookup fails, and TextView treats null text as empty, so the
        // label then shows nothing.
        String clientVer = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            clientVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        text_as_device_ver.setText(clientVer);

        serverVer = SharedPreferenceManager.getInstance().getSharedPre(this, "serverVer", "");

        text_as_new_ver.setText(serverVer);

        // For any other value the area and button keep whatever visibility the layout gives them.
        if(Constants.APP_UPDATE_STATUS == 1){
            ll_as_new_ver_area.setVisibility(View.VISIBLE);
            btn_as_update.setVisibility(View.VISIBLE);
        }

    }

    public void back_btn_click(View view){
        finish();
    }

    public void app_update_btn_click(View v){
        String msg = String.format(getResources().getString(R.string.appupdatement), serverVer);
        basic_alert_dialog(getResources().getString(R.string.alert), msg, false, 1);
    }

}
