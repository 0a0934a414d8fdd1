/* Stand-in for the unserved Banner library (package com.youth.banner.loader): only the members this
   app calls, doing their work on the Android framework. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts one banner image (whatever the app passed to setImages, e.g. a URL) into a page's ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
