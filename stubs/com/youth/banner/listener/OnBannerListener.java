/* Stand-in for the unserved Banner library (package com.youth.banner.listener): only the members this
   app calls, doing their work on the Android framework. */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** Called with the index in the image list of the page that was tapped. */
    void OnBannerClick(int position);
}
