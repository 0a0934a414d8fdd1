/* Stand-in for the unserved NineGridView library (package com.lzy.ninegrid): only the members this app
   calls, doing their work on the Android framework. */
package com.lzy.ninegrid;

/**
 * One picture of a NineGridView: the thumbnail shown in the grid and the big image opened on tap.
 */
public class ImageInfo {

    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
