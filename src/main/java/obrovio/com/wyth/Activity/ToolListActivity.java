/*
 * Shows up to three stored BLE device slots read from the application's SystemInfoDBHelper, each
 * as a row with a name label, an action label and a separator. onCreate binds the views and hides
 * every row through init, then either shows a notice (when the launching intent says hasConcert is
 * false) or calls setValues. setValues removes repeated addresses from the stored slots and
 * reveals rows for the slots that still hold an address. Tapping a row's action label opens
 * ToolInfoActivity with the 1-based slot number under the "ble" extra. StartDialog asks for
 * confirmation, then clears a slot and moves later slots up one place.
 */
package obrovio.com.wyth.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.R;

public class ToolListActivity extends Activity {

    Button back_btn;

    /**
     * Action labels for slots 1 to 3; setValues sets their text to the connect or disconnect
     * string resource.
     */
    TextView text1;
    TextView text2;
    TextView text3;

    /**
     * Row titles for slots 1 to 3, filled with the stored name followed by the first five
     * characters of the stored address.
     */
    TextView tool_name_text1;
    TextView tool_name_text2;
    TextView tool_name_text3;

    LinearLayout line1;
    LinearLayout line2;
    LinearLayout line3;

    /**
     * Assigned only in setValues, from the helper held by the application object.
     */
    SystemInfoDBHelper dbHelper;

    ImageView tool_noti_img;
    TextView tool_noti_text;

    /**
     * Intent extra key; a missing extra is read as true, so the device list is loaded.
     */
    public static final String HAS_CONCERT_KEY="hasConcert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toollist);

        // Must run first: it binds every field used below and hides all rows, so setValues only
        // has to reveal the filled slots.
        init();

        ((WythApplication) getApplication()).setWindowCaptureStatus(getWindow());

