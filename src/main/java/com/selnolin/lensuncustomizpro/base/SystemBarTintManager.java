/*
 * Builds a plain view as tall as the system status bar, pins it to the top of the decor view, and
 * shows or hides it on request. Create one per activity, because each new instance adds another
 * view.
 */
package com.selnolin.lensuncustomizpro.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a tint view behind the status bar, inside the window's decor view. The view stays hidden
 * until setStatusBarTintEnabled(true) is called.
 */
public class SystemBarTintManager {

    /**
     * Default tint: half-transparent black.
     */
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        statusBarTintView.setVisibility(View.GONE);
        // Added last, so it draws above the window content along the top edge.
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when the resource is absent, which gives a zero-height tint view
        // that shows nothing.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
