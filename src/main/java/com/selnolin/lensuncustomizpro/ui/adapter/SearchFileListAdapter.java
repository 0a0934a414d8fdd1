/*
 * Lists files by name, one row each; File.getName gives only the last path segment, without its
 * directory. mList holds a copy of the initial files, and setData replaces just that reference.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFileListAdapter extends CommonAdapter<File> {

    private Context mContext;
    private List<File> mList = new ArrayList<>();

    public SearchFileListAdapter(Context context, int layoutId, List<File> datas) {
        super(context, layoutId, datas);

        this.mContext = context;

        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<File> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, File file, int position) {
        holder.setText(R.id.tv_name, file.getName());
    }

}
