/*
 * Lists video search results, one title per row. setData only swaps the list the base class draws
 * from, without a refresh, so callers must notify the adapter afterwards for the rows to change.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.VideoSearchBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoSearchAdapter extends CommonAdapter<VideoSearchBean.DataBean> {
    private Context mContext;
    private List<VideoSearchBean.DataBean> mList = new ArrayList<>();

    public HomeVideoSearchAdapter(Context context, int layoutId, List<VideoSearchBean.DataBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // mList gets its own copy of the entries; the rows come from the base class's reference to
        // datas.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<VideoSearchBean.DataBean> datas) {
        this.mDatas = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final VideoSearchBean.DataBean info, final int position) {
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(info.getTitle());
    }
}
