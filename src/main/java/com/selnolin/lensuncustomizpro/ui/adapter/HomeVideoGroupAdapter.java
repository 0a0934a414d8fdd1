/*
 * Shows video groups as rows with a name header and a nested list of the group's videos, open or
 * closed according to each group's expand flag. An open row gets a new layout manager and child
 * adapter on each bind. Tapping a child either starts VideoPlayActivity with the video URL or
 * shows a toast when the URL is empty. setData replaces the base list without a refresh, so the
 * caller must notify the adapter after changing the data or the expand flags.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.HomeVideoBean;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.message.VideoPlayActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoGroupAdapter extends CommonAdapter<HomeVideoBean.DataBean.ListBean> {
    private Context mContext;
    private List<HomeVideoBean.DataBean.ListBean> mList = new ArrayList<>();

    public HomeVideoGroupAdapter(Context context, int layoutId, List<HomeVideoBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    public void setData(List<HomeVideoBean.DataBean.ListBean> datas) {
        this.mDatas = datas;
    }

    @Override
    protected void convert(final ViewHolder holder, final HomeVideoBean.DataBean.ListBean info, final int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(info.getName());
        RecyclerView recyclerView = holder.getView(R.id.rcl_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        if (info.isExpand()) {
            holder.setBackgroundRes(R.id.tv_name, R.drawable.anniu11);
            recyclerView.setVisibility(View.VISIBLE);
            final List<HomeVideoBean.DataBean.ListBean.VideoListBean> listBeanList = info.getVideo_list();
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            HomeVideoChildAdapter adapter = new HomeVideoChildAdapter(mContext, R.layout.item_home_video_child, listBeanList);
            recyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is off, so the child list does not take part in nested scroll
            // dispatch with the outer scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            recyclerView.setAnimation(null);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                    Intent intent = new Intent(mContext, VideoPlayActivity.class);
                    // pos indexes the same list handed to the child adapter, so it maps to the
                    // tapped video.
                    String videoUrl = listBeanList.get(pos).getVideo();
                    if (TextUtils.isEmpty(videoUrl)) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.video_empty));
                    } else {
                        intent.putExtra("videoUrl", videoUrl);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                    // Returning false leaves long presses unhandled.
                    return false;
                }
            });
        } else {
            // The nested list is hidden but keeps its last adapter until the group is opened and
            // bound again.
            holder.setBackgroundRes(R.id.tv_name, R.drawable.anniu10);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