        Intent tIntent = getIntent();
        boolean hasConcert = tIntent.getBooleanExtra(HAS_CONCERT_KEY, true);
        if(!hasConcert){
            // These ids are the same views that init stores in tool_noti_img and tool_noti_text.
            findViewById(R.id.tool_noti_img).setVisibility(View.VISIBLE);
            findViewById(R.id.tool_noti_text).setVisibility(View.VISIBLE);
        }else{
            setValues();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each action label starts ToolInfoActivity with its slot number (1, 2 or 3) under "ble".
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ToolListActivity.this, ToolInfoActivity.class);
                i.putExtra("ble", 1);
                startActivity(i);
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ToolListActivity.this, ToolInfoActivity.class);
                i.putExtra("ble", 2);
                startActivity(i);
            }
        });

        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToolListActivity.this, ToolInfoActivity.class);
                i.putExtra("ble", 3);
                startActivity(i);
            }
        });


    }

    /**
     * Leaves all nine row views GONE; only the notice views keep their layout visibility until
     * onCreate or setValues changes them.
     */
    private void init() {
        back_btn = (Button) findViewById(R.id.back_btn);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);

        tool_name_text1 = (TextView) findViewById(R.id.tool_name_text1);
        tool_name_text2 = (TextView) findViewById(R.id.tool_name_text2);
        tool_name_text3 = (TextView) findViewById(R.id.tool_name_text3);

        line1 = (LinearLayout) findViewById(R.id.line1);
        line2 = (LinearLayout) findViewById(R.id.line2);
        line3 = (LinearLayout) findViewById(R.id.line3);

        tool_noti_img = (ImageView) findViewById(R.id.tool_noti_img);
        tool_noti_text = (TextView) findViewById(R.id.tool_noti_text);

        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        tool_name_text1.setVisibility(View.GONE);
        tool_name_text2.setVisibility(View.GONE);
        tool_name_text3.setVisibility(View.GONE);

        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);

    }

    /**
     * The checks below compare the addresses read into locals before any slot is cleared. With
     * slots A, A, B, slot 2 is cleared, leaving A, "", B. With A, B, B, slot 3 is cleared. With A,
     * A, A, slots 2 and 3 are both cleared by the slot 1 checks.
     */
    private void setValues() {

        dbHelper = ((WythApplication) getApplication()).getSystemInfoDBHelper();

        String ble_address1 = dbHelper.getBle_address1();
        String ble_address2 = dbHelper.getBle_address2();
        String ble_address3 = dbHelper.getBle_address3();

        // Clear duplicate entries of the same device address
        if(!"".equals(ble_address1)){
            if (ble_address1.equals(ble_address2)) {

                dbHelper.setBle_address2("");
                dbHelper.setBle_name2("");

            }

            if (ble_address1.equals(ble_address3)) {

                dbHelper.setBle_address3("");
                dbHelper.setBle_name3("");

            }
        }


        // Still uses the local ble_address2, so a slot 2 just cleared above is still compared here
        // with its old value.
        if(!"".equals(ble_address2)){
            if (ble_address2.equals(ble_address3)) {
                dbHelper.setBle_address3("");
                dbHelper.setBle_name3("");

            }
        }

        // The notice depends only on slot 1, read again after de-duplication.
        if ("".equals(dbHelper.getBle_address1())) {

            tool_noti_img.setVisibility(View.VISIBLE);
            tool_noti_text.setVisibility(View.VISIBLE);
        }


        if (!"".equals(dbHelper.getBle_address1())) {


            tool_name_text1.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            // substring(0,5) requires a stored address of at least five characters, otherwise it
            // throws StringIndexOutOfBoundsException.
            tool_name_text1.setText(dbHelper.getBle_name1() + dbHelper.getBle_address1().substring(0,5));
            text1.setText(R.string.ble_connect_text);



            // The separator was set visible above, but this line leaves it GONE.
            line1.setVisibility(View.GONE);

        }

        if (!"".equals(dbHelper.getBle_address2())) {
            tool_name_text2.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);

            tool_name_text2.setText(dbHelper.getBle_name2() + dbHelper.getBle_address2().substring(0,5));

            text2.setText(R.string.ble_disconnect_text);
            // Later slots overwrite the labels of earlier rows. With all three slots filled, text1
            // ends as disconnect, text2 as connect and text3 as disconnect. With only slots 1 and
            // 2 filled, text1 is connect and text2 is disconnect.
            text1.setText(R.string.ble_connect_text);

            line2.setVisibility(View.GONE);

        }

        if (!"".equals(dbHelper.getBle_address3())) {
            tool_name_text3.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);

            tool_name_text3.setText(dbHelper.getBle_name3() + dbHelper.getBle_address3().substring(0,5));
            text3.setText(R.string.ble_disconnect_text);

            text1.setText(R.string.ble_disconnect_text);
            text2.setText(R.string.ble_connect_text);
            line3.setVisibility(View.GONE);

        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy to recycle the resources of the whole view tree under the
        // decor view.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen-view hit with a fixed screen name on every resume, including returns from
        // ToolInfoActivity.
        Tracker mTracker = ((WythApplication) getApplication()).getDefaultTracker();

        mTracker.setScreenName("응원도구 관리");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * On "yes", clears slot ble_num and moves the later slots up by one. With slots A, B, C and
     * ble_num 1, storage becomes B, C, "" and row 3 is hidden. If slot 1 is empty after the move,
     * all three rows are hidden. Rows that stay visible keep their old text; setValues is not run
     * again here.
     */
    private void StartDialog(final int ble_num) {
        new AlertDialogWrapper.Builder(ToolListActivity.this).setTitle(R.string.ble).setMessage(R.string.delete_ble)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ble_num == 1) {
                            dbHelper.setBle_address1(dbHelper.getBle_address2());
                            dbHelper.setBle_name1(dbHelper.getBle_name2());

                            dbHelper.setBle_address2(dbHelper.getBle_address3());
                            dbHelper.setBle_name2(dbHelper.getBle_name3());

                            dbHelper.setBle_address3("");
                            dbHelper.setBle_name3("");
                            if("".equals(dbHelper.getBle_address1())){
                                hide3();
                                hide1();
                                hide2();
                            }else if("".equals(dbHelper.getBle_address1()) ){

                                hide2();
                                hide3();
                            }else{
                                hide3();
                            }
                        } else if (ble_num == 2) {
                            dbHelper.setBle_address2(dbHelper.getBle_address3());
                            dbHelper.setBle_name2(dbHelper.getBle_name3());

                            dbHelper.setBle_address3("");
                            dbHelper.setBle_name3("");
                            if("".equals(dbHelper.getBle_address1())){
                                hide3();
                                hide1();
                                hide2();
                            }else if("".equals(dbHelper.getBle_address1()) ){

                                hide2();
                                hide3();
                            }else{
                                hide3();
                            }
                        } else if (ble_num == 3) {

                            // Slot 3 has no later slot to move up, so it is only cleared and its
                            // row hidden.
                            dbHelper.setBle_address3("");
                            dbHelper.setBle_name3("");
                            hide3();
                        }
                    }
                })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // The "no" button only closes the dialog; nothing stored changes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    /**
     * Hides every view of row 1. hide2 and hide3 do the same for rows 2 and 3.
     */
    private void hide1() {
        tool_name_text1.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
    }

    private void hide2() {
        tool_name_text2.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
    }

    private void hide3() {
        tool_name_text3.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
    }


}
