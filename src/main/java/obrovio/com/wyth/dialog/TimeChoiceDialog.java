/*
 * Shows a translucent dialog with no title bar that lists the caller's Map entries through
 * TimeChoiceAdapter. Tapping a row hands that row's Map to an optional OnSelectListener and then
 * closes the dialog. The dialog keeps the caller's list by reference, and both the adapter and the
 * click handler read it.
 */
package obrovio.com.wyth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import obrovio.com.wyth.R;
import obrovio.com.wyth.adapter.TimeChoiceAdapter;

public class TimeChoiceDialog extends Dialog {
    private Context mContext;
    private ListView timeListView;

    private OnSelectListener mListener;
    private List<Map> mConcertList;
    public interface OnSelectListener {
        public void onSelect(Map session);
    }
    public void setOnSelectListener(OnSelectListener listener){
        this.mListener = listener;
    }

    public TimeChoiceDialog(Context context,List<Map> concertList) {
        // The translucent no-title theme gives a see-through dialog without a title bar. The dim
        // flag set in onCreate darkens what lies behind at 0.8.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.mConcertList = concertList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.time_choice_dialog);

        timeListView = (ListView) findViewById(R.id.time_list);
        // The adapter gets the same list that the click handler indexes, so a row position and a
        // list index refer to the same entry.
        TimeChoiceAdapter timeListAdapter = new TimeChoiceAdapter(mContext,mConcertList);
        timeListView.setAdapter(timeListAdapter);

        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(mListener!=null) {
                    // position indexes mConcertList directly, so the adapter must show the list
                    // in the same order with no header rows. The listener is optional, and the
                    // dialog closes either way.
                    mListener.onSelect(mConcertList.get(position));
                }
                TimeChoiceDialog.this.dismiss();
            }
        });

    }

}
