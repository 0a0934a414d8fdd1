/* Stand-in for the unserved SmartRefreshLayout library (package com.scwang.smartrefresh.header): only the members this app
   calls, doing their work on the Android framework. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** Refresh header: a spinning progress indicator. */
public class MaterialHeader extends ProgressBar implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }
}
