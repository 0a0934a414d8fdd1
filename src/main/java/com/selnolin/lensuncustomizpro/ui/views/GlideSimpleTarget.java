/*
 * Adapts a Glide bitmap target to an ImageWatcher load callback. The start, failure and ready
 * events are each forwarded to the callback given at construction. With a null callback, every
 * event is ignored.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ielse.imagewatcher.ImageWatcher;

public class GlideSimpleTarget extends SimpleTarget<Bitmap> {

    private ImageWatcher.LoadCallback mLoadCallback;

    public GlideSimpleTarget(ImageWatcher.LoadCallback loadCallback) {

        this.mLoadCallback = loadCallback;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (mLoadCallback != null) {
            mLoadCallback.onLoadStarted(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

        if (mLoadCallback != null) {
            mLoadCallback.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (mLoadCallback != null) {
            // The callback takes a Drawable, so the loaded Bitmap is wrapped in a BitmapDrawable
            // before it is forwarded.
            mLoadCallback.onResourceReady(new BitmapDrawable(resource));
        }
    }
}
