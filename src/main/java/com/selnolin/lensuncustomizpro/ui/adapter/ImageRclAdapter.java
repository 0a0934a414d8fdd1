/*
 * Shows a list of image paths as photo tiles, each with a delete button, and after them one add
 * tile while the list holds fewer than maxCount paths. getItemCount reserves the extra slot and
 * getItemViewType marks it as ITEM_FOOTER. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder wires either the delete action or the add callback. The path list is the
 * caller's own list, kept by reference, so deletions made here show up in the caller's data, and
 * paths the caller adds show up after a notify.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;

import java.util.List;

public class ImageRclAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "Adapter";
    //添加 ITEM 点击事件
    private OnViewClickListener onViewClickListener;

    private LayoutInflater mLayoutInflater;

    private final int ITEM_FOOTER = 0;
    private final int ITEM_CONTENT = 1;
    /**
     * Upper bound on paths before the add tile disappears: at the default 9, a list of 9 paths
     * shows no add tile.
     */
    int maxCount = 9;
    public static final int NUM_ITEM = 6;
    private Activity context;

    private List<String> pathList;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    //添加 ITEM 点击事件
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Keeps pathList by reference, not as a copy, so the adapter and its caller edit the same
     * list.
     */
    public ImageRclAdapter(Activity context, List<String> pathList) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.pathList = pathList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_photo_add, parent, false);
            return new FootViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_photo_list, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //设置ITEM内容
        if (holder instanceof ViewHolder) {
            GlideUtil.loadImageView(context, pathList.get(position), ((ViewHolder) holder).iv_photo);
            ((ViewHolder) holder).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path at the position captured when this tile was bound;
                    // notifyDataSetChanged then rebinds every tile, so each delete listener picks
                    // up its new, shifted position.
                    pathList.remove(position);
                    notifyDataSetChanged();
                }
            });
            return;
        }

        if (holder instanceof FootViewHolder) {
            // The add tile forwards clicks only if a listener was set before this bind; a listener
            // set later takes effect on the next rebind.
            if (onViewClickListener != null) {
                ((FootViewHolder) holder).mImageAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClickListener.onAddViewClick(v);
                    }
                });
            }
            return;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is reported only at position == size, and only while the list holds fewer
        // than maxCount paths, as getItemCount reserves it. An empty list makes position 0 the tile.
        if (pathList.size() < maxCount) {
            if (pathList.size() == 0) {
                return ITEM_FOOTER;
            }
            if (position == pathList.size()) {
                return ITEM_FOOTER;
            }
        }

        return ITEM_CONTENT;
    }

    //设置ITEM数量
    @Override
    public int getItemCount() {
        // One extra slot is counted for the add tile below the limit: with maxCount 9, 3 paths
        // give 4 items (position 3 is the tile), 9 paths give 9 items and no tile, and an empty
        // list gives 1 item, the tile alone.
        if (pathList.size() < maxCount) {
            return pathList.size() + 1;
        } else {
            return pathList.size();
        }
    }

    //定义ITEM点击事件接口
    public interface OnViewClickListener {
        void onAddViewClick(View view);
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageAdd;

        public FootViewHolder(View itemView) {
            super(itemView);
            mImageAdd = itemView.findViewById(R.id.imageviewadd);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;
        ImageView iv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
