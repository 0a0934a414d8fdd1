/* Stand-in for the unserved NineGridView library (package com.lzy.ninegrid): only the members this app
   calls, doing their work on the Android framework. */
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Lays out up to nine pictures as square cells, three to a row (two to a row for exactly four). Every
 * picture is displayed through the loader set with setImageLoader.
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_SIZE = 9;

    private static ImageLoader mImageLoader;

    private NineGridViewAdapter mAdapter;
    private int gridSpacing;
    private int columnCount;
    private int gridSize;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridSpacing = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        final List<ImageInfo> imageInfo = adapter.getImageInfo();
        // Pictures past the ninth are dropped without a mark, unlike the library, which shows the
        // count of the rest over the ninth cell.
        int count = imageInfo == null ? 0 : Math.min(imageInfo.size(), MAX_SIZE);
        columnCount = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onImageItemClick(getContext(), NineGridView.this, index, imageInfo);
                }
            });
            addView(imageView);
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), imageView, imageInfo.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        // Every cell, even a lone picture, is a third of the width here, unlike the library, which
        // shows a single picture larger, at its own single-image size.
        gridSize = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gridSpacing * 2) / 3);
        if (count > 0) {
            int rows = (count + columnCount - 1) / columnCount;
            height += gridSize * rows + gridSpacing * (rows - 1);
            int cellSpec = MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columnCount) * (gridSize + gridSpacing);
            int top = getPaddingTop() + (i / columnCount) * (gridSize + gridSpacing);
            getChildAt(i).layout(left, top, left + gridSize, top + gridSize);
        }
    }

    /** Displays pictures for every NineGridView. */
    public interface ImageLoader {

        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
