/*
 * Caps a WebView's height: setMaxHeight stores the cap and requests a new layout, and onMeasure
 * lets WebView measure first, then clamps only the height and keeps the measured width.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView whose height can be capped with setMaxHeight. Without a cap it measures as usual.
 */
public class MyWebView extends WebView {

    /**
     * -1 means no cap; any value of 0 or more clamps a taller measured height down to it.
     */
    private int maxHeight = -1;

    public MyWebView(Context context) {
        super(context);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxHeight >= 0 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }
}
