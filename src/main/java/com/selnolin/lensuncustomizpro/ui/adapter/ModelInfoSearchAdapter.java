/*
 * Binds model search results to rows, filling a brand text and a name text from each entry as
 * CommonAdapter calls convert for each row. The constructor copies the initial items into mList,
 * and setData only swaps that reference, so the shown rows still come from the list given to the
 * superclass.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.ModelInfoListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ModelInfoSearchAdapter extends CommonAdapter<ModelInfoListBean.DataBean.ListBean> {

    private Context mContext;
    private List<ModelInfoListBean.DataBean.ListBean> mList = new ArrayList<>();

    public ModelInfoSearchAdapter(Context context, int layoutId, List<ModelInfoListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<ModelInfoListBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, ModelInfoListBean.DataBean.ListBean bean, int position) {
        holder.setText(R.id.tv_type_brand, bean.getBrand());
        holder.setText(R.id.tv_type_info, bean.getName());
    }

}
