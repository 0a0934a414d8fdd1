/*
 * Lists analysis records, one row per entry, showing the record's date and its count.
 * CommonAdapter inflates the row layout and calls convert for each item; the copy in mList is not
 * read during binding.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.AnalysisBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyAnalysisAdapter extends CommonAdapter<AnalysisBean.DataBean.ListBean> {

    private Context mContext;
    private List<AnalysisBean.DataBean.ListBean> mList = new ArrayList<>();

    public MyAnalysisAdapter(Context context, int layoutId, List<AnalysisBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<AnalysisBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, AnalysisBean.DataBean.ListBean bean, int position) {
        holder.setText(R.id.tv_analysis_date, bean.getDate());
        // Appending an empty string turns the count into the String that setText takes.
        holder.setText(R.id.tv_analysis_number, bean.getNum() + "");
    }

}
