/*
 * Binds each language entry's language text into the tv_country view of a row that the base
 * CommonAdapter builds from the list passed to the constructor.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.LanguageBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends CommonAdapter<LanguageBean> {

    /**
     * A separate copy of the entries; convert does not read it, because rows come from the list
     * handed to the base adapter.
     */
    private List<LanguageBean> mList = new ArrayList<>();
    private Context mContext;

    public LanguageAdapter(Context context, int layoutId, List<LanguageBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<LanguageBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, LanguageBean item, int position) {
        holder.setText(R.id.tv_country, item.language);
    }
}
