/*
 * Lists the videos of one group by title. HomeVideoGroupAdapter creates one of these for each
 * expanded group and attaches the click handling that opens playback.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.HomeVideoBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoChildAdapter extends CommonAdapter<HomeVideoBean.DataBean.ListBean.VideoListBean> {
    private Context mContext;
    private List<HomeVideoBean.DataBean.ListBean.VideoListBean> mList = new ArrayList<>();

    public HomeVideoChildAdapter(Context context, int layoutId, List<HomeVideoBean.DataBean.ListBean.VideoListBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // mList keeps a copy of the entries, while rows are drawn from the base class's reference
        // to the list passed in.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<HomeVideoBean.DataBean.ListBean.VideoListBean> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final HomeVideoBean.DataBean.ListBean.VideoListBean info, final int position) {
        // Only the title is bound; the group adapter's click listener reads the video URL by
        // position from the same list.
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(info.getTitle());
    }
}
