/*
 * Shows a list of picture URLs as images and reports taps to an optional listener with the row
 * position and its image view. Images load through GlideUtil on every bind.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends CommonAdapter<String> {
    private Context mContext;
    private List<String> mList = new ArrayList<>();

    public OnViewLickListener onViewLickListener;

    public void setOnViewLickListener(OnViewLickListener onViewLickListener) {
        this.onViewLickListener = onViewLickListener;
    }

    public ImageListAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<String> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final String entity, final int position) {
        GlideUtil.loadImageView(mContext, entity, holder.getView(R.id.iv_pic));
        ImageView imageView = holder.getView(R.id.iv_pic);
        // A new click listener replaces the old one on each bind, so a reused view reports the
        // position it was last bound to. With no listener set, taps do nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onViewLickListener) {
                    onViewLickListener.onViewPicLick(position, imageView);
                }
            }
        });
    }

    /**
     * Callback for image taps; position is the adapter position at the time the row was bound.
     */
    public interface OnViewLickListener {
        void onViewPicLick(int position, ImageView picView);
    }
}
