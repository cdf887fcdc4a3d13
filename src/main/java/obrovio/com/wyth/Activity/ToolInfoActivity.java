/*
 * Fills the screen once in onCreate from the system store and makes the back button finish the
 * activity; nothing refreshes the texts afterwards.
 */
package obrovio.com.wyth.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.R;

/**
 * One registered light stick: the name, address and firmware version kept in the slot given by
 * the extra "ble" (1 to 3).
 */
public class ToolInfoActivity extends AbsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_info);
        app.setWindowCaptureStatus(getWindow());

        // Without the extra the slot is 1. Any value other than 1 or 2, such as 0 or 7, reads slot
        // 3's fields, while the title still shows the number given.
        int slot = getIntent().getIntExtra("ble", 1);
        SystemInfoDBHelper system = app.getSystemInfoDBHelper();
        String name = slot == 1 ? system.getBle_name1() : slot == 2 ? system.getBle_name2() : system.getBle_name3();
        String address = slot == 1 ? system.getBle_address1() : slot == 2 ? system.getBle_address2() : system.getBle_address3();
        String version = slot == 1 ? system.getBle_version1() : slot == 2 ? system.getBle_version2() : system.getBle_version3();
        ((TextView) findViewById(R.id.tool_info_title)).setText(getString(R.string.ble) + " " + slot);
        ((TextView) findViewById(R.id.tool_info_name)).setText(name);
        ((TextView) findViewById(R.id.tool_info_address)).setText(address);
        ((TextView) findViewById(R.id.tool_info_version)).setText(version);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
