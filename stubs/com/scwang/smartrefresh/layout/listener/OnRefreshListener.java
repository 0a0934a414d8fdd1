/* Stand-in for the unserved SmartRefreshLayout library (package com.scwang.smartrefresh.layout.listener): only the members this app
   calls, doing their work on the Android framework. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
