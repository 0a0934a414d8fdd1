/*
 * Makes an EditText focusable and focuses it, then asks the input method manager to show the soft
 * keyboard for it in a message posted to the view's queue.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

    /**
     * Focuses the field and shows the soft keyboard for it. The request is posted, so a dialog
     * that has just been shown has its window ready first.
     */
    public static void popInputMethod(final EditText editText) {
        // Both focusable flags are set so that requestFocus succeeds even for a field laid out as
        // non-focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT is a soft request, so the system may decline it, for instance
                    // while a hardware keyboard is attached.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
