/* Stand-in for the unserved NineGridView library (package com.lzy.ninegrid): only the members this app
   calls, doing their work on the Android framework. */
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * A tap on a picture opens its big image in the app the system picks for viewing it.
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // The library opens its own in-app preview here instead of handing the URL to another app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageInfo.get(index).getBigImageUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
