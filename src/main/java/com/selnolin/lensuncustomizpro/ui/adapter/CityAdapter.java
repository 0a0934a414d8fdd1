/*
 * Shows each city entry by its name in the row's tv_country view. The base class draws the rows
 * from the list passed to the constructor.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.CityListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends CommonAdapter<CityListBean.DataBean> {
    private Context mContext;
    private List<CityListBean.DataBean> mList = new ArrayList<>();

    public CityAdapter(Context context, int layoutId, List<CityListBean.DataBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // mList is filled with a copy of the entries. Rows come from the base class's reference to
        // datas, so changes to that list show after the adapter is notified.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<CityListBean.DataBean> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final CityListBean.DataBean info, final int position) {
        holder.setText(R.id.tv_country, info.getName());
    }
}
