/* Stand-in for the unserved Android-PickerView library (package com.bigkoo.pickerview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Up to three NumberPicker wheels over the items' toString() values. With setPicker the second wheel
 * follows the first (it shows the list linked to the first wheel's item); with setNPicker the wheels
 * are independent.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<List<T>> linkedOptions2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        if (options.isShowTopLayout) {
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setPadding(0, dp(8), 0, 0);
            top.addView(caption(options.topLeftString), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            top.addView(caption(options.topRightString), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            contentContainer.addView(top);
        }

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setVisibility(View.GONE);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkedOptions2 != null) {
                    setValues(wheels[1], linkedOptions2.get(newVal));
                }
            }
        });
        contentContainer.addView(row);
    }

    private TextView caption(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(mPickerOptions.textColorTitle);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Two linked wheels: options2Items.get(i) is the second wheel's list while item i is chosen. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        linkedOptions2 = options2Items;
        setValues(wheels[0], options1Items);
        setValues(wheels[1], options2Items == null ? null : options2Items.get(wheels[0].getValue()));
        setValues(wheels[2], null);
    }

    /** Independent wheels; a null list hides its wheel. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linkedOptions2 = null;
        setValues(wheels[0], options1Items);
        setValues(wheels[1], options2Items);
        setValues(wheels[2], options3Items);
    }

    public void setSelectOptions(int option1, int option2) {
        wheels[0].setValue(option1);
        if (linkedOptions2 != null) {
            setValues(wheels[1], linkedOptions2.get(wheels[0].getValue()));
        }
        wheels[1].setValue(option2);
    }

    private static void setValues(NumberPicker wheel, List<?> items) {
        if (items == null) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] values = new String[Math.max(items.size(), 1)];
        values[0] = "";
        for (int i = 0; i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // The old values must go before the range shrinks, or NumberPicker rejects the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(false);
        wheel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // Like show() in the library, no clicked view is known here.
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), null);
        }
    }
}
