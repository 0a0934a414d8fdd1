/* Stand-in for the unserved SwipeBackLayout library (package me.imid.swipebacklayout.lib): only the members
   this app calls, doing their work on the Android framework. It keeps the settings; there is no gesture
   engine. */
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the swipe-back settings of an activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Left (1), right (2) and bottom (8) edges. */
    public static final int EDGE_ALL = 1 | 2 | 8;

    private int edgeFlags = EDGE_ALL;
    private boolean enableGesture = true;
    private int edgeSize;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void setEdgeSize(int size) {
        this.edgeSize = size;
    }
}
