/* Stand-in for the unserved Android-PickerView library (package com.bigkoo.pickerview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the date chosen in a TimePickerView when its submit button is pressed.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
