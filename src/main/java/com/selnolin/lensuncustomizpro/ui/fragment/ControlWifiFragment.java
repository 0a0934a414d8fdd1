/*
 * Presents a four-button remote control that, while the Bluetooth service is running, broadcasts a
 * command string when a button is pressed and "@" when it is released. initView wires the views
 * and touch listeners. initData builds the one reusable broadcast Intent that sendCmd fills and
 * sends. onResume shows or hides the connector label from a stored preference. The back icon goes
 * through a two-press guard that ends the process on a second press within two seconds, and the
 * model icon posts an event on the default EventBus.
 */
package com.selnolin.lensuncustomizpro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseFragment;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ControlWifiFragment extends BaseFragment {
    private ImageView ivBack;
    private TextView tv_advance;
    private TextView tv_right;
    private TextView tv_left;
    private TextView tv_retreat;
    ImageView ivModel;
    private TextView tvConnector;
    private Intent intentBroadcast;
    /**
     * Static, so the pending-exit state is shared by every instance of this class but is separate
     * from the flag of the same name in other classes; the first back press sets it and a timer
     * clears it 2000 ms later.
     */
    private static Boolean isExit = false;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ivModel = (ImageView) rootView.findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });

        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tv_advance = (TextView) rootView.findViewById(R.id.tv_advance);
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        tv_left = (TextView) rootView.findViewById(R.id.tv_left);
        tv_retreat = (TextView) rootView.findViewById(R.id.tv_retreat);
        tvConnector = (TextView) rootView.findViewById(R.id.tv_connector);

        // Registering this fragment as click listener also makes the four buttons clickable, which
        // the touch listeners set in setControllerLongClick depend on; onClick itself only acts on
        // iv_back.
        ivBack.setOnClickListener(this);
        tv_advance.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_left.setOnClickListener(this);
        tv_retreat.setOnClickListener(this);
        setControllerLongClick();
    }

    @Override
    public void initData() {
        // Created once and reused: each sendCmd call overwrites the cmd and msg extras on this
        // same Intent before broadcasting it, so initData must run before any button press reaches
        // sendCmd.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_operation;
    }

    @Override
    public void onResume() {
        super.onResume();
        tvConnector.setText(getResources().getString(R.string.setting_wifi_wifi));
        // A stored CONNECTOR of 0 hides the label; any other value, including the default 2 used
        // when nothing is stored, shows it.
        if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR,2) == 0){
            tvConnector.setVisibility(View.GONE);
        }else {
            tvConnector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button has its own command: tv_right sends KZMH1, tv_left KZMH2, tv_advance KZMH3 and
     * tv_retreat KZMH4. Every button sends "@" on release or when the touch is cancelled.
     */
    private void setControllerLongClick() {
        tv_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN highlights the button and sends its command; UP or CANCEL restores
                // the background and sends "@", so a cancelled gesture ends the same way as a
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_left.setBackgroundColor(getResources().getColor(R.color.white));
                    sendCmd("KZMH2;");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv_left.setBackgroundColor(getResources().getColor(R.color.background));
                    sendCmd("@");
                }
                // Returning false leaves the event to the view's own handling; because the view is
                // clickable it keeps receiving the gesture, so the later UP or CANCEL still
                // reaches this listener.
                return false;
            }
        });
        tv_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_right.setBackgroundColor(getResources().getColor(R.color.white));
                    sendCmd("KZMH1;");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv_right.setBackgroundColor(getResources().getColor(R.color.background));
                    sendCmd("@");
                }
                return false;
            }
        });
        tv_advance.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The forward and back buttons highlight with the theme colour, while left and
                    // right use white.
                    tv_advance.setBackgroundColor(getResources().getColor(R.color.theme));
                    sendCmd("KZMH3;");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv_advance.setBackgroundColor(getResources().getColor(R.color.background));
                    sendCmd("@");
                }
                return false;
            }
        });
        tv_retreat.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_retreat.setBackgroundColor(getResources().getColor(R.color.theme));
                    sendCmd("KZMH4;");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv_retreat.setBackgroundColor(getResources().getColor(R.color.background));
                    sendCmd("@");
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exitBy2Click();
                break;
        }
    }

    private void exitBy2Click() {
        Timer tExit = null;
        // The first press arms the flag and shows a toast; a second press while the flag is still
        // true, that is within 2000 ms, calls System.exit(0) and ends the whole process.
        if (isExit == false) {
            isExit = true; // 准备退出
            ToastUtil.showToast(mContext, getResources().getString(R.string.press_again));

            // A new Timer is created on every arming press; its task runs on the Timer's own
            // thread and only clears the static flag.
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            System.exit(0);
        }
    }

    // 发送操作舵机指令
    public void sendCmd(String cmd) {
        // The service is found by its fully qualified class name, the app's package name plus
        // ".bluetooth.BluetoothService"; if it is not running the command is dropped and only a
        // toast is shown.
        if (!DeviceUtils.isServiceRunning(mContext,mContext.getPackageName() + ".bluetooth.BluetoothService")){
            ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
        } else {
            // The broadcast carries action "android.intent.action.cmd", extra cmd set to
            // BluetoothService.Control.MSG, and extra msg holding the raw command, for example
            // "KZMH3;" on press or "@" on release.
            intentBroadcast.putExtra("cmd", BluetoothService.Control.MSG);
            intentBroadcast.putExtra("msg", cmd);
            mContext.sendBroadcast(intentBroadcast);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
