/* Stand-in for the unserved SmartRefreshLayout library (package com.scwang.smartrefresh.layout.api): only the members this app
   calls, doing their work on the Android framework. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A view shown above the content while a refresh runs. */
public interface RefreshHeader {
    View getView();
}
