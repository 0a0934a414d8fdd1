/*
 * Draws ranked list rows with a name, an optional count and four decorative bars whose widths are
 * picked at random on every bind. type, set at construction or through setType, decides whether
 * the count column is shown; a change takes effect only when rows are rebound.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.ModelHotBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ModelHotAdapter extends CommonAdapter<ModelHotBean.DataBean.ListBean> {

    private List<ModelHotBean.DataBean.ListBean> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Type 1 shows and fills tv_num; any other value hides it.
     */
    private int type = 2;

    public ModelHotAdapter(Context context, int layoutId, List<ModelHotBean.DataBean.ListBean> datas, int type) {
        super(context, layoutId, datas);
        mContext = context;
        this.type = type;
        mList.clear();
        mList.addAll(datas);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<ModelHotBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    protected void convert(ViewHolder holder, ModelHotBean.DataBean.ListBean item, int position) {

        // Only the row at position 0 shows the top line.
        holder.setVisible(R.id.view_top, position == 0);    //第一个显示横线 剩余的不显示
        holder.setVisible(R.id.tv_num,type == 1);

        holder.setText(R.id.tv_name, item.getName());
        if (type == 1) {
            holder.setText(R.id.tv_num, item.getNum());
        }

        //随机生成横线长度
        int num0 = new Random().nextInt(4);
        // Ranges are num0 0..3, num1 0..2, num2 0..3 and num3 0..4, so the largest weights below
        // are 7.2, 5.4, 4.5 and 12.8.
        int num1 = new Random().nextInt(3);
        int num2 = new Random().nextInt(4);
        int num3 = new Random().nextInt(5);

        // Each bar gets width 0 plus a weight, so its size comes from its weight share: num0 of 2
        // gives weight 4.8, and 0 gives weight 0 and no width. A new Random on each bind means the
        // bars change whenever a row is rebound, for example while scrolling.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, num0 * 2.4f);
        holder.getView(R.id.view_left0).setLayoutParams(para);

        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, num1 * 2.7f);
        holder.getView(R.id.view_left1).setLayoutParams(para1);

        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, num2 * 1.5f);
        holder.getView(R.id.view_left2).setLayoutParams(para2);

        LinearLayout.LayoutParams para3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, num3 * 3.2f);
        holder.getView(R.id.view_left3).setLayoutParams(para3);
    }
}
