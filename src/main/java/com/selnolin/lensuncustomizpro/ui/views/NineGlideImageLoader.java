/*
 * Adapts Glide to the nine-grid view's image loader interface, so each thumbnail URL loads
 * straight into its ImageView, tied to the given context's lifecycle.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.NineGridView;

/**
 * Loads the nine-grid thumbnails with Glide.
 */
public class NineGlideImageLoader implements NineGridView.ImageLoader {

    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        // No placeholder, size or transformation is set, so Glide's defaults for the target view
        // apply.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Glide keeps its own cache, so no bitmap is handed out here.
     */
    @Override
    public Bitmap getCacheImage(String url) {
        return null;
    }
}
