/*
 * Loads each banner image into its ImageView with Glide, passing the path object through unchanged
 * and tying the request to the MyApp application instance rather than the given context.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        Glide.with(MyApp.getInstance()).load(path).into(imageView);
    }
}
