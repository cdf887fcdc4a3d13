/*
 * Second step of manual seat entry. It takes the selections from the first step, lets the user
 * dial the last seat field as four characters, and starts a DirectScanTask with the date, the
 * completed params map, the concert and this dialog. The constructor stores the shared params map
 * and reads floor from it, and getLastKey picks the key the dialed value is stored under. onCreate
 * wires up the pickers and two buttons, one of which only dismisses the dialog.
 */
package obrovio.com.wyth.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import hotchemi.stringpicker.StringPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obrovio.com.wyth.Network.request.SeatInfoRangeRequest;
import obrovio.com.wyth.R;
import obrovio.com.wyth.Task.DirectScanTask;

public class TicketInfoInputNextDialog extends Dialog {

	Button choice_btn;
	Button cancel_btn;

	int year;
	int month;
	int day;

	String block;
	String floor;
	String zone;
	String row;
	String col;
	Context context;

	private Map<String, String> params;

	SeatInfoRangeRequest seatRange;

	Handler handler;
	String concert_seq;

	public TicketInfoInputNextDialog(Context context, int year, int month,
			int day, Map<String, String> params, String concert_seq,
			SeatInfoRangeRequest seatRange, Handler handler) {
		super(context);
		this.context = context;
		this.year = year;
		// The month is stored one higher than passed, so a zero-based month such as 4 appears as 5
		// in the date string.
		this.month = month + 1;
		this.day = day;

		this.floor = params.get("floor");

		this.zone = params.get("zone");
		this.row = params.get("row");
		this.col = params.get("col");
		this.block = params.get("block");

		this.params = params;
		this.concert_seq = concert_seq;
		this.seatRange = seatRange;
		this.handler = handler;
	}

	/**
	 * Returns the value mapped to the last label in seatFieldMap's keySet iteration order, or null
	 * when the map is empty.
	 */
	private String getLastKey() {
		String key = null;
		Set<String> keyset = seatRange.seatFieldMap.keySet();
		for (String label : keyset) {
			key = seatRange.seatFieldMap.get(label);
		}

		return key;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.seat_choice_dialog);

		StringPicker stringPicker = (StringPicker) findViewById(R.id.string_picker1);
		StringPicker stringPicker2 = (StringPicker) findViewById(R.id.string_picker2);
		StringPicker stringPicker3 = (StringPicker) findViewById(R.id.string_picker3);
		StringPicker stringPicker4 = (StringPicker) findViewById(R.id.string_picker4);

		choice_btn = (Button) findViewById(R.id.choice_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);

		List<String> stringList = null;
		List<String> stringList2 = new ArrayList<String>(0);
		List<String> stringList3 = new ArrayList<String>(0);
		List<String> stringList4 = new ArrayList<String>(0);

		// The first character is 0 or 1 when the floor selection is exactly FLOOR, and 0 or V
		// otherwise. The other three pickers each offer the digits 0 to 9.
		if (floor.equals("FLOOR")) {
			stringPicker.setVisibility(View.VISIBLE);
			String[] values = { "0", "1" };
			stringList = new ArrayList<String>(Arrays.asList(values));
		} else {
			stringPicker.setVisibility(View.VISIBLE);
			String[] values = { "0", "V" };
			stringList = new ArrayList<String>(Arrays.asList(values));
		}

		for (int i = 0; i < 10; i++) {
			stringList2.add(String.valueOf(i));
			stringList3.add(String.valueOf(i));
			stringList4.add(String.valueOf(i));
		}

		stringPicker.setValues(stringList);
		stringPicker2.setValues(stringList2);
		stringPicker3.setValues(stringList3);
		stringPicker4.setValues(stringList4);

		choice_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// There is no zero padding: year 2019, month 5 and day 7 give 2019-5-7.
				String date = year + "-" + month + "-" + day;

				// Concatenates the four picker values; for example, V, 1, 2 and 3 become V123.
				String myseat = stringPicker.getCurrentValue()
						+ stringPicker2.getCurrentValue()
						+ stringPicker3.getCurrentValue()
						+ stringPicker4.getCurrentValue();

				// Writes into the same map the first dialog built, adding the dialed value next to
				// its selections.
				params.put(getLastKey(), myseat);

				DirectScanTask task = new DirectScanTask(context,
						TicketInfoInputNextDialog.this, date, params,
						concert_seq, seatRange, handler);
				task.execute();
			}
		});
	}

}
