/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp.download): only the members
   this app calls, doing their work on the Android framework. */
package com.yolanda.nohttp.download;

/**
 * The app only creates and holds a download queue; it never adds a download to it.
 */
public class DownloadQueue {
}
