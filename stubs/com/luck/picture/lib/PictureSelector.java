/* Stand-in for the unserved PictureSelector library (package com.luck.picture.lib): only the members this
   app calls, doing their work on the Android framework. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system's content picker instead of the library's own gallery, and turns what it returns
 * into LocalMedia: each picked file is copied into the app's cache (getPath), and when compression was
 * asked for, pictures are also written there as JPEGs of at most about 1280 px a side (getCompressPath).
 */
public final class PictureSelector {

    private static final String TAG = "PictureSelector";
    private static final int MAX_SIDE = 1280;

    // Settings of the request last started by forResult, which shape its result.
    private static Context sAppContext;
    private static boolean sCompress;
    private static int sMaxSelectNum;
    private static List<LocalMedia> sSelectionMedia = new ArrayList<>();
    private static int sFileCounter;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage() or ofVideo(); anything else allows every type. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType);
    }

    static void onRequestStarted(Context context, boolean compress, int maxSelectNum, List<LocalMedia> selectionMedia) {
        sAppContext = context.getApplicationContext();
        sCompress = compress;
        sMaxSelectNum = maxSelectNum;
        sSelectionMedia = new ArrayList<>(selectionMedia);
    }

    /**
     * The media passed to selectionMedia (they stay selected, as in the library's gallery) followed by
     * the newly picked ones, up to the request's maximum. Files that cannot be read are left out.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The list is built here from the system picker's intent (its ClipData or its single data
        // Uri), unlike the library, whose gallery hands back its own list of LocalMedia in the
        // intent's extras.
        List<LocalMedia> result = new ArrayList<>(sSelectionMedia);
        if (data == null || sAppContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= sMaxSelectNum) {
                break;
            }
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            if (path != null) {
                result.add(new LocalMedia(path, sCompress ? compress(path) : null));
            }
        }
        return result;
    }

    private static File newCacheFile(String extension) {
        File dir = new File(sAppContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        String name = System.currentTimeMillis() + "_" + (sFileCounter++);
        return new File(dir, extension == null ? name : name + "." + extension);
    }

    private static String copyToCache(Uri uri) {
        ContentResolver resolver = sAppContext.getContentResolver();
        File file = newCacheFile(MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /** A file that is not a decodable picture (a video, say) is its own compressed version. */
    private static String compress(String path) {
        // Power-of-two sampling and re-encoding as JPEG at quality 80 are this class's own way of
        // compressing, unlike the library, which runs pictures through its own compressor.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return path;
        }
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = newCacheFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot compress " + path, e);
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
