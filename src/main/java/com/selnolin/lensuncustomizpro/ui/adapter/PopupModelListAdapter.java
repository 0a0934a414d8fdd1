/*
 * Lists strings in a popup, one name per row, and shows view1 only on the first row and view2 only
 * on the last.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PopupModelListAdapter extends CommonAdapter<String> {

    private Context mContext;
    private List<String> mList = new ArrayList<>();

    public PopupModelListAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<String> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        holder.setText(R.id.tv_name, s);
        holder.setVisible(R.id.view1, position == 0);
        // The last-row test uses the size of mList, which comes from the constructor's copy or
        // from setData. With three items, view2 shows only at position 2, and a single item shows
        // both views.
        holder.setVisible(R.id.view2, position == mList.size() - 1);
    }

}
