/*
 * Keeps the colour in an hsv array seeded from initialColor. Each of the three seek bars writes
 * one channel and repaints the preview. OK turns the array back into a colour for the listener,
 * and Cancel only closes the dialog.
 */
package obrovio.com.wyth.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import obrovio.com.wyth.R;

/**
 * Picks a colour by hue, saturation and value, starting from the given colour; OK hands the
 * colour to the listener.
 */
public class HSVColorPickerDialog extends AlertDialog {
    public interface OnColorSelectedListener {
        void colorSelected(int color);
    }

    private final float[] hsv = new float[3];
    private final View preview;

    public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setMinimumHeight(120);
        layout.addView(preview);
        // Hue runs in whole degrees from 0 to 360; saturation and value run in percent from 0 to
        // 100, standing for 0 to 1.
        int[] max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(max[i]);
            // Set before the listener is attached, so seeding leaves the exact initial hsv
            // untouched. For example, a hue of 210.4 shows as 210, and a saturation of 0.5 shows
            // as 50.
            bar.setProgress(Math.round(channel == 0 ? hsv[0] : hsv[channel] * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Saturation progress 50 stores 0.5; hue progress is stored as degrees.
                    hsv[channel] = channel == 0 ? progress : progress / 100f;
                    preview.setBackgroundColor(Color.HSVToColor(hsv));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        // Paints the first preview, since seeding the bars fired no listener.
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.colorSelected(Color.HSVToColor(hsv));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
