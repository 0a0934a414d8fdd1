/* Stand-in for the unserved PictureSelector library (package com.luck.picture.lib): only the members this
   app calls, doing their work on the Android framework. */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads pictures for the picker's screens.
 */
public interface ImageEngine {

    /** A full-size picture, as in a preview. */
    void loadImage(Context context, String url, ImageView imageView);

    /** The cover of an album. */
    void loadFolderImage(Context context, String url, ImageView imageView);

    /** A cell of the picture grid. */
    void loadGridImage(Context context, String url, ImageView imageView);
}
