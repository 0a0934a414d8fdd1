/*
 * Shows a list of strings, one per row, in the tv_country text view of the row layout passed to
 * the constructor.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseConnectionModeAdapter extends CommonAdapter<String> {
    private Context mContext;
    private List<String> mList = new ArrayList<>();

    public ChooseConnectionModeAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // The constructor keeps a private copy in mList, while the base class draws rows from the
        // list it was given.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<String> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final String info, final int position) {
        holder.setText(R.id.tv_country, info);
    }
}
