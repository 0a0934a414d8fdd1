/*
 * A small PopupWindow that lists size strings in a vertical RecyclerView, built from the size list
 * layout and its own row layout. Unlike the other list popups, both its width and its height wrap
 * the content, and its background is transparent. setListData replaces the shared list's contents
 * and refreshes the adapter. Selecting a row closes the popup before the optional listener
 * receives the row position.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.ui.adapter.PopupModelListAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupviewSizeModel extends PopupWindow {

    private Activity mContext;
    private PopupModelListAdapter popupModelListAdapter;
    /**
     * This list is shared with the adapter from initView onward, so its contents, not its
     * reference, change on each update.
     */
    private List<String> listString=new ArrayList<>();
    private RecyclerView recyclerView;

    private IPopuWindowListener mOnClickListener;

    public PopupviewSizeModel(Activity context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_size_listview, null);
        initView(view);
        setContentView(view);
        // WRAP_CONTENT lets the widest row decide the popup's width, instead of a width derived
        // from the display.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // The transparent drawable still counts as a background, which, with outside touch and
        // focus, lets outside taps and back close the popup.
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.pop_animation);
    }

    public void setPopuWindowListener(IPopuWindowListener listener) {
        this.mOnClickListener = listener;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rcl_view);

        LinearLayoutManager manager1 = new LinearLayoutManager(mContext);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager1);
        recyclerView.setNestedScrollingEnabled(false);
        // item_popup_size_list is the row layout that sets these rows apart from the model list
        // popups, which share PopupModelListAdapter.
        popupModelListAdapter = new PopupModelListAdapter(mContext, R.layout.item_popup_size_list, listString);
        recyclerView.setAdapter(popupModelListAdapter);
        popupModelListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // The popup closes before the listener is called; the position indexes listString.
                dismiss();
                if (null != mOnClickListener) {
                    mOnClickListener.onItemClick(position);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses are left unhandled by returning false.
                return false;
            }
        });
    }


    /**
     * The list is cleared, then filled from listData. A null argument throws in addAll, and
     * passing listString itself empties it.
     */
    public void setListData(List<String> listData){
        listString.clear();
        listString.addAll(listData);
        popupModelListAdapter.setData(listString);
        // Every row is redrawn after the adapter gets the refilled list back through setData.
        popupModelListAdapter.notifyDataSetChanged();

    }

    public interface IPopuWindowListener {
        void onItemClick(int position);
    }
}
