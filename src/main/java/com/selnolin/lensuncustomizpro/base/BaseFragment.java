/*
 * Base for the app's fragments: it inflates the layout a subclass names, hands the view to
 * initView, then loads data through initData. It keeps the host activity in mContext for building
 * intents. It subscribes the fragment to the default EventBus for its whole created lifetime. When
 * the fragment is destroyed, it cancels the last request a subclass stored in mRequest.
 */
package com.selnolin.lensuncustomizpro.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolin.lensuncustomizpro.bean.Event;
import com.yolanda.nohttp.rest.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by subclasses to the request in flight; only the last one stored is cancelled in
     * onDestroy.
     */
    public Request<String> mRequest;    //当前请求
    public Activity mContext;

    public abstract int getLayoutId();

    public abstract void initView(View rootView, Bundle savedInstanceState);

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses receive Event posts from here on, without registering themselves. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // initView runs before initData, so views are bound before the data code fills them; both
        // run again whenever the view is recreated.
        initView(view, savedInstanceState);
        initData();
        return view;
    }

    /**
     * Gives every fragment at least one subscriber method, so register() accepts the ones that
     * declare none. The token-invalid event 3 is already handled by the host BaseActivity, so
     * nothing is done here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEventMessage(Event event) {
    }

    public void startActivity(Class<?> c) {
        // mContext is set only in onAttach, so this needs the fragment to be attached.
        startActivity(new Intent(mContext, c));
    }

    public void startBundleActivity(Class<?> c, Bundle bundle) {
        Intent intent = new Intent(mContext, c);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any tracked request is cancelled, as in BaseActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequest != null)
            mRequest.cancel();
        // Balances the register in onCreate; without it EventBus would keep the destroyed fragment
        // and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
