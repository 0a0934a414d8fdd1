/*
 * Binds replies to a feedback entry, each row showing author, time, text and a grid of attached
 * pictures. It uses the same view ids as the reply preview in the feedback list. A new grid
 * adapter is built on every bind from the reply's picture URLs.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.FeedbackReplyListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedbackReplyAdapter extends CommonAdapter<FeedbackReplyListBean.DataBean.ListBean> {
    private Context mContext;
    private List<FeedbackReplyListBean.DataBean.ListBean> mList = new ArrayList<>();

    public FeedbackReplyAdapter(Context context, int layoutId, List<FeedbackReplyListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        // mList holds a copy of the entries; rows are drawn from the base class's reference to
        // datas.
        mList.addAll(datas);
    }

    public void setData(List<FeedbackReplyListBean.DataBean.ListBean> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final FeedbackReplyListBean.DataBean.ListBean info, final int position) {
        holder.setText(R.id.tv_reply_name, info.getUser_name());
        holder.setText(R.id.tv_reply_time, info.getCreate_time());
        holder.setText(R.id.tv_reply_content, info.getContent());

        NineGridView nineGridViewChild = holder.getView(R.id.nineGrid_child);
        // getReply_pic must return a non-null list. The grid is hidden when it is empty, so a
        // reused row drops the pictures of the reply it showed before.
        if (info.getReply_pic().size() > 0) {
            nineGridViewChild.setVisibility(View.VISIBLE);
            initNineGridView(nineGridViewChild, info.getReply_pic());
        } else {
            nineGridViewChild.setVisibility(View.GONE);
        }
    }

    private void initNineGridView(NineGridView nineGridView, List<String> picUrls) {
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        // Each URL is used for both thumbnail and full-size image; a null list leaves the grid
        // with no images.
        if (picUrls != null) {
            for (String url : picUrls) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
        }
        nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
    }
}
