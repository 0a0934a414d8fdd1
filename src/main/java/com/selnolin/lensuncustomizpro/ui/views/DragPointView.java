/*
 * Styles a TextView in code as a badge, with a red rounded background and white single-line
 * centred text, so callers only need to set the text.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread-count badge: white text centred on a red pill that grows with the text ("99+").
 */
public class DragPointView extends TextView {

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius far larger than the view keeps the ends fully round at any size.
        background.setCornerRadius(1000f);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // A single line makes longer counts widen the pill rather than wrap into a taller block.
        setSingleLine(true);
    }
}
