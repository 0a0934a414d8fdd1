/*
 * Lists news items, one row each, showing the creation time and the title.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.NewsListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends CommonAdapter<NewsListBean.DataBean> {

    private Context mContext;
    private List<NewsListBean.DataBean> mList = new ArrayList<>();

    public NewsAdapter(Context context, int layoutId, List<NewsListBean.DataBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    /**
     * Replaces the superclass's mDatas, the list convert is fed from, while mList keeps the
     * constructor's copy. Nothing here notifies the RecyclerView, so new items appear on the next
     * notify or rebind.
     */
    public void setData(List<NewsListBean.DataBean> mList) {
        this.mDatas = mList;
    }

    @Override
    protected void convert(ViewHolder holder, NewsListBean.DataBean bean, int position) {
        holder.setText(R.id.tv_time, bean.getCreate_time());
        holder.setText(R.id.tv_title, bean.getTitle());
    }

}
