// Stand-in for hotchemi's StringPicker (not served): a number picker that shows a list of strings
// and tells which one is chosen.
package hotchemi.stringpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class StringPicker extends NumberPicker {
    private List<String> values = new ArrayList<>();

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<String> values) {
        this.values = new ArrayList<>(values);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.size() - 1, 0));
        setDisplayedValues(values.isEmpty() ? null : values.toArray(new String[0]));
    }

    public String getCurrentValue() {
        return values.isEmpty() ? null : values.get(getValue());
    }
}
