/*
 * Builds a thumbnail for a video: MediaMetadataRetriever grabs a representative frame from a URL
 * or local path, then the frame is cropped to a 96-pixel square for MICRO_KIND or scaled down for
 * any other kind.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * 视频缩略图工具类
 */
public class FileUtils {

    private static final int MINI_MAX_SIZE = 512;
    private static final int MICRO_SIZE = 96;

    /**
     * A frame of the video at url (remote or local) as a thumbnail: MINI_KIND scales the longer
     * side down to 512 px, MICRO_KIND crops to 96 x 96. Returns null when no frame can be read.
     * This blocks on the network, so call it off the main thread.
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // http and https sources go through the header-map overload; the empty map adds no
                // headers.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // A time of -1 lets the retriever pick a representative frame instead of a fixed
            // position.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }

        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT recycles the full frame after the centre crop, so only the
            // returned bitmap stays valid.
            return ThumbnailUtils.extractThumbnail(bitmap, MICRO_SIZE, MICRO_SIZE,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > MINI_MAX_SIZE) {
            // E.g. a 1920 x 1080 frame: scale 512/1920 = 0.2667 gives 512 x 288; a frame already
            // 512 or smaller is returned unscaled.
            float scale = (float) MINI_MAX_SIZE / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width),
                    Math.round(scale * height), true);
        }
        return bitmap;
    }
}
