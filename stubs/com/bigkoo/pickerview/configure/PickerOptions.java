/* Stand-in for the unserved Android-PickerView library (package com.bigkoo.pickerview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * The settings a builder collects for a picker view. Only the title bar, the top labels, the date range
 * and the wheel types are used for display; the wheel styling values are kept as given.
 */
public class PickerOptions {

    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    public String textContentTitle = "";
    public String textContentCancel;
    public String textContentConfirm;
    public int textColorTitle = Color.BLACK;
    public int textColorCancel = 0xFF057DFF;
    public int textColorConfirm = 0xFF057DFF;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = Color.WHITE;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;

    public boolean isDialog;
    public boolean isShowTopLayout;
    public String topLeftString = "";
    public String topRightString = "";

    // Date wheels: year, month, day, hours, minutes, seconds.
    public boolean[] type = new boolean[]{true, true, true, true, true, true};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels;

    public int dividerColor;
    public int textColorCenter;
    public int textColorOut;
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;
    public int itemsVisibleCount = 9;

    public PickerOptions(Context context) {
        this.context = context;
        this.textContentCancel = context.getString(android.R.string.cancel);
        this.textContentConfirm = context.getString(android.R.string.ok);
    }
}
