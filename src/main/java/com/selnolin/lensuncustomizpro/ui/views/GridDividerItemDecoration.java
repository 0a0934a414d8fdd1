/*
 * Reserves gaps around each RecyclerView cell in getItemOffsets and fills those gaps in onDraw.
 * The offsets depend on the column (position modulo span count), on whether the layout is
 * reversed, and on the right-to-left flag of RtlGridLayoutManager; other managers count as one
 * column. onDraw paints each child's decorated bounds minus the child itself, so the colour covers
 * exactly the reserved space.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of spacingPx between the cells of a grid (none on the outer edges), painted in
 * color. A color of 0 is transparent, so the gaps then show the background.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public GridDividerItemDecoration(int spacingPx, int color) {
        this.spacing = spacingPx;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = 1;
        boolean reverse = false;
        boolean rtl = false;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            reverse = ((GridLayoutManager) manager).getReverseLayout();
        }
        if (manager instanceof RtlGridLayoutManager) {
            rtl = ((RtlGridLayoutManager) manager).isLayoutRTL();
        }
        int column = position % spanCount;
        // Each cell gives up the same total width, so the columns stay equally wide.
        int start = column * spacing / spanCount;
        // E.g. spacing 12, 3 columns: column 0 gets 0 and 8, column 1 gets 4 and 4, column 2 gets
        // 8 and 0; each cell gives up 8, and neighbours share 12.
        int end = spacing - (column + 1) * spacing / spanCount;
        // Right-to-left mirrors the columns, so start and end swap sides.
        outRect.left = rtl ? end : start;
        outRect.right = rtl ? start : end;
        // Every row after the first is set apart from the row before it, which lies above it,
        // or below it when the layout is reversed.
        if (position >= spanCount) {
            if (reverse) {
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Skips the loop entirely when the colour is fully transparent.
        if (paint.getAlpha() == 0) return;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Bounds include the offsets from getItemOffsets plus margins, so the four rects below
            // are the left, right, top and bottom bands.
            manager.getDecoratedBoundsWithMargins(child, bounds);
            c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
            c.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), bounds.bottom, paint);
        }
    }
}
