/* Stand-in for the unserved Android-AlertView library (package com.bigkoo.alertview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a title, a message and one button per entry: the destructive entries, the other entries,
 * then cancel. A tap reports the entry's position to the listener and closes the dialog.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final AlertDialog mDialog;
    private final OnItemClickListener mOnItemClickListener;

    /**
     * style is ignored here: both styles give one framework AlertDialog with stacked buttons,
     * whereas the library shows ActionSheet as a sheet rising from the bottom of the screen and
     * Alert as a centered box.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            for (String item : destructive) {
                items.add(item);
            }
        }
        if (others != null) {
            for (String item : others) {
                items.add(item);
            }
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            buttons.addView(createButton(context, items.get(i), i));
        }
        if (cancel != null) {
            buttons.addView(createButton(context, cancel, CANCELPOSITION));
        }
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(buttons)
                .create();
    }

    private Button createButton(Context context, String text, final int position) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
