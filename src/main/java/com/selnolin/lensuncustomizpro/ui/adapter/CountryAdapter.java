/*
 * Shows each country entry by its name in the row's tv_country view, the same text view id the
 * city list uses.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.CountryListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends CommonAdapter<CountryListBean.DataBean> {
    private Context mContext;
    private List<CountryListBean.DataBean> mList = new ArrayList<>();

    public CountryAdapter(Context context, int layoutId, List<CountryListBean.DataBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // mList gets a copy of the entries. Rows are drawn from the base class's reference to
        // datas, so edits to that list appear once the adapter is notified.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<CountryListBean.DataBean> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final CountryListBean.DataBean info, final int position) {
        holder.setText(R.id.tv_country, info.getName());
    }
}
