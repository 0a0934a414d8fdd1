/*
 * Shows a two-sided conversation: entries of type 1 use the right-hand layout and all others the
 * left, and each bubble has an avatar, optional text and an optional three-column grid of
 * pictures. getItemViewType decides the side, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts to that holder and hands off to the bind method for its side. Each
 * picture grid gets its own ImageListAdapter. Its click callback gathers the grid's image views
 * and the picture URIs and passes them to the OnViewLickListener set on this adapter. The entry
 * list is the caller's list, kept by reference and grown by appendData.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.MessageReplyBean;
import com.selnolin.lensuncustomizpro.ui.views.GridDividerItemDecoration;
import com.selnolin.lensuncustomizpro.ui.views.RtlGridLayoutManager;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * After construction this holds the caller's list rather than a copy, so appendData adds to
     * that same list.
     */
    public List<MessageReplyBean.DataDTO.ListDTO> mEntityList = new ArrayList<>();
    private Activity mContext;
    public final int TYPE_LEFT = 1;  //对方消息
    public final int TYPE_RIGHT = 2;  // 我的消息
    public OnViewLickListener onViewLickListener;

    public void setOnViewLickListener(OnViewLickListener onViewLickListener) {
        this.onViewLickListener = onViewLickListener;
    }

    public MessageReplyListAdapter(Activity context, List<MessageReplyBean.DataDTO.ListDTO> mList) {
        mContext = context;
        mEntityList = mList;
    }

    /**
     * Adds the page to the end of the shared list and rebinds every row; an empty page only
     * triggers the rebind.
     */
    public void appendData(List<MessageReplyBean.DataDTO.ListDTO> mList) {

        mEntityList.addAll(mList);
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_LEFT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_reply_left, parent, false);
            viewHolder = new MessageReplyListAdapter.LeftViewHolder(view);
        } else if (viewType == TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_reply_right, parent, false);
            viewHolder = new MessageReplyListAdapter.RightViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same entry that created the holder, so each cast lands
        // on the holder class inflated for that type.
        if (getItemViewType(position) == TYPE_LEFT) {
            onBindLeftViewHolder((LeftViewHolder) holder, position);
        } else {
            onBindRightViewHolder((RightViewHolder) holder, position);
        }
    }

    /**
     * Binds one of the user's own messages. The picture grid's adapter is rebuilt on every bind,
     * so a recycled holder shows only this message's pictures.
     */
    private void onBindRightViewHolder(RightViewHolder holder, int position) {
        GlideUtil.loadImageViewMessage(mContext, mEntityList.get(position).user_logo, holder.imgRight);
        // The text view is hidden when content is null or empty, leaving only the avatar and any
        // pictures.
        if (!TextUtils.isEmpty(mEntityList.get(position).content)) {
            holder.tvMessageRight.setVisibility(View.VISIBLE);
            holder.tvMessageRight.setText(mEntityList.get(position).content);
        } else {
            holder.tvMessageRight.setVisibility(View.GONE);
        }
        // Copies each picture's url into a plain list, which feeds both the grid adapter and the
        // preview URIs.
        if (mEntityList.get(position).pic.size() > 0) {
            holder.rclPicRight.setVisibility(View.VISIBLE);
            List<String> picStringList = new ArrayList<>();
            for (MessageReplyBean.DataDTO.ListDTO.PicDTO item : mEntityList.get(position).pic) {
                picStringList.add(item.url);
            }
            ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, R.layout.item_image_preview, picStringList);
            // This side uses the project's RtlGridLayoutManager with three columns, unlike the
            // plain GridLayoutManager on the left side.
            RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(mContext, 3, RecyclerView.VERTICAL, true);
            holder.rclPicRight.setLayoutManager(layoutManager);
            // Decorations accumulate on a RecyclerView, so the 6 dp spacing (converted to pixels)
            // is added only on this holder's first bind; adding it on every rebind would stack the
            // gaps.
            if (holder.rclPicRight.getItemDecorationCount() == 0)
                holder.rclPicRight.addItemDecoration(new GridDividerItemDecoration(ScreenUtils.dip2px(mContext, 6), 0));
            holder.rclPicRight.setAdapter(imageListAdapter);
            // Nested scrolling is turned off so the inner grid does not scroll apart from the
            // message list.
            holder.rclPicRight.setNestedScrollingEnabled(false);
            imageListAdapter.setOnViewLickListener(new ImageListAdapter.OnViewLickListener() {
                @Override
                public void onViewPicLick(int idx, ImageView img) {
                    // Maps each currently attached grid child, by index, to its iv_pic view; if
                    // idx has no attached child, the first argument passed on is null.
                    SparseArray<ImageView> srcObjs = new SparseArray<>();
                    for (int i = 0; i < holder.rclPicRight.getChildCount(); i++) {
                        srcObjs.put(i, holder.rclPicRight.getChildAt(i).findViewById(R.id.iv_pic));
                    }
                    // Each url becomes a Uri in grid order, so index idx in this list matches the
                    // clicked picture.
                    List<Uri> alUri = new ArrayList<>();
                    for (String imgUrl : picStringList) {
                        Uri uri = Uri.parse(imgUrl);
                        alUri.add(uri);

                    }
                    // Clicks are dropped when no listener has been set on this adapter.
                    if (onViewLickListener != null) {
                        onViewLickListener.onPicPreviewLlick(srcObjs.get(idx), srcObjs, alUri);
                    }

                }
            });
        } else {
            // With no pictures, the grid is hidden and given an empty adapter, which replaces any
            // pictures a recycled holder was still showing.
            holder.rclPicRight.setVisibility(View.GONE);
            List<String> list = new ArrayList<>();
            ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, R.layout.item_image_preview, list);
            holder.rclPicRight.setLayoutManager(new GridLayoutManager(mContext, 3));
            if (holder.rclPicRight.getItemDecorationCount() == 0)
                holder.rclPicRight.addItemDecoration(new GridDividerItemDecoration(ScreenUtils.dip2px(mContext, 6), 0));
            holder.rclPicRight.setAdapter(imageListAdapter);
            holder.rclPicRight.setNestedScrollingEnabled(false);
        }

        // Status 1 switches the message text to the theme colour; other statuses leave the text
        // colour as it is.
        if (mEntityList.get(position).status == 1){
            holder.tvMessageRight.setTextColor(mContext.getResources().getColor(R.color.theme));
        }
    }

    /**
     * Mirrors the right-hand bind for the other party's messages, using a plain three-column
     * GridLayoutManager for the picture grid.
     */
    private void onBindLeftViewHolder(LeftViewHolder holder, int position) {
        GlideUtil.loadImageViewMessage(mContext, mEntityList.get(position).user_logo, holder.imgLeft);
        if (!TextUtils.isEmpty(mEntityList.get(position).content)) {
            holder.tvMessageLeft.setVisibility(View.VISIBLE);
            holder.tvMessageLeft.setText(mEntityList.get(position).content);
        } else {
            holder.tvMessageLeft.setVisibility(View.GONE);
        }
        if (mEntityList.get(position).pic.size() > 0) {
            holder.rclPicLeft.setVisibility(View.VISIBLE);
            List<String> picStringList = new ArrayList<>();
            for (MessageReplyBean.DataDTO.ListDTO.PicDTO item : mEntityList.get(position).pic) {
                picStringList.add(item.url);
            }
            ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, R.layout.item_image_preview, picStringList);
            holder.rclPicLeft.setLayoutManager(new GridLayoutManager(mContext, 3));
            if (holder.rclPicLeft.getItemDecorationCount() == 0)
                holder.rclPicLeft.addItemDecoration(new GridDividerItemDecoration(ScreenUtils.dip2px(mContext, 6), 0));
            holder.rclPicLeft.setAdapter(imageListAdapter);
            holder.rclPicLeft.setNestedScrollingEnabled(false);
            imageListAdapter.setOnViewLickListener(new ImageListAdapter.OnViewLickListener() {
                @Override
                public void onViewPicLick(int idx, ImageView img) {
                    SparseArray<ImageView> srcObjs = new SparseArray<>();
                    for (int i = 0; i < holder.rclPicLeft.getChildCount(); i++) {
                        srcObjs.put(i, holder.rclPicLeft.getChildAt(i).findViewById(R.id.iv_pic));
                    }
                    List<Uri> alUri = new ArrayList<>();
                    for (String imgUrl : picStringList) {
                        Uri uri = Uri.parse(imgUrl);
                        alUri.add(uri);

                    }
                    if (onViewLickListener != null) {
                        onViewLickListener.onPicPreviewLlick(srcObjs.get(idx), srcObjs, alUri);
                    }

                }
            });
        } else {
            holder.rclPicLeft.setVisibility(View.GONE);
            List<String> list = new ArrayList<>();
            ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, R.layout.item_image_preview, list);
            holder.rclPicLeft.setLayoutManager(new GridLayoutManager(mContext, 3));
            if (holder.rclPicLeft.getItemDecorationCount() == 0)
                holder.rclPicLeft.addItemDecoration(new GridDividerItemDecoration(ScreenUtils.dip2px(mContext, 6), 0));
            holder.rclPicLeft.setAdapter(imageListAdapter);
            holder.rclPicLeft.setNestedScrollingEnabled(false);
        }
        if (mEntityList.get(position).status == 1){
            holder.tvMessageLeft.setTextColor(mContext.getResources().getColor(R.color.theme));
        }
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no header or footer rows.
        return mEntityList.size();
    }

    //获取不同的type
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_LEFT;
        // Only type 1 counts as the user's own message and goes right; every other value,
        // including 0, goes left.
        if (mEntityList.get(position).type == 1) {                            //我的消息类型
            type = TYPE_RIGHT;
        } else {
            type = TYPE_LEFT;
        }
        return type;
    }

    /**
     * Receives the clicked picture view, all attached picture views keyed by grid index, and the
     * URIs of every picture in the message.
     */
    public interface OnViewLickListener {
        void onPicPreviewLlick(ImageView img, SparseArray<ImageView> srcObjs, List<Uri> imgList);   //图片的位置和图片
    }

    /**
     * Holder for the other party's layout; the outer adapter's bind method reads its private
     * fields directly.
     */
    public class LeftViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgLeft;
        private TextView tvMessageLeft;
        private RecyclerView rclPicLeft;

        public LeftViewHolder(View itemView) {
            super(itemView);
            imgLeft = itemView.findViewById(R.id.img_left);
            tvMessageLeft = itemView.findViewById(R.id.tv_message_left);
            rclPicLeft = itemView.findViewById(R.id.rcl_pic_left);
        }
    }

    /**
     * Holder for the user's own layout, with the same three views as the left holder under
     * right-side ids.
     */
    public class RightViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessageRight;
        private CircleImageView imgRight;
        private RecyclerView rclPicRight;

        public RightViewHolder(View itemView) {
            super(itemView);
            tvMessageRight = itemView.findViewById(R.id.tv_message_right);
            imgRight = itemView.findViewById(R.id.img_right);
            rclPicRight = itemView.findViewById(R.id.rcl_pic_right);
        }
    }
}
