/* Stand-in for the unserved ImageWatcher library (package com.github.ielse.imagewatcher): only the members
   this app calls, doing their work on the Android framework. */
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * A full-screen overlay that shows one tapped picture at full size on black. It starts hidden, becomes
 * visible on show(), loads the picture through the Loader and hides again when tapped.
 */
public class ImageWatcher extends FrameLayout {

    private final ImageView imageView;
    private Loader loader;
    private int errorImageRes;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        setVisibility(View.GONE);
    }

    /** Height of a translucent status bar, kept clear at the top. */
    public void setTranslucentStatus(int statusBarHeight) {
        setPadding(0, statusBarHeight, 0, 0);
    }

    /** Shown instead of a picture that fails to load. */
    public void setErrorImageRes(int resId) {
        errorImageRes = resId;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Shows the picture of urlList whose position is the key of clicked in imageGroupList (the first
     * one when clicked is not there).
     */
    public void show(ImageView clicked, SparseArray<ImageView> imageGroupList, List<Uri> urlList) {
        int index = imageGroupList.indexOfValue(clicked);
        int position = clicked != null && index >= 0 ? imageGroupList.keyAt(index) : 0;
        imageView.setImageDrawable(null);
        setVisibility(View.VISIBLE);
        if (loader != null && position < urlList.size()) {
            loader.load(getContext(), urlList.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    imageView.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (errorImageRes != 0) {
                        imageView.setImageResource(errorImageRes);
                    } else {
                        imageView.setImageDrawable(errorDrawable);
                    }
                }
            });
        }
    }

    /** Loads the picture at uri and reports to the callback. */
    public interface Loader {

        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {

        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }
}
