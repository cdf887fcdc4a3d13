/*
 * Settings screen with a push on/off switch and buttons that open the account and software
 * information screens. The switch's view tag holds its state as "0" or "1", and each tap flips it,
 * swaps the toggle image and saves the new value to preferences.
 */
package obrovio.com.wyth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;

public class SettingActivity extends BaseActivity{
    private static final String TAG = SettingActivity.class.getSimpleName();

    private ImageView img_as_push_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        setWindowCaptureStatus(getWindow());

        img_as_push_switch=(ImageView)findViewById(R.id.img_as_push_switch);
        // The layout shows the switch on; a saved "0" turns it off.
        if(SharedPreferenceManager.getInstance().getSharedPre(this, Constants.KEY_PUSH_ON_OFF, "1").equals("0")){
            img_as_push_switch.setTag("0");
            img_as_push_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.list_toggle_off));
        }


    }

    public void back_btn_click(View v){
        finish();
    }

    public void push_switch_click(View v){
        // The tag is the current state: "0" becomes "1", any other value becomes "0", and the
        // image changes to match.
        if(v.getTag().toString().equals("0")){
            v.setTag("1");
            img_as_push_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.list_toggle_on));
        }else{
            v.setTag("0");
            img_as_push_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.list_toggle_off));
        }

        String pushOnOff=v.getTag().toString();
        // Saved under the literal key "pushOnOff" as the string "0" or "1".
        SharedPreferenceManager.getInstance().setSharedPre(SettingActivity.this,"pushOnOff",pushOnOff);
    }

    /**
     * Shared by several buttons, told apart by their tags: "0" opens AccountActivity, and any
     * other tag opens SoftwareinfoActivity.
     */
    public void activity_call_btn_click(View v){
        Intent intent;
        if(v.getTag().toString().equals("0")){
            intent=new Intent(SettingActivity.this,AccountActivity.class);
        }else{
            intent=new Intent(SettingActivity.this,SoftwareinfoActivity.class);
        }
        startActivity(intent);
    }
}
