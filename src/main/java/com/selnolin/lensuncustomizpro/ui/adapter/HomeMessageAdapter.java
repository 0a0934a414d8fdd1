package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.HomeMessageBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists message titles, one per row.
 */
public class HomeMessageAdapter extends CommonAdapter<HomeMessageBean.DataBean> {
    private Context mContext;
    private List<HomeMessageBean.DataBean> mList = new ArrayList<>();

    public HomeMessageAdapter(Context context, int layoutId, List<HomeMessageBean.DataBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<HomeMessageBean.DataBean> datas) {
        this.mDatas = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final HomeMessageBean.DataBean info, final int position) {
        TextView tv_news = holder.getView(R.id.tv_news);
        tv_news.setText(info.getTitle());
        // Only row 0 gets a top margin of 20, in pixels since setMargins takes pixels. Width and
        // height are copied from the current params, so only the margin changes; the other rows
        // get fresh params without it, as a recycled row 0 may come back at another position.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.getConvertView().getLayoutParams());
            params.setMargins(0, 20, 0, 0);
            holder.getConvertView().setLayoutParams(params);
        } else {
            holder.getConvertView().setLayoutParams(new LinearLayout.LayoutParams(holder.getConvertView().getLayoutParams()));
        }
    }
}
