/* Stand-in for the unserved PictureSelector library (package com.luck.picture.lib): only the members this
   app calls, doing their work on the Android framework. */
package com.luck.picture.lib.entity;

/**
 * A picked file: path is a local copy of it, compressPath the compressed picture (null when
 * compression was not asked for).
 */
public class LocalMedia {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /**
     * The library gives the file's own storage path here, not a copy in the cache.
     */
    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
