/*
 * Builds the first step of manual seat entry. show() refuses to open without seat data, onCreate
 * lays out one dropdown per field of the first floor, and choosing another floor rebuilds the
 * dropdowns for that floor. The pickers map holds the live dropdowns keyed by their seatFieldMap
 * value. The next button turns that map into a key-to-selection map, hands it to
 * TicketInfoInputNextDialog and closes this dialog.
 */
package obrovio.com.wyth.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.R;

/**
 * Manual ticket entry, first step: one list per seat field of the concert (its display names from
 * seatRange.seatFieldMap; the floors first, the other fields from the chosen floor), all but the
 * last field, whose number TicketInfoInputNextDialog takes digit by digit.
 */
public class TicketInfoInputDialog extends Dialog {
    private final int year;
    private final int month;
    private final int day;
    private final String concertSeq;
    private final SeatInfoRangeRequest seatRange;
    private final Handler handler;
    /**
     * Maps each seat-field key to its dropdown. Every showFields call empties and refills it, so
     * it only holds the current floor's fields.
     */
    private final Map<String, Spinner> pickers = new HashMap<>();
    private LinearLayout fields;

    public TicketInfoInputDialog(Context context, int year, int month, int day, String concertSeq,
                                 SeatInfoRangeRequest seatRange, Handler handler) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        this.concertSeq = concertSeq;
        this.seatRange = seatRange;
        this.handler = handler;
    }

    @Override
    public void show() {
        // This check runs before super.show() because onCreate runs on first show and reads the
        // first floor name and the field map without further checks. With no data, the user only
        // gets a toast.
        if (seatRange == null || seatRange.seatFieldMap == null || seatRange.getFloorNames().isEmpty()) {
            Toast.makeText(getContext(), R.string.no_available_seat_info, Toast.LENGTH_LONG).show();
            return;
        }
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_field_dialog);
        fields = findViewById(R.id.seat_fields);
        showFields(seatRange.getFloorNames().get(0));
        findViewById(R.id.seat_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, Spinner> picker : pickers.entrySet()) {
                    // String.valueOf turns a missing selection into the text null rather than
                    // failing.
                    params.put(picker.getKey(), String.valueOf(picker.getValue().getSelectedItem()));
                }
                new TicketInfoInputNextDialog(getContext(), year, month, day, params, concertSeq, seatRange, handler).show();
                dismiss();
            }
        });
    }

    /** The lists for the given floor, the floor list keeping it chosen. */
    private void showFields(String floor) {
        // Views and pickers are cleared first, so a floor change leaves no dropdowns or keys from
        // the previous floor.
        fields.removeAllViews();
        pickers.clear();
        List<Map.Entry<String, ArrayList<String>>> entries = new ArrayList<>(seatRange.getFields(floor).entrySet());
        // The loop stops one short of the end, so the last entry, in the iteration order of the
        // map getFields returns, gets no dropdown.
        for (int i = 0; i < entries.size() - 1; i++) {
            String name = entries.get(i).getKey();
            final String key = seatRange.seatFieldMap.get(name);
            TextView label = new TextView(getContext());
            label.setText(name);
            fields.addView(label);
            Spinner picker = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
            picker.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, entries.get(i).getValue()));
            if (key.equals("floor")) {
                picker.setSelection(entries.get(i).getValue().indexOf(floor));
                picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String chosen = String.valueOf(parent.getItemAtPosition(position));
                        // The rebuilt floor dropdown may report its preset selection as well;
                        // comparing with the current floor stops that from triggering another
                        // rebuild. Example: on 1F the user picks 2F, showFields(2F) runs, the new
                        // dropdown is set to 2F, and its callback sees 2F equal to floor, so
                        // nothing more happens.
                        if (!chosen.equals(floor)) showFields(chosen);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            fields.addView(picker);
            pickers.put(key, picker);
        }
    }
}
