/* Stand-in for the unserved Android-PickerView library (package com.bigkoo.pickerview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Receives the indexes chosen in an OptionsPickerView when its submit button is pressed. A wheel that
 * is not shown reports 0.
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
