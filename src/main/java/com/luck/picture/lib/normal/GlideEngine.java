/*
 * Adapts Glide to the picture library's ImageEngine interface through one shared instance handed
 * out by createGlideEngine. Each load method first checks the context with
 * ImageLoaderUtils.assertValidRequest and returns without touching the view when that check fails.
 * Otherwise it starts a Glide request that fills the given ImageView asynchronously.
 */
package com.luck.picture.lib.normal;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Loads the picture selector's images with Glide. Every load is skipped when the context belongs to a
 * finishing or destroyed activity, since Glide refuses those.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // No size or crop is set here, so Glide sizes the image to the target view.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // Folder covers are decoded at 180 by 180 pixels and centre-cropped, so a wide photo is
        // trimmed at its sides to fill the square.
        Glide.with(context).load(url)
                .apply(new RequestOptions().override(180, 180).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // Grid cells use 200 by 200 pixels with the same centre crop.
        Glide.with(context).load(url)
                .apply(new RequestOptions().override(200, 200).centerCrop())
                .into(imageView);
    }
}
