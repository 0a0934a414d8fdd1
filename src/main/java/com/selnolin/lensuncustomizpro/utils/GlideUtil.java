/*
 * Wraps Glide so each screen loads an image URL into an ImageView with one call. Every loader
 * builds a fresh RequestOptions, sets what to show while loading and on failure, and hands the
 * request to Glide bound to the given Context. The loaders differ only in that fallback image or
 * colour and in whether centerCrop, disk caching or a thumbnail pass is added. The last two
 * methods empty Glide's disk and memory caches and touch no request state.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnolin.lensuncustomizpro.R;

/*
* Glide处理工具类
*
* */

public class GlideUtil {

    /**
     * Crops the image to fill the view and shows the app logo both while loading and if the load
     * fails, so an empty or failing URL still leaves the logo in place.
     */
    public static void loadImageViewUser(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.mipmap.logo);
        options.error(R.mipmap.logo);
        // Turns off Glide's fade from placeholder to image, so the picture swaps in at once.
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }

    /**
     * Keeps the image's own scaling, with no centerCrop, and fills the view with the divider
     * colour until the image arrives or if it fails.
     */
    public static void loadImageView(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.bgColor_divier);
        options.error(R.color.bgColor_divier);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }
    /**
     * 加载中间过度图片
     */
    public static void loadImageViewMessage(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.logo);
        options.error(R.mipmap.logo);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }

    /**
     * Same as the user loader but with black as the loading and failure fill.
     */
    public static void loadImageViewBlack(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.color.black);
        options.error(R.color.black);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }


    public static void loadImageViewBackgroung(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.color.background);
        options.error(R.color.background);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }

    public static void loadImageViewWhite(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.white);
        options.error(R.color.white);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }

    /**
     * 加载中间过度图片
     */
    public static void loadImageViewTrans(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.transparent);
        options.error(R.color.transparent);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);

    }
    /**
     * 加载中间过度图片
     */
    public static void loadImageViewTransDraw1(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.empty_image);
        options.error(R.mipmap.empty_image);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);

    }
    /**
     * 加载中间过度图片
     */
    public static void loadImageViewTransDraw2(Context mContext, String imageUrl, ImageView mImageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.empty_image2);
        options.error(R.mipmap.empty_image2);
        options.dontAnimate();
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);

    }
    /**
     * 加载中间过度图片 不跳过内存缓存
     */
    public static void loadImageViewDiskCache(Context mContext, String imageUrl, ImageView mImageView) {
        // Unlike the other loaders, this sets no placeholder or error image, so the view keeps
        // whatever it showed before. ALL stores both the source data and the decoded result on
        // disk.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(imageUrl).apply(options).into(mImageView);
    }
    /***
     * 加载缩略图
     */

    public static void loadImageViewThumbnail(Context mContext, String imageUrl, ImageView mImageView) {
        // Glide first shows a copy at a tenth of the target size, e.g. about 100x80 for a 1000x800
        // target, then replaces it with the full image.
        Glide.with(mContext).load(imageUrl).thumbnail(0.1f).into(mImageView);
    }

    /*
    * 删除GLide的磁盘缓存
    *
    **/

    public static void GuideClearDiskCache(Context mContext) {
        // Glide requires this call off the main thread. It removes every cached file, so later
        // loads fetch again.
        Glide.get(mContext).clearDiskCache();
    }

    /*
    * 删除GLide的内存缓存
    *
    **/

    public static void GuideClearMemory(Context mContext) {
        // Unlike the disk clear, this must run on the main thread.
        Glide.get(mContext).clearMemory();
    }


}
