/*
 * Lets the user pick a floor, zone, row and column on four wheels in a dimmed dialog and returns
 * the four picked strings through OnSelectListener. The caller supplies allObj, an array of floor
 * objects that each hold "zone", "row" and "col" string arrays, plus the four starting lists.
 * Picking a floor rebuilds the zone, row and column lists from that floor and resets each to its
 * first entry. Picking a row whose text contains "xx" moves the column wheel. label_setting keeps
 * the visible labels and the floor, zone, row and col fields in step, and the button reports those
 * fields.
 */
package obrovio.com.wyth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.R;
import obrovio.com.wyth.common.WheelView;

public class TicketInfoInputDialog extends Dialog implements WheelView.OnWheelViewListener {

    private static final String TAG = TicketInfoInputDialog.class.getSimpleName();

    WheelView stringPicker,stringPicker2,stringPicker3,stringPicker4;
    TextView label1, label2, label3, label4;
    /**
     * The constructor replaces these with the caller's lists, so the clear() and add() calls in
     * setFloorIndex change the caller's lists as well.
     */
    public ArrayList<String> floors = new ArrayList<String>();
    public ArrayList<String> zones = new ArrayList<String>();
    public ArrayList<String> rows = new ArrayList<String>();
    public ArrayList<String> cols;
    JSONArray allObj;
    Button next_btn;
    Context context;
    /**
     * Current picks, written only through label_setting.
     */
    String floor, zone, row, col;


    private OnSelectListener mListener;
    public interface OnSelectListener {
        public void onSelect(String floor, String zone, String row, String col);
    }
    public void setOnSelectListener(OnSelectListener listener){
        this.mListener = listener;
    }

    public TicketInfoInputDialog(Context context, JSONArray allObj, ArrayList<String> floors, ArrayList<String> zones, ArrayList<String> rows, ArrayList<String> cols) {
        super(context);
        this.context = context;
        this.allObj = allObj;
        this.floors = floors;
        this.zones = zones;
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.choice_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.6f;

        int width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = (int) (width * 0.9);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);


        stringPicker = (WheelView) findViewById(R.id.string_picker1);
        stringPicker2 = (WheelView) findViewById(R.id.string_picker2);
        stringPicker3 = (WheelView) findViewById(R.id.string_picker3);
        stringPicker4 = (WheelView) findViewById(R.id.string_picker4);
        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        label3 = (TextView) findViewById(R.id.label3);
        label4 = (TextView) findViewById(R.id.label4);

        stringPicker.setOnWheelViewListener(this);
        stringPicker2.setOnWheelViewListener(this);
        stringPicker3.setOnWheelViewListener(this);
        stringPicker4.setOnWheelViewListener(this);

        stringPicker.setItems(floors);
        stringPicker2.setItems(zones);
        stringPicker3.setItems(rows);
        stringPicker4.setItems(cols);

        // Each starting list must hold at least one entry, or get(0) throws
        // IndexOutOfBoundsException. The labels start on the first entries.
        label_setting(0,floors.get(0));
        label_setting(1,zones.get(0));
        label_setting(2,rows.get(0));
        label_setting(3,cols.get(0));

        // The button with id cancel_btn confirms: it reports the current picks and closes the
        // dialog. setOnSelectListener must be called before the button is pressed, because
        // mListener is used without a null check.
        next_btn = (Button) findViewById(R.id.cancel_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(floor,zone,row,col);
                dismiss();
            }
        });



    }

    @Override
    public void onWheelItemSelected(WheelView wheel, int position, String title) {

        Log.d(TAG,position+"    "+title);
        if(wheel.equals(stringPicker)){
            // Wheel positions are treated as one more than the floor's index in allObj, so
            // position 1 loads allObj entry 0.
            setFloorIndex(position-1,false);
            label_setting(0,title);
        }else if(wheel.equals(stringPicker2)){
            label_setting(1,title);
        }else if(wheel.equals(stringPicker3)){
            // onRowChanged reassigns only its own copy of title, so the row label still gets the
            // original text. onRowChanged runs first, so the column label can change before the
            // row label is set.
            onRowChanged(title);
            label_setting(2,title);
        }else{
            label_setting(3,title);
        }
    }




    /**
     * num 0, 1 and 2 set the floor, zone and row. Any other value, including a negative one, sets
     * the column.
     */
    public void label_setting(int num, String text)
    {
        if(num==0) {
            floor = text;
            label1.setText(text);
        }
        else if(num==1) {
            zone = text;
            label2.setText(text);
        }
        else if(num==2) {
            row = text;
            label3.setText(text);
        }
        else {
            col = text;
            label4.setText(text);
        }

    }


    /**
     * Refills zones, rows and cols from the chosen floor object and gives each list to its wheel,
     * then selects entry 0 on those three wheels and labels. A JSONException, such as from an
     * index out of range or a missing key, is printed and stops the method partway, leaving lists
     * cleared before that point empty or partly refilled. An empty array reaching get(0) throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    private void setFloorIndex(int index, boolean isFirst){
        final String ZONE = "zone";
        final String ROW = "row";
        final String COL = "col";
        try{
            zones.clear();
            JSONObject floorObj = allObj.getJSONObject(index);
            JSONArray zoneArray = floorObj.getJSONArray(ZONE);
            for(int j=0;j<zoneArray.length();j++) {
                zones.add(zoneArray.getString(j));
            }

            stringPicker2.setItems(zones);

            rows.clear();
            JSONArray rowArray = floorObj.getJSONArray(ROW);
            for(int j=0;j<rowArray.length();j++) {
                rows.add(rowArray.getString(j));
            }

            stringPicker3.setItems(rows);

            cols.clear();
            JSONArray colArray = floorObj.getJSONArray(COL);
            for(int j=0;j<colArray.length();j++) {
                cols.add(colArray.getString(j));
            }

            stringPicker4.setItems(cols);

            //Zone, Row, Col를 reset해준다.
            stringPicker2.setSeletion(0);
            stringPicker3.setSeletion(0);
            stringPicker4.setSeletion(0);

            label_setting(1,zones.get(0));
            label_setting(2,rows.get(0));
            label_setting(3,cols.get(0));
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Example: "3XX번" lowercases to "3xx번", loses every x and the 번 to leave "3", gives 300 - 1 =
     * 299, and selects the 300th column. "0xx" gives -1, which is clamped to 0. Any other leftover
     * character makes Integer.valueOf throw NumberFormatException. Titles without "xx" leave the
     * column unchanged.
     */
    private void onRowChanged(String title){
        // 열 이름이 "xx"를 포함하면 숫자 * 100 번째 번호로 이동한다.

        title = title.toLowerCase();

        if(title.contains("xx")) {
            title = title.replace("x", "");
            title = title.replace("번","");
            Integer colIndex = Integer.valueOf(title)*100;
            colIndex -= 1;
            if(colIndex<0)colIndex=0;
            stringPicker4.setSeletion(colIndex);
            // cols must hold more than colIndex entries, or get() throws.
            label_setting(3,cols.get(colIndex));
        }
    }
}
