/*
 * Renders message summaries: an avatar, the sender's name, a content preview, a timestamp, and a
 * text colour chosen by read status. Rows come from the base adapter's list, which setData swaps
 * out.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.MessageListBean;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends CommonAdapter<MessageListBean.DataDTO.ListDTO> {

    private List<MessageListBean.DataDTO.ListDTO> mList = new ArrayList<>();
    private Context mContext;

    public MessageListAdapter(Context context, int layoutId, List<MessageListBean.DataDTO.ListDTO> datas) {
        super(context, layoutId, datas);
        mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    /**
     * Replaces both the local copy and mDatas, the list the base adapter counts and binds from,
     * but does not notify, so rows refresh only after the caller calls a notify method.
     */
    public void setData(List<MessageListBean.DataDTO.ListDTO> mList) {
        this.mList = mList;
        mDatas = mList;
    }

    @Override
    protected void convert(ViewHolder holder, MessageListBean.DataDTO.ListDTO item, int position) {
        GlideUtil.loadImageViewUser(mContext, item.logo, holder.getView(R.id.img_logo));
        // Falls back to user_name when the nickname is null or empty.
        if (TextUtils.isEmpty(item.nick_name)){
            holder.setText(R.id.tv_name,item.user_name);
        }else {
            holder.setText(R.id.tv_name, item.nick_name);
        }
        // Empty content, or content equal to the literal placeholder compared here, shows the
        // phone string from resources wrapped in square brackets instead.
        if (TextUtils.isEmpty(item.content) || item.content.equals("[图片]")) {
            holder.setText(R.id.tv_content, "[" + mContext.getResources().getString(R.string.phone) + "]");
        } else {
            holder.setText(R.id.tv_content, item.content);
        }
        holder.setText(R.id.tv_time,item.create_time);

        int color = mContext.getResources().getColor(R.color.theme);
        // Status 0 draws the name, content and time in the theme colour; any other status uses
        // text_888.
        if (item.status == 0) {
            color = mContext.getResources().getColor(R.color.theme);
        }else {
            color = mContext.getResources().getColor(R.color.text_888);
        }

        holder.setTextColor(R.id.tv_name, color);
        holder.setTextColor(R.id.tv_content, color);
        holder.setTextColor(R.id.tv_time, color);


    }
}
