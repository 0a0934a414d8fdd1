/*
 * Gives the user a Bluetooth control panel. It has four hold-to-move buttons, sliders and
 * plus/minus buttons for speed and left and right force, two magnet test buttons and a sensor
 * on/off toggle. Every device command is broadcast as an Intent with the
 * "android.intent.action.cmd" action, which BluetoothService is expected to pick up. On resume,
 * and when refresh is tapped, the Handler sends four read requests 300 ms apart. The device's
 * replies arrive as EventBus events and are written back into the fields, sliders and sensor
 * badge. The speed and force values live in plain int fields, shared by the slider listeners, the
 * buttons and the reply handler.
 */
package com.selnolin.lensuncustomizpro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseFragment;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.control.AdvanceSettingActivity;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlBlueFragment extends BaseFragment {

    private static final String TAG = "ControlBlueFragment";
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvConnector;
    private TextView tvAdvance;
    private View viewCentre;
    private TextView tvLeft;
    private TextView tvRetreat;
    private TextView tvRight;
    private ImageView ivSpeedReduce;
    private View viewSpeedProgressBg;
    private TextView tvSpeedNum;
    private ImageView ivSpeedAdd;
    private TextView tvSpeedTest;
    private ImageView ivLeftForceReduce;
    private View viewLeftForceProgressBg;
    private TextView tvLeftForceNum;
    private ImageView ivLeftForceAdd;
    private TextView tvLeftFoceTest;
    private ImageView ivRightForceReduce;
    private View viewRightForceProgressBg;
    private SeekBar searchBarSpeed;
    private SeekBar searchBarLForce;
    private SeekBar searchBarRForce;
    private TextView tvRightForceNum;
    private ImageView ivRightForceAdd;
    private TextView tvRightForceTest;
    private LinearLayout llSetting,llSensor;
    private TextView tvSensor,tvRefresh;
    private LinearLayout llControlLayout;
    private Intent intentBroadcast;
    /**
     * Current sensor state, flipped by the sensor tile and overwritten by the first value of each
     * PSC reply.
     */
    private boolean isSensorOpen = true;//运行灵敏移动传感
    /**
     * Delay sent as the second parameter whenever the sensor is toggled; kept as text and replaced
     * by the second value of a PSC reply.
     */
    private String sensorDelay = "15";//延时
    /**
     * Pixel width the bars scale against, worked out once in initData from the screen width.
     */
    private int maxlenth = 0;//可使用进度条长
    private int speed = 0;
    private int leftForce = 0;
    private int rightForce = 0;
    /**
     * Amount each plus or minus tap adds to or takes from speed or force, shared by all three
     * values.
     */
    private int step = 10;//设置每次增减值
    private int min = 0;//最小值
    /**
     * A float, so the value / max divisions in the update methods are done in floating point
     * instead of integer division.
     */
    private float max = 1000;//最大值
    private ImageView ivModel;
    /**
     * Milliseconds between the chained read requests, so the device gets one query at a time.
     */
    private int sendDelay = 300;//指令间隔--重要
    /**
     * Set by a refresh tap so that only the next PSC reply shows a success toast; the flag is then
     * cleared.
     */
    private boolean isRefreshClick = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_operation;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        ivModel = (ImageView) view.findViewById(R.id.iv_model);
        // Tapping the model icon only posts an event; whatever receives it decides what happens
        // next.
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event(EventCode.EVENT_TO_MODEL));
            }
        });
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvConnector = (TextView) view.findViewById(R.id.tv_connector);
        tvAdvance = (TextView) view.findViewById(R.id.tv_advance);
        viewCentre = view.findViewById(R.id.view_centre);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRetreat = (TextView) view.findViewById(R.id.tv_retreat);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        llSetting = (LinearLayout) view.findViewById(R.id.ll_setting);
        llSensor = (LinearLayout) view.findViewById(R.id.ll_sensor);
        tvSensor = (TextView) view.findViewById(R.id.tv_sensor);
        ivSpeedReduce = (ImageView) view.findViewById(R.id.iv_speed_reduce);
        viewSpeedProgressBg = view.findViewById(R.id.view_speed_progress_bg);
        tvSpeedNum = (TextView) view.findViewById(R.id.tv_speed_num);
        ivSpeedAdd = (ImageView) view.findViewById(R.id.iv_speed_add);
        tvSpeedTest = (TextView) view.findViewById(R.id.tv_speed_test);
        ivLeftForceReduce = (ImageView) view.findViewById(R.id.iv_left_force_reduce);
        viewLeftForceProgressBg = view.findViewById(R.id.view_left_force_progress_bg);
        tvLeftForceNum = (TextView) view.findViewById(R.id.tv_left_force_num);
        ivLeftForceAdd = (ImageView) view.findViewById(R.id.iv_left_force_add);
        tvLeftFoceTest = (TextView) view.findViewById(R.id.tv_left_foce_test);
        ivRightForceReduce = (ImageView) view.findViewById(R.id.iv_right_force_reduce);
        viewRightForceProgressBg = view.findViewById(R.id.view_right_force_progress_bg);
        tvRightForceNum = (TextView) view.findViewById(R.id.tv_right_force_num);
        ivRightForceAdd = (ImageView) view.findViewById(R.id.iv_right_force_add);
        tvRightForceTest = (TextView) view.findViewById(R.id.tv_right_force_test);
        searchBarSpeed = (SeekBar) view.findViewById(R.id.search_bar_speed);
        searchBarLForce = (SeekBar) view.findViewById(R.id.search_bar_l_force);
        searchBarRForce = (SeekBar) view.findViewById(R.id.search_bar_r_force);
        llControlLayout= (LinearLayout) view.findViewById(R.id.ll_control_layout);
        tvRefresh= (TextView) view.findViewById(R.id.tv_refresh);

        // The control block is forced visible whatever the layout says.
        llControlLayout.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvAdvance.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRetreat.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llSensor.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        // The four direction buttons get touch listeners on top of the click listeners above,
        // because the command must follow the finger going down and up.
        setControllerLongClick();
    }

    @Override
    public void initData() {
        // One Intent is reused by every send method, so extras put by one call stay on it for
        // later broadcasts unless a later call overwrites the same key.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");
        // Usable bar width is the screen width minus seven fixed dp amounts converted to pixels;
        // for example, on a 1080 px screen where those dp total 700 px, maxlenth is 380.
        maxlenth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 5.0f)
                - ScreenUtils.dip2px(mContext, 10.0f) - ScreenUtils.dip2px(mContext, 12.0f)
                - ScreenUtils.dip2px(mContext, 44.0f) - ScreenUtils.dip2px(mContext, 120.0f)
                - ScreenUtils.dip2px(mContext, 8.0f) - ScreenUtils.dip2px(mContext, 36.0f);
        Log.e(TAG, "maxlenth: " + maxlenth);

        // Listeners are attached here, after maxlenth is known, because the first setProgress
        // calls can already resize the bars.
        speedAndForceControl();
    }

    /**
     * 拖动进行速度和力度设置
     */
    public void speedAndForceControl() {
        //拖动速度设置
        searchBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speed = progress;
                updateSpeedProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSet(BluetoothService.Control.MSGSETSPEED, speed + "");
            }
        });
        // Sets the slider from the field's current value. The listener above fires only if this
        // changes the progress, so the label and bar are drawn straight away in that case.
        searchBarSpeed.setProgress(speed);
        //速度减按钮
        ivSpeedReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minus tap takes off one step when above the minimum and otherwise pins to it;
                // from 20 the value goes to 10. Then the slider is moved to match and the new
                // speed is sent at once, since no drag-release will follow.
                if (speed > min) {
                    speed -= step;
                } else {
                    speed = min;
                }
                searchBarSpeed.setProgress(speed);
                sendCmdSet(BluetoothService.Control.MSGSETSPEED, speed + "");
            }
        });
        //速度加按钮
        ivSpeedAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plus tap adds one step while under max, else pins to max; from 990 the value
                // goes to 1000. Then it updates the slider and sends the speed.
                if (speed < max) {
                    speed += step;
                } else {
                    speed = (int) max;
                }
                searchBarSpeed.setProgress(speed);
                sendCmdSet(BluetoothService.Control.MSGSETSPEED, speed + "");
            }
        });
        //拖动左施力度设置
        searchBarLForce.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                leftForce = progress;
                updateLeftForceProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSet(BluetoothService.Control.MSGSETLFORCE, leftForce + "");
            }
        });
        // Same setup as speed: drag-release or a plus/minus tap sends MSGSETLFORCE with the left
        // force as text.
        searchBarLForce.setProgress(leftForce);
        //左施力减按钮
        ivLeftForceReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftForce > min) {
                    leftForce -= step;
                } else {
                    leftForce = min;
                }
                searchBarLForce.setProgress(leftForce);
                sendCmdSet(BluetoothService.Control.MSGSETLFORCE, leftForce + "");
            }
        });
        //左施力加按钮
        ivLeftForceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftForce < max) {
                    leftForce += step;
                } else {
                    leftForce = (int) max;
                }
                searchBarLForce.setProgress(leftForce);
                sendCmdSet(BluetoothService.Control.MSGSETLFORCE, leftForce + "");
            }
        });
        //拖动右施力度设置
        searchBarRForce.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rightForce = progress;
                updateRightForceProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSet(BluetoothService.Control.MSGSETRFORCE, rightForce + "");
            }
        });
        searchBarRForce.setProgress(rightForce);
        //右施力减按钮
        ivRightForceReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightForce > min) {
                    rightForce -= step;
                } else {
                    rightForce = min;
                }
                searchBarRForce.setProgress(rightForce);
                sendCmdSet(BluetoothService.Control.MSGSETRFORCE, rightForce + "");
            }
        });
        //右施力加按钮
        ivRightForceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightForce < max) {
                    rightForce += step;
                } else {
                    rightForce = (int) max;
                }
                searchBarRForce.setProgress(rightForce);
                sendCmdSet(BluetoothService.Control.MSGSETRFORCE, rightForce + "");
            }
        });

        //左电磁铁测试
        tvLeftFoceTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCmdSet(BluetoothService.Control.MSGKZMLT);
            }
        });
        //右电磁铁测试
        tvRightForceTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCmdSet(BluetoothService.Control.MSGKZMRT);
            }
        });
    }

    /**
     * 更新速度进度条数据
     */
    public void updateSpeedProgress() {
        tvSpeedNum.setText(speed + "");
        // 获取LinearLayout控件布局
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewSpeedProgressBg.getLayoutParams();
        if (speed <= 90) {//调整最小值
            layoutParams.width = (int) ((90 / max) * maxlenth);
        } else {
            layoutParams.width = (int) ((speed / max) * maxlenth);
        }
        viewSpeedProgressBg.setLayoutParams(layoutParams);
    }

    /**
     * 更新左施力进度条数据
     */
    public void updateLeftForceProgress() {
        tvLeftForceNum.setText(leftForce + "");
        // 获取LinearLayout控件布局
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewLeftForceProgressBg.getLayoutParams();
        if (leftForce <= 90) {//调整最小值
            layoutParams.width = (int) ((90 / max) * maxlenth);
        } else {
            layoutParams.width = (int) ((leftForce / max) * maxlenth);
        }
        viewLeftForceProgressBg.setLayoutParams(layoutParams);
    }

    /**
     * 更新右施力进度条数据
     */
    public void updateRightForceProgress() {
        tvRightForceNum.setText(rightForce + "");
        // 获取LinearLayout控件布局
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewRightForceProgressBg.getLayoutParams();
        if (rightForce <= 90) {//调整最小值
            layoutParams.width = (int) ((90 / max) * maxlenth);
        } else {
            layoutParams.width = (int) ((rightForce / max) * maxlenth);
        }
        viewRightForceProgressBg.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection label is hidden only when the saved CONNECTOR preference is 0; a missing
        // preference reads as 2 and keeps it shown.
        tvConnector.setText(getResources().getString(R.string.setting_bluetooth_bluetooth));
        if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2) == 0) {
            tvConnector.setVisibility(View.GONE);
        } else {
            tvConnector.setVisibility(View.VISIBLE);
        }
        // Every return to this screen re-reads all four settings from the device.
        refreshCmd();
        // refreshCmd removes any pending re-enable message (what 10). If refresh was tapped and
        // the screen left before the 2 s ran out, the button would stay disabled, so the re-enable
        // is posted again here.
        if (!tvRefresh.isEnabled()) {
            handler.sendEmptyMessageDelayed(10, 2000);
        }
    }

    /**
     * Clears every pending chain step and the re-enable message before starting again at step 0.
     * Two quick calls therefore restart one chain instead of running two interleaved ones. Callers
     * that need the button re-enabled must post message 10 again after this.
     */
    private void refreshCmd() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(10);
        handler.sendEmptyMessage(0);
    }

    /**
     * 设置操作模组长按事件
     */
    private void setControllerLongClick() {
        /**
         * 向左按钮---长按事件
         */
        tvLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing down sends a move command and lifting the finger sends "@". Returning
                // false leaves the event to the view's own handling, so normal touch processing
                // still runs. A cancelled touch also sends "@".
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        tvLeft.setBackgroundColor(getResources().getColor(R.color.white));
                        sendCmd("KZMH2;");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://松手
                        tvLeft.setBackgroundColor(getResources().getColor(R.color.background));
                        sendCmd("@");
                        break;
                }
                return false;
            }
        });

        /**
         * 向右按钮---长按事件
         */
        tvRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        tvRight.setBackgroundColor(getResources().getColor(R.color.white));
                        sendCmd("KZMH1;");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://松手
                        tvRight.setBackgroundColor(getResources().getColor(R.color.background));
                        sendCmd("@");
                        break;
                }
                return false;
            }
        });

        /**
         * 后退按钮---长按事件
         */
        tvRetreat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        tvRetreat.setBackgroundColor(getResources().getColor(R.color.theme));
                        sendCmd("KZMH4;");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://松手
                        tvRetreat.setBackgroundColor(getResources().getColor(R.color.background));
                        sendCmd("@");
                        break;
                }
                return false;
            }
        });

        /**
         * 前进按钮---长按事件
         */
        tvAdvance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        tvAdvance.setBackgroundColor(getResources().getColor(R.color.theme));
                        sendCmd("KZMH3;");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://松手
                        tvAdvance.setBackgroundColor(getResources().getColor(R.color.background));
                        sendCmd("@");
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitBy2Click();
                break;
            case R.id.ll_sensor://移动传感
                // The toggle sends the new state with the stored delay, then redraws. The field is
                // flipped before the device answers, so a later PSC reply can flip the badge back.
                isSensorOpen = !isSensorOpen;
                sendCmdMSGSETPSC(isSensorOpen ? "1" : "0", sensorDelay);//启动or关闭灵敏移动
                updateSensorStatues();
                break;
            case R.id.ll_setting://先进设置
                startActivity(AdvanceSettingActivity.class);
                break;
            case R.id.tv_refresh:
                // Refresh is refused with a toast unless a service with this package's
                // BluetoothService class name is running. Otherwise the button is disabled, the
                // read chain restarts, and the button comes back after 2 s. The delayed message
                // must be posted after refreshCmd, which would otherwise remove it.
                if (!DeviceUtils.isServiceRunning(mContext, getActivity().getPackageName() + ".bluetooth.BluetoothService")) {//蓝牙未连接时提示
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }
                isRefreshClick = true;
                tvRefresh.setEnabled(false);
                refreshCmd();
                handler.sendEmptyMessageDelayed(10,2000);//延时2s解禁
                break;
        }
    }

    // 2次点击退出应用程序
    private static Boolean isExit = false;

    /**
     * The first tap arms the flag and shows a toast, and a Timer clears it 2000 ms later on its
     * own thread. A second tap while armed ends the whole process with System.exit(0) instead of
     * finishing an Activity.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(mContext, getResources().getString(R.string.press_again));
            // 2秒后重置退出状态
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    /**
     * 发送蓝牙数据
     *
     * @param msg
     */
    public void sendCmd(String msg) {
        if (!DeviceUtils.isServiceRunning(mContext, mContext.getPackageName() + ".bluetooth.BluetoothService")) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
            return;
        }

        intentBroadcast.putExtra("cmd", BluetoothService.Control.MSG);
        intentBroadcast.putExtra("msg", msg);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * 灵敏移动设置
     *
     * @param isOpen
     * @param acrossTime
     */
    public void sendCmdMSGSETPSC(String isOpen, String acrossTime) {
        intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGSETPSC);
        intentBroadcast.putExtra("param1", isOpen);
        intentBroadcast.putExtra("param2", acrossTime);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * 读取命令
     *
     * @param control
     */
    public void sendCmdRead(BluetoothService.Control control) {
        intentBroadcast.putExtra("cmd", control);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * 无参数命令
     *
     * @param control
     */
    public void sendCmdSet(BluetoothService.Control control) {
        intentBroadcast.putExtra("cmd", control);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * 带一个参数的指令
     *
     * @param control
     * @param value
     */
    public void sendCmdSet(BluetoothService.Control control, String value) {
        intentBroadcast.putExtra("cmd", control);
        intentBroadcast.putExtra("msg", value);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * EventBus runs this on the main thread, so the replies can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.EVENT_GETPSC://灵敏移动返回数据
                // Only the first PSC reply after a refresh tap shows a success toast; replies
                // caused by resume do not.
                if (isRefreshClick) {
                    isRefreshClick = false;
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
                String psc_data = (String) event.getData();
                if (!TextUtils.isEmpty(psc_data) && psc_data.startsWith("PSC:")) {
                    // The body is taken after the prefix with one trailing character dropped. For
                    // example, a reply of PSC:0,20 plus one closing character gives "0,20", so
                    // isSensorOpen becomes false, the badge shows off and sensorDelay becomes
                    // "20". A body without a comma is ignored.
                    String psc_send_data = psc_data.substring("PSC:".length(), psc_data.length() - 1);
                    if (psc_send_data.contains(",")) {
                        // Only an exact "1" counts as on; any other first value turns the sensor
                        // off.
                        isSensorOpen = psc_send_data.split(",")[0].equals("1") ? true : false;//是否开机头传感
                        updateSensorStatues();
                        sensorDelay = psc_send_data.split(",")[1];//延时
                    }
                }
                break;
            case EventCode.EVENT_GETSPEED://速度返回数据
                String speed_data = (String) event.getData();
                if (!TextUtils.isEmpty(speed_data) && speed_data.startsWith("V:")) {
                    // Same parsing for speed: V:350 plus one closing character gives 350. A body
                    // that is not a whole number makes parseInt throw NumberFormatException.
                    String speed_send_data = speed_data.substring("V:".length(), speed_data.length() - 1);
                    speed = Integer.parseInt(speed_send_data);
                    // setProgress triggers only onProgressChanged, not onStopTrackingTouch, so a
                    // read-back value is drawn but not sent back to the device.
                    searchBarSpeed.setProgress(speed);
                }
                break;
            case EventCode.EVENT_GETLFORCE://左施力返回数据
                String lforce_data = (String) event.getData();
                if (!TextUtils.isEmpty(lforce_data) && lforce_data.startsWith("LF:")) {
                    // Left force reply: the body after LF: with the last character dropped, parsed
                    // as an int and shown through the slider listener.
                    String lforce_send_data = lforce_data.substring("LF:".length(), lforce_data.length() - 1);
                    leftForce = Integer.parseInt(lforce_send_data);
                    searchBarLForce.setProgress(leftForce);
                }
                break;
            case EventCode.EVENT_GETRFORCE://右施力返回数据
                String rforce_data = (String) event.getData();
                if (!TextUtils.isEmpty(rforce_data) && rforce_data.startsWith("RF:")) {
                    // Right force reply: the body after RF: with the last character dropped,
                    // parsed the same way.
                    String rforce_send_data = rforce_data.substring("RF:".length(), rforce_data.length() - 1);
                    rightForce = Integer.parseInt(rforce_send_data);
                    searchBarRForce.setProgress(rightForce);
                }
                break;

        }
    }

    /**
     * 更新移动传感器显示状态
     */
    public void updateSensorStatues() {
        if (isSensorOpen) {
            llSensor.setBackgroundResource(R.mipmap.sensor_on);
            tvSensor.setTextColor(getResources().getColor(R.color.white));
            tvSensor.setText(getResources().getString(R.string.sensor_on));
        } else {
            llSensor.setBackgroundResource(R.mipmap.sensor_off);
            tvSensor.setTextColor(getResources().getColor(R.color.theme));
            tvSensor.setText(getResources().getString(R.string.sensor_off));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending chain step and re-enable message, so nothing fires after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 依次发送读取命令
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendCmdRead(BluetoothService.Control.MSGGETPSC);
                handler.sendEmptyMessageDelayed(1, sendDelay);
            } else if (msg.what == 1) {
                sendCmdRead(BluetoothService.Control.MSGGETSPEED);
                handler.sendEmptyMessageDelayed(2, sendDelay);
            } else if (msg.what == 2) {
                sendCmdRead(BluetoothService.Control.MSGGETLFORCE);
                handler.sendEmptyMessageDelayed(3, sendDelay);
            } else if (msg.what == 3) {
                // The last read posts no follow-up message, so the chain stops here until
                // refreshCmd starts it again.
                sendCmdRead(BluetoothService.Control.MSGGETRFORCE);
            } else if (msg.what == 10) {
                tvRefresh.setEnabled(true);
            }
        }
    };

}
