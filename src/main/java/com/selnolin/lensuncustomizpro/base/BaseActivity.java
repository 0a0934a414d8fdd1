/*
 * Base screen that wraps each subclass layout inside a shared frame with a four-tab bottom bar, a
 * title view and swipe-back, and applies the saved language before the activity is created.
 * onCreate registers the activity with ActivityStack and EventBus, and onDestroy undoes both, also
 * cancelling the tracked request and hiding the keyboard. Subclasses call setContentView after
 * super.onCreate; that call inserts their view into root_layout and then runs initView and
 * initData in that order. A token-invalid event on the bus clears the login preferences and opens
 * LoginActivity. One shared progress dialog is shown and hidden around requests, and cancelling it
 * cancels mRequest.
 */
package com.selnolin.lensuncustomizpro.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CustomProgress;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.utils.MyContextWrapper;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.rest.Request;

import java.util.List;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * This is the only request the class cancels, both when the progress dialog is cancelled and
     * in onDestroy, so subclasses store their current request here.
     */
    public Request<String> mRequest;    //当前请求
    private Toast toast;
    public CustomProgress dialog;
    public Activity mContext;
    /**
     * Set true on every show and false only when the user cancels the dialog; while it is false,
     * hideCustomProgress leaves the dialog alone.
     */
    private boolean isLoading = true;

    private LinearLayout rootLayout;
    public LinearLayout llBottom;
    private LinearLayout llFirst;
    private ImageView ivFirst;
    private TextView tvFirst;
    private LinearLayout llThree;
    private ImageView ivThree;
    private TextView tvThree;
    private LinearLayout llTwo;
    private ImageView ivTwo;
    private TextView tvTwo;
    private LinearLayout llFour;
    private ImageView ivFour;
    private TextView tvFour;
    public InputMethodManager imm;

    public abstract void initData();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getScreenManager().pushActivity(this);
        // super.setContentView targets Activity's own method, not the override below, so the frame
        // layout is installed directly, skipping the rootLayout check and initView/initData.
        super.setContentView(R.layout.activity_base);
        mContext = this;

        initSystemBar();

        // Must run before any subclass setContentView, because that override drops the view while
        // rootLayout is still null.
        initBaseView();

        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        initSwipeBackLayout(true);
    }


    public void initSwipeBackLayout(boolean isEdge) {
        SwipeBackLayout layout = getSwipeBackLayout();
        // Swipe-back can start from any edge within an edge size of 1; passing false turns the
        // gesture off entirely.
        layout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_ALL);
        layout.setEnableGesture(isEdge); // 设置是否可滑动
        layout.setEdgeSize(1); // 设置滑动出发边的大小（在边上滑动才会出发）
    }



    private void setTranslucentStatus() {
        // From API 23 the status bar is drawn transparent over the layout with dark icons. On API
        // 19 to 22 the system translucent flag is used instead, and below that nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // 初始化通用的控件
    private void initBaseView() {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

        llFirst = (LinearLayout) findViewById(R.id.ll_first);
        ivFirst = (ImageView) findViewById(R.id.iv_first);
        tvFirst = (TextView) findViewById(R.id.tv_first);
        llThree = (LinearLayout) findViewById(R.id.ll_three);
        ivThree = (ImageView) findViewById(R.id.iv_three);
        tvThree = (TextView) findViewById(R.id.tv_three);
        llTwo = (LinearLayout) findViewById(R.id.ll_two);
        ivTwo = (ImageView) findViewById(R.id.iv_two);
        tvTwo = (TextView) findViewById(R.id.tv_two);
        llFour = (LinearLayout) findViewById(R.id.ll_four);
        ivFour = (ImageView) findViewById(R.id.iv_four);
        tvFour = (TextView) findViewById(R.id.tv_four);

        // Each tab writes its index (1 to 4) into the shared static Consts.Main_index and then
        // launches MainActivity; the four listeners differ only in that number.
        llFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.Main_index = 1;
                startActivity(MainActivity.class);
            }
        });
        llTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.Main_index = 2;
                startActivity(MainActivity.class);
            }
        });
        llThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.Main_index = 3;
                startActivity(MainActivity.class);
            }
        });
        llFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.Main_index = 4;
                startActivity(MainActivity.class);
            }
        });
    }

    public void showControlLayout() {
        llBottom.setVisibility(View.VISIBLE);
    }

    public void hideControlLayout() {
        llBottom.setVisibility(View.GONE);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the layout's own root params are dropped and the view
        // fills root_layout through the MATCH_PARENT params below.
        View contentView = View.inflate(this, layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        // If this is called before initBaseView, for example ahead of super.onCreate, the view is
        // dropped and initView/initData never run.
        if (rootLayout == null) return;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(view, params);
        // initView runs before initData, so data setup can rely on views already being found.
        initView();
        initData();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so preferences are read through newBase. The code mapping matches
        // MyApp: "5" gives Locale("iw"), and an unknown code stays English.
        String languageCode = PreferencesUtils.getString(newBase, SpParam.LANGUAGE, "1");
        Locale locale = new Locale("en");
        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.equals("1")) {  //英语
                locale = new Locale("en");
            } else if (languageCode.equals("2")) {  //西班牙语
                locale = new Locale("es");
            } else if (languageCode.equals("3")) {  //土耳其语
                locale = new Locale("tr");
            } else if (languageCode.equals("4")) {  //俄语
                locale = new Locale("ru");
            } else if (languageCode.equals("5")) {  //希伯来语
                locale = new Locale("iw");
            } else if (languageCode.equals("6")) {  //法语
                locale = new Locale("fr");
            }
        }
        super.attachBaseContext(MyContextWrapper.wrap(newBase, locale));
    }

    public Bundle getBundle() {
        // Returns null when the intent carries no extras, so callers must null-check the result.
        return getIntent().getExtras() != null ? getIntent().getExtras() : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageMain(Event event) {
        // Only the token-invalid code is handled, and other events are ignored. The token, login
        // flag and user id are reset before popAllActivitys is called, so LoginActivity starts
        // from a logged-out state.
        if (event.getCode() == EventCode.EVENT_TOKEN_INVALID) {
            PreferencesUtils.putString(mContext, SpParam.TOKEN, "");
            PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 0);
            PreferencesUtils.putString(mContext, SpParam.USER_ID, "");

            ActivityStack.getScreenManager().popAllActivitys();

            startActivity(LoginActivity.class);
        }
    }

    /**
     * 判断activity是否位于前台
     *
     * @param activity 被判断的activity
     * @return 是否位于前台
     */
    public static boolean isForeground(Activity activity) {
        // Compares against the runtime class, so a subclass instance checks its own name.
        return isForeground(activity, activity.getClass().getName());
    }

    /**
     * 判断 activity 是否位于前台
     *
     * @param activity  被判断的activity
     * @param className 被判断的activity所在包及类名，例如 activity.getClass().getName()
     * @return 是否位于前台
     */
    public static boolean isForeground(Activity activity, String className) {
        if (activity == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public void initSystemBar() {
        setTranslucentStatus();
        // The tint manager is created with status bar tint off, which leaves the transparent bar
        // set by setTranslucentStatus.
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(false);
    }

    /**
     * Requires a tv_title view in the current view hierarchy.
     */
    public void changeTitle(String msg) {
        ((TextView) findViewById(R.id.tv_title)).setText(msg);
    }

    public void startActivity(Class<?> c) {
        startActivity(new Intent(this, c));
    }


    public void startBundleActivity(Class<?> c, Bundle bundle) {
        Intent intent = new Intent(this, c);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the pushActivity and EventBus registration made in onCreate, and cancels any
        // request still tracked in mRequest.
        ActivityStack.getScreenManager().popActivity(this);
        if (mRequest != null)
            mRequest.cancel();

        hideSoftKeyBoard();
        EventBus.getDefault().unregister(this);
    }

    public void showCustomProgress() {
        showCustomProgress(getResources().getString(R.string.loading));
    }

    /**
     * 显示自定义对话框
     */
    public void showCustomProgress(String tv) {
        // A dialog the user cancelled shows again for the next request.
        isLoading = true;
        if (mContext != null && isLoading) {
            // The dialog is created once per activity and reused. Back can cancel it, but touches
            // outside it cannot.
            if (dialog == null) {
                dialog = new CustomProgress(mContext, R.style.Custom_Progress);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);//设置点击旁边无效
            }
            dialog.show();
            // After show, as the message view exists only from the first show on.
            dialog.setTitle(tv);
            // Each show installs a fresh listener. On cancel it clears isLoading, so a later
            // hideCustomProgress does nothing, and it cancels mRequest.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isLoading = false;
                    if (mRequest != null)
                        mRequest.cancel();
                    BaseActivity.this.dialog.cancel();
                }
            });
        } else {
            dialog.setTitle(tv);
        }


    }

    public void setCustomProgressMsg(String tv) {
        // Does nothing until a first showCustomProgress has created the dialog.
        if (dialog != null) {
            dialog.setTitle(tv);
        }
    }

    /**
     * 隐藏自定义对话框
     */
    public void hideCustomProgress() {
        if (isLoading) {
            // Skips dismissing while the activity is finishing, and does nothing when the dialog
            // was never created or is already hidden.
            if (dialog != null && dialog.isShowing() && !mContext.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    // 隐藏键盘
    public void hideSoftKeyBoard() {
        View focusedView = getCurrentFocus();
        // The manager is fetched lazily and cleared after use, so each call looks it up again;
        // with no focused view, nothing is hidden.
        if (imm == null)
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if ((focusedView != null) && (imm != null)) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm = null;
        }
    }
}
