/* Stand-in for the unserved SmartRefreshLayout library (package com.scwang.smartrefresh.layout.footer): only the members this app
   calls, doing their work on the Android framework. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** Load-more footer: a spinning progress indicator. */
public class ClassicsFooter extends ProgressBar implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        // Only a spinner, unlike the library's footer, which also shows status text.
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }
}
