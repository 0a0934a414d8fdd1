/*
 * Binds model entries to list rows: the base CommonAdapter inflates the given layout and calls
 * convert for each row, which sets the name and gives four left spacer views random layout
 * weights. The constructor keeps a private copy of the initial items in mList, which convert does
 * not read.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.ModelInfoListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ModelInfoAdapter extends CommonAdapter<ModelInfoListBean.DataBean.ListBean> {

    private Context mContext;
    private List<ModelInfoListBean.DataBean.ListBean> mList = new ArrayList<>();

    public ModelInfoAdapter(Context context, int layoutId, List<ModelInfoListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    /**
     * Only the mList reference changes here; rows are still bound from the list handed to the
     * superclass.
     */
    public void setData(List<ModelInfoListBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, ModelInfoListBean.DataBean.ListBean bean, int position) {
        holder.setText(R.id.tv_type_info, bean.getName());

        // random weights for the left spacer views
        int weight0 = new Random().nextInt(4);
        int weight1 = new Random().nextInt(3);
        int weight2 = new Random().nextInt(4);
        int weight3 = new Random().nextInt(5);

        // A new Random on every bind means a recycled row gets new spacer widths each time it
        // comes back into view. Width 0 lets the weight alone size each spacer: nextInt(4) yields
        // 0 to 3, so a draw of 3 gives the first spacer weight 7.2, while a draw of 0 gives it no
        // share of the spare width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.4f * weight0);
        holder.getView(R.id.view_left0).setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.7f * weight1);
        holder.getView(R.id.view_left1).setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f * weight2);
        holder.getView(R.id.view_left2).setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.2f * weight3);
        holder.getView(R.id.view_left3).setLayoutParams(layoutParams);
    }

}
