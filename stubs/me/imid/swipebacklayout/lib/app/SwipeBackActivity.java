/* Stand-in for the unserved SwipeBackLayout library (package me.imid.swipebacklayout.lib.app): only the
   members this app calls, doing their work on the Android framework. The activity content is left as it
   is; the layout only holds the swipe settings. */
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * An AppCompatActivity that owns a SwipeBackLayout, made on first use.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    /**
     * The layout is made here on first call and never attached to the window, unlike the library,
     * whose helper wraps the activity's content in it, so no swipe ever reaches it.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null)
            swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }
}
