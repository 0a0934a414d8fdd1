/* Stand-in for the unserved SwipeBackLayout library (package me.imid.swipebacklayout.lib): only the members
   this app calls, doing their work on the Android framework. It takes the settings and drops them: there
   is no gesture engine. */
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Takes the swipe-back settings of an activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Left (1), right (2) and bottom (8) edges. */
    public static final int EDGE_ALL = 1 | 2 | 8;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * These setters keep nothing in this stub, like the two below, unlike the SwipeBackLayout
     * library, where the edge flags, gesture switch and edge size steer the swipe-to-close drag.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
    }

    public void setEnableGesture(boolean enable) {
    }

    public void setEdgeSize(int size) {
    }
}
