/*
 * Shows material rows with name, size and count, and forwards taps on each row's add icon to an
 * optional OnViewClickListener along with that row's position. The host sets the listener through
 * setOnViewClickListener, and until then taps are ignored. Rows are bound from the list given to
 * the superclass, not from mList.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.view.View;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.MyMaterialListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyMaterialAdapter extends CommonAdapter<MyMaterialListBean.DataBean.ListBean> {

    private Context mContext;
    private List<MyMaterialListBean.DataBean.ListBean> mList = new ArrayList<>();
    public OnViewClickListener onViewClickListener;

    public MyMaterialAdapter(Context context, int layoutId, List<MyMaterialListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public OnViewClickListener getOnViewClickListener() {
        return onViewClickListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void setData(List<MyMaterialListBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    /**
     * Callback for the add icon; position is the adapter position the row had at its last bind.
     */
    public interface OnViewClickListener {
        void scanViewClick(int position);
    }

    @Override
    protected void convert(ViewHolder holder, MyMaterialListBean.DataBean.ListBean bean, int position) {
        holder.setText(R.id.tv_material, bean.getMaterial_name());
        holder.setText(R.id.tv_size, bean.getSize_name());
        holder.setText(R.id.tv_count, bean.getNum());

        // The listener is set again on every bind, so a recycled view reports the position of the
        // item it now shows.
        holder.setOnClickListener(R.id.iv_add_material, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClickListener != null) {
                    onViewClickListener.scanViewClick(position);
                }
            }
        });
    }

}
