/*
 * A grid layout manager that always reports right-to-left, so span columns fill from the right
 * edge; the constructor only passes its arguments on.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid laid out from right to left whatever the view's own layout direction, for the images of
 * the user's own messages on the right-hand side.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean isLayoutRTL() {
        // Returned whatever reverseLayout or the RecyclerView's own layout direction is.
        return true;
    }
}
