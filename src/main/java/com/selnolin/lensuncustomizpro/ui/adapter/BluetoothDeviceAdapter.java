/*
 * Binds a list of Bluetooth devices into rows that show each device's name. A separator line is
 * shown only on the top row. The base class draws rows from the list given to the constructor
 * until setData swaps it.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends CommonAdapter<BluetoothDevice> {
    private static final String TAG = "BluetoothDeviceAdapter";
    private Context mContext;
    private List<BluetoothDevice> mList = new ArrayList<>();

    public BluetoothDeviceAdapter(Context context, int layoutId, List<BluetoothDevice> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        // mList gets its own copy of the entries, so later edits to the caller's list do not reach
        // it.
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<BluetoothDevice> datas) {
        this.mList = datas;
        // mDatas is the list the base class draws rows from; the new list is used as given, not
        // copied as in the constructor.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final ViewHolder holder, final BluetoothDevice info, final int position) {
        // Visibility is set on every bind, so a recycled top row that reappears lower down loses
        // its line.
        holder.setVisible(R.id.view_line, (position == 0));
        String name = info.getName();
        // getName can return null, which is shown as an empty string.
        holder.setText(R.id.tv_name, (name == null ? "" : name));
    }
}
