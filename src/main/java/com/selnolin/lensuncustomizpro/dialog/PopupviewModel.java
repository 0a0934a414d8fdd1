/*
 * A dropdown-style PopupWindow that shows a list of strings in a vertical RecyclerView built in
 * initView from the model list layout. Its width is the display width minus 210 dp, and its height
 * wraps the content. Touching outside closes it. setListData refills the list that the adapter
 * holds and redraws it. A tap on a row closes the popup and hands the row position to the optional
 * IPopuWindowListener.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.ui.adapter.PopupModelListAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupviewModel extends PopupWindow {

    private Activity mContext;
    private PopupModelListAdapter popupModelListAdapter;
    /**
     * The adapter keeps a reference to this list; setListData clears and refills it rather than
     * swapping in a new list.
     */
    private List<String> listString=new ArrayList<>();
    private RecyclerView recyclerView;

    private IPopuWindowListener mOnClickListener;

    public PopupviewModel(Activity context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_model_listview, null);
        initView(view);
        setContentView(view);
        // The 210 dp margin goes through ScreenUtils.dip2px. If that yields 630 pixels on a
        // 1080-pixel-wide display, the popup is 450 pixels wide.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth() - ScreenUtils.dip2px(mContext,210f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // With a background set plus outside-touchable and focusable, a tap outside the popup or
        // the back key dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.pop_animation);
    }

    public void setPopuWindowListener(IPopuWindowListener listener) {
        this.mOnClickListener = listener;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcl_view);

        LinearLayoutManager manager1 = new LinearLayoutManager(mContext);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager1);
        // Nested scrolling is turned off, so the list scrolls on its own instead of handing scroll
        // to a parent.
        recyclerView.setNestedScrollingEnabled(false);
        popupModelListAdapter = new PopupModelListAdapter(mContext, R.layout.item_popup_model_list, listString);
        recyclerView.setAdapter(popupModelListAdapter);
        popupModelListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // dismiss() happens first, so the listener sees the popup already closed; the
                // position refers to the current listString.
                dismiss();
                if (null != mOnClickListener) {
                    mOnClickListener.onItemClick(position);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A long press is not consumed and triggers nothing here.
                return false;
            }
        });
    }


    /**
     * The entries are copied into listString. A null argument makes addAll throw, and passing
     * listString itself ends with an empty list.
     */
    public void setListData(List<String> listData){
        listString.clear();
        listString.addAll(listData);
        // The same list object is handed back to the adapter before a full redraw with
        // notifyDataSetChanged.
        popupModelListAdapter.setData(listString);
        popupModelListAdapter.notifyDataSetChanged();

    }

    public interface IPopuWindowListener {
        void onItemClick(int position);
    }
}
