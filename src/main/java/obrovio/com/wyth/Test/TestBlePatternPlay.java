/*
 * Test screen for sending colors to the stick. The picker button opens an HSV dialog whose chosen
 * color both fills the on-screen circle and is sent to the stick. The connect button opens
 * TutorialActivity in single mode for a result, and a successful return turns the stick red.
 */
package obrovio.com.wyth.Test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import obrovio.com.wyth.Activity.TutorialActivity;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Bluetooth.BleStick;
import obrovio.com.wyth.Dialog.HSVColorPickerDialog;
import obrovio.com.wyth.R;

public class TestBlePatternPlay extends AppCompatActivity implements View.OnClickListener {
    public static final int CONNECT_STICK = 0xff0;
    ImageView colorCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ble_pattern_play);
        findViewById(R.id.color_picker_button).setOnClickListener(this);
        findViewById(R.id.connect_button).setOnClickListener(this);

        colorCircle = findViewById(R.id.color_circle);
    }

    private void scanDevice() {

    }

    private void setCircleColor(int color) {
        // Assumes the circle's image is a GradientDrawable; setting its color changes the drawable
        // the view already shows.
        GradientDrawable bgShape = (GradientDrawable) colorCircle.getDrawable();
        bgShape.setColor(color);
    }

    private void showColorPickerDialog() {
        // The dialog opens on 0xff4488cc; only a confirmed selection reaches colorSelected.
        HSVColorPickerDialog cpd = new HSVColorPickerDialog(this, 0xff4488cc,
                new HSVColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void colorSelected(int color) {
                        setCircleColor(color);
                        changeStickColor(color);
                    }

                });
        cpd.setTitle("Pick a color");
        cpd.show();
    }

    private void startConnectDeviceAcitivity() {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("single", true);
        startActivityForResult(intent, CONNECT_STICK);
    }

    private void changeStickColor(int color) {
        BleStick stick = ((WythApplication) getApplication()).getBleStick();
        // If there is no stick, or it is not connected, only the on-screen circle changes.
        if (stick != null && stick.isConnected()) {
            // Alpha is dropped and each channel is passed as 0 to 255; for 0xff4488cc this sends
            // 68, 136 and 204.
            stick.setColor(Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes are checked, so a cancelled tutorial or another request leaves the stick
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == CONNECT_STICK) {
            changeStickColor(Color.RED);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.color_picker_button:
                showColorPickerDialog();
                break;

            case R.id.connect_button:
                startConnectDeviceAcitivity();
                break;
        }

    }
}
