/*
 * Lists QR code records with their id, creation time and times count, one row per record, bound by
 * CommonAdapter through convert.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.MyQrcodeRecordBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyQrcodeAdapter extends CommonAdapter<MyQrcodeRecordBean.DataBean> {

    private Context mContext;
    private List<MyQrcodeRecordBean.DataBean> mList = new ArrayList<>();

    public MyQrcodeAdapter(Context context, int layoutId, List<MyQrcodeRecordBean.DataBean> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    /**
     * Besides the mList swap, this points the superclass's mDatas at the new list, so the next
     * bind reads from it. No notify call is made here, so the view changes only when the caller
     * notifies or the rows rebind.
     */
    public void setData(List<MyQrcodeRecordBean.DataBean> mList) {
        this.mList = mList;
        mDatas = mList;
    }

    @Override
    protected void convert(ViewHolder holder, MyQrcodeRecordBean.DataBean bean, int position) {
        holder.setText(R.id.tv_qrcode_id, bean.getCode_id());
        holder.setText(R.id.tv_qrcode_time, bean.getCreate_time());
        holder.setText(R.id.tv_qrcode_num, bean.getTimes());
    }

}
