/*
 * Renders model type entries as selectable items: each row shows the entry's name, and its checked
 * flag picks white text on one button background or theme-coloured text on another. Colours are
 * read through the application instance's resources, not the adapter's stored context.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.ModelTypeListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ModelTypeAdapter extends CommonAdapter<ModelTypeListBean.DataBean.ListBean> {

    private Context mContext;
    private List<ModelTypeListBean.DataBean.ListBean> mList = new ArrayList<>();

    public ModelTypeAdapter(Context context, int layoutId, List<ModelTypeListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<ModelTypeListBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, ModelTypeListBean.DataBean.ListBean bean, int position) {
        LinearLayout ll_type = holder.getView(R.id.ll_type_bg);
        holder.setText(R.id.tv_model, bean.getName());
        // Both branches set the text colour and the background, so a recycled row that last showed
        // a checked entry never keeps its highlighted look when it is rebound to an unchecked one.
        if (bean.isCheck()) {
            holder.setTextColor(R.id.tv_model, MyApp.getInstance().getResources().getColor(R.color.white));
            ll_type.setBackgroundResource(R.drawable.anniu3);
        } else {
            holder.setTextColor(R.id.tv_model, MyApp.getInstance().getResources().getColor(R.color.theme));
            ll_type.setBackgroundResource(R.drawable.anniu2);
        }
    }

}
