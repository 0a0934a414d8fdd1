/*
 * Binds feedback entries into rows that show the author, time and text, a grid of attached
 * pictures, and a preview of the first reply with its own pictures. Each bind builds a fresh grid
 * adapter from the entry's URL list, so a reused row shows the pictures of the entry it now holds.
 * The entry's status, reply count and reply list decide which marker and reply views are visible.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.FeedBackListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends CommonAdapter<FeedBackListBean.DataBean.ListBean> {
    private Context mContext;
    private List<FeedBackListBean.DataBean.ListBean> mList = new ArrayList<>();

    public FeedBackListAdapter(Context context, int layoutId, List<FeedBackListBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<FeedBackListBean.DataBean.ListBean> datas) {
        this.mList = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final FeedBackListBean.DataBean.ListBean info, final int position) {
        holder.setText(R.id.tv_name, info.getUser_name());
        holder.setText(R.id.tv_time, info.getCreate_time());
        holder.setText(R.id.tv_content, info.getContent());

        NineGridView nineGridView = holder.getView(R.id.nineGrid);
        // getFeed_pic must return a non-null list. An empty one hides the grid, so a recycled row
        // does not keep the previous entry's pictures.
        if (info.getFeed_pic().size() > 0) {
            nineGridView.setVisibility(View.VISIBLE);
            initNineGridView(nineGridView, info.getFeed_pic());
        } else {
            nineGridView.setVisibility(View.GONE);
        }

        // Each visibility is set on every bind, since rows are reused. The marker shows only when
        // status is 1, and the more-replies view only when count is 2 or more.
        holder.setVisible(R.id.view_circle, (info.getStatus() == 1));
        holder.setVisible(R.id.tv_reply_more, (info.getCount() > 1));
        holder.setVisible(R.id.ll_reply, (info.getReply_info().size() > 0));

        if (info.getReply_info().size() > 0) {
            // Only the first reply, at index 0, is bound here.
            FeedBackListBean.DataBean.ListBean.ReplyInfoBean replyInfoBean = info.getReply_info().get(0);
            holder.setText(R.id.tv_reply_name, replyInfoBean.getUser_name());
            holder.setText(R.id.tv_reply_time, replyInfoBean.getCreate_time());
            holder.setText(R.id.tv_reply_content, replyInfoBean.getContent());

            NineGridView nineGridViewChild = holder.getView(R.id.nineGrid_child);
            if (replyInfoBean.getReply_pic().size() > 0) {
                nineGridViewChild.setVisibility(View.VISIBLE);
                initNineGridView(nineGridViewChild, replyInfoBean.getReply_pic());
            } else {
                nineGridViewChild.setVisibility(View.GONE);
            }
        }
    }

    private void initNineGridView(NineGridView nineGridView, List<String> picUrls) {
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        // A null list gives an empty adapter. Each URL serves as both thumbnail and full-size
        // image, so the preview loads the same file.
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
