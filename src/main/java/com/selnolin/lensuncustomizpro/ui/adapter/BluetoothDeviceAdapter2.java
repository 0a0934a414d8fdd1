/*
 * Binds Bluetooth devices into rows that show only each device name, with no separator line. Its
 * data is copied in the constructor and replaced by setData the same way as in the other device
 * adapter.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.selnolin.lensuncustomizpro.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter2 extends CommonAdapter<BluetoothDevice> {
    private static final String TAG = "BluetoothDeviceAdapter";
    private Context mContext;
    private List<BluetoothDevice> mList = new ArrayList<>();

    public BluetoothDeviceAdapter2(Context context, int layoutId, List<BluetoothDevice> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<BluetoothDevice> datas) {
        this.mList = datas;
        // Replaces the list the base class draws from, keeping the caller's reference without a
        // copy, then redraws all rows.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final ViewHolder holder, final BluetoothDevice info, final int position) {
        String name = info.getName();
        // A null name from getName is shown as an empty string.
        holder.setText(R.id.tv_name, (name == null ? "" : name));
    }
}
