/*
 * Reads a set of device parameters over a broadcast Intent and lets the user change them on one
 * screen. When data setup runs, a Handler chain sends seven read commands about sendDelay ms
 * apart. Replies come back as EventBus events on the main thread, and Event parses them into
 * fields and widgets. User actions send set commands through the same shared intentBroadcast, so
 * initData must have created it before any send. Slider changes redraw custom progress bars whose
 * widths depend on maxlenth and maxKnifePressurelenth from initView, so initView needs to run
 * before initData first calls setProgress.
 */
package com.selnolin.lensuncustomizpro.ui.activity.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.picture.lib.tools.ScreenUtils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService.Control;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 高级控制
 */
public class AdvanceControlActivity extends BaseActivity {

    private static final String TAG = "AdvanceControlActivity";
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private ImageView ivScan;
    private ImageView ivLogo;
    private EditText etOffetPx;
    private TextView tvPxSubmit;
    private EditText etOffetPy;
    private TextView tvPySubmit;
    private ImageView ivOriginOffsetXReduce;
    private EditText tvOriginOffsetXNum;
    private ImageView ivOriginOffsetXAdd;
    private TextView tvOriginOffsetXSubmit;
    private ImageView ivOriginOffsetYReduce;
    private EditText tvOriginOffsetYNum;
    private ImageView ivOriginOffsetYAdd;
    private TextView tvOriginOffsetYSubmit;
    private LinearLayout llSensorDelay;
    private EditText etSensorDelay;
    private TextView tvSensorDelaySubmit;
    private ImageView ivColorRReduce;
    private TextView tvColorRNum;
    private SeekBar searchBarColorR;
    private ImageView ivColorRAdd;
    private ImageView ivColorGReduce;
    private TextView tvColorGNum;
    private SeekBar searchBarColorG;
    private ImageView ivColorGAdd;
    private ImageView ivColorBReduce;
    private TextView tvColorBNum;
    private SeekBar searchBarColorB;
    private ImageView ivColorBAdd;
    private TextView tvLeftFoceTest;
    private ImageView ivForceReduce;
    private TextView tvForceNum;
    private SeekBar searchBarForce;
    private ImageView ivForceAdd;
    private View viewColorRProgressBg;
    private View viewColorGProgressBg;
    private View viewColorBProgressBg;
    private View viewForceProgressBg;
    /**
     * Available pixel width for an RGB progress bar, computed once in initView; while it stays 0
     * every bar width works out to 0.
     */
    private int maxlenth = 0;
    /**
     * Current RGB channel values, starting at 100 each; the seek bar listeners overwrite them and
     * every set command sends all three.
     */
    private int color_r = 100;
    private int color_g = 100;
    private int color_b = 100;
    /**
     * Step, floor and ceiling used by the RGB plus and minus buttons; max is a float so that
     * divisions such as 30 / max stay fractional.
     */
    private int step = 1;
    private int min = 0;
    private float max = 255;
    /**
     * First PSC parameter, taken from the device's PSC reply and sent back unchanged with a new
     * sensor delay; it stays "1" if no reply has been parsed.
     */
    private String sensorPsc = "1";
    /**
     * Gap in milliseconds between the chained read commands in handler, so that requests are
     * spaced out rather than sent in one burst.
     */
    private int sendDelay = 300;
    /**
     * One Intent reused for every command, so extras put by earlier sends stay on it and only the
     * keys set in a given call are replaced.
     */
    private Intent intentBroadcast;

    private View viewColorBg;
    private LinearLayout llForceLayout;
    /**
     * Origin offsets shown in the X and Y fields; the plus and minus buttons change them by
     * originOffsetStep (0.5), and submitting sends them to the device.
     */
    private float originOffsetX = 0;
    private float originOffsetY = 0;
    private float originOffsetStep = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_control);
    }

    /**
     * Handler() with no looper binds to the thread that builds the activity, the main thread, so
     * reads are sent there. Each what value 0 to 5 sends one read and schedules the next value
     * after sendDelay. With 300 ms the last read (what 6) goes out about 1.8 s after message 0,
     * and the chain ends there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendCmdRead(BluetoothService.Control.MSGGGETOFFPX);
                handler.sendEmptyMessageDelayed(1, sendDelay);
            } else if (msg.what == 1) {
                sendCmdRead(BluetoothService.Control.MSGGGETOFFPY);
                handler.sendEmptyMessageDelayed(2, sendDelay);
            } else if (msg.what == 2) {
                sendCmdRead(Control.MSGGETHOMEDIST);
                handler.sendEmptyMessageDelayed(3, sendDelay);
            } else if (msg.what == 3) {
                sendCmdRead(Control.MSGGETYGAP);
                handler.sendEmptyMessageDelayed(4, sendDelay);
            } else if (msg.what == 4) {
                sendCmdRead(BluetoothService.Control.MSGGETPSC);
                handler.sendEmptyMessageDelayed(5, sendDelay);
            } else if (msg.what == 5) {
                sendCmdRead(BluetoothService.Control.MSGGGETRGB);
                handler.sendEmptyMessageDelayed(6, sendDelay);
            } else if (msg.what == 6) { //压刀
                sendCmdRead(Control.MSGFORCEREAD);
            }
        }
    };
    /**
     * Pixel width of the knife force bar, plus the force value and its range of -100 to 100 in
     * steps of 1; updateKnifeForceProgress maps that range onto the bar width.
     */
    private int maxKnifePressurelenth = 0;
    private int knifeForce = 0;// 压刀压力
    private int knifeMin = -100;
    private float knifeMax = 100;
    private int knifeStep = 1;

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        ivLogo = findViewById(R.id.iv_logo);
        etOffetPx = findViewById(R.id.et_offet_px);
        tvPxSubmit = findViewById(R.id.tv_px_submit);
        etOffetPy = findViewById(R.id.et_offet_py);
        tvPySubmit = findViewById(R.id.tv_py_submit);
        ivOriginOffsetXReduce = findViewById(R.id.iv_origin_offset_x_reduce);
        tvOriginOffsetXNum = findViewById(R.id.tv_origin_offset_x_num);
        ivOriginOffsetXAdd = findViewById(R.id.iv_origin_offset_x_add);
        tvOriginOffsetXSubmit = findViewById(R.id.tv_origin_offset_x_submit);
        ivOriginOffsetYReduce = findViewById(R.id.iv_origin_offset_y_reduce);
        tvOriginOffsetYNum = findViewById(R.id.tv_origin_offset_y_num);
        ivOriginOffsetYAdd = findViewById(R.id.iv_origin_offset_y_add);
        tvOriginOffsetYSubmit = findViewById(R.id.tv_origin_offset_y_submit);
        llSensorDelay = findViewById(R.id.ll_sensor_delay);
        etSensorDelay = findViewById(R.id.et_sensor_delay);
        tvSensorDelaySubmit = findViewById(R.id.tv_sensor_delay_submit);
        ivColorRReduce = findViewById(R.id.iv_color_r_reduce);
        viewColorRProgressBg = findViewById(R.id.view_color_r_progress_bg);
        tvColorRNum = findViewById(R.id.tv_color_r_num);
        searchBarColorR = findViewById(R.id.search_bar_color_r);
        ivColorRAdd = findViewById(R.id.iv_color_r_add);
        ivColorGReduce = findViewById(R.id.iv_color_g_reduce);
        viewColorGProgressBg = findViewById(R.id.view_color_g_progress_bg);
        tvColorGNum = findViewById(R.id.tv_color_g_num);
        searchBarColorG = findViewById(R.id.search_bar_color_g);
        ivColorGAdd = findViewById(R.id.iv_color_g_add);
        ivColorBReduce = findViewById(R.id.iv_color_b_reduce);
        viewColorBProgressBg = findViewById(R.id.view_color_b_progress_bg);
        tvColorBNum = findViewById(R.id.tv_color_b_num);
        searchBarColorB = findViewById(R.id.search_bar_color_b);
        ivColorBAdd = findViewById(R.id.iv_color_b_add);
        viewColorBg = findViewById(R.id.view_color_bg);
        tvLeftFoceTest = findViewById(R.id.tv_left_foce_test);
        llForceLayout = findViewById(R.id.ll_force_layout);
        ivForceReduce = findViewById(R.id.iv_force_reduce);
        viewForceProgressBg = findViewById(R.id.view_force_progress_bg);
        tvForceNum = findViewById(R.id.tv_force_num);
        searchBarForce = findViewById(R.id.search_bar_force);
        ivForceAdd = findViewById(R.id.iv_force_add);

        // Widths in dp of the fixed elements beside an RGB bar, subtracted from the screen width
        // below.
        final int left = 30;
        final int right = 15;
        final int space = 12;
        final int label = 80;
        final int m = 20;

        // Each dp term is converted separately and the total removed is 250 dp. On a 1080 px
        // screen at density 3 that is about 750 px, which leaves roughly 330 px for the bar.
        maxlenth = ScreenUtils.getScreenWidth(mContext)
                - ScreenUtils.dip2px(mContext, m)
                - ScreenUtils.dip2px(mContext, left)
                - ScreenUtils.dip2px(mContext, right)
                - ScreenUtils.dip2px(mContext, 44)
                - ScreenUtils.dip2px(mContext, space)
                - ScreenUtils.dip2px(mContext, space - 4)
                - ScreenUtils.dip2px(mContext, 5)
                - ScreenUtils.dip2px(mContext, 36)
                - ScreenUtils.dip2px(mContext, label);
        Log.e(TAG, "maxlenth: " + maxlenth);

        // Tapping anywhere in the sensor delay row focuses its field, puts the caret after the
        // existing text and opens the soft keyboard.
        llSensorDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSensorDelay.requestFocus();
                etSensorDelay.setSelection(etSensorDelay.getText().toString().length());
                showInput(etSensorDelay);
            }
        });


        // The knife force bar reserves 130 dp in total; on a 1080 px screen at density 3 this
        // leaves about 690 px.
        maxKnifePressurelenth = ScreenUtils.getScreenWidth(mContext)
                - ScreenUtils.dip2px(mContext, 30)  //左右内边距
                - ScreenUtils.dip2px(mContext, 44)
                - ScreenUtils.dip2px(mContext, 12)
                - ScreenUtils.dip2px(mContext, 8)
                - ScreenUtils.dip2px(mContext, 36);

        // This only installs listeners and draws the bar; nothing is sent until the user moves the
        // slider or presses a button.
        knifePressureControl();
    }

    /**
     * Requests focus first, because showSoftInput with SHOW_IMPLICIT acts on the view that has
     * focus.
     */
    public void showInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor yet; in that case there is no
        // token to hide the keyboard from, so nothing is done.
        View view = getWindow().peekDecorView();
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void initData() {
        // The action is fixed and setPackage limits delivery to receivers in this app; every send
        // helper reuses this Intent.
        intentBroadcast = new Intent();// 创建Intent对象
        intentBroadcast.setAction("android.intent.action.cmd");
        intentBroadcast.setPackage(getPackageName());
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        tvPxSubmit.setOnClickListener(this);
        tvPySubmit.setOnClickListener(this);
        tvOriginOffsetXSubmit.setOnClickListener(this);
        tvOriginOffsetYSubmit.setOnClickListener(this);
        tvSensorDelaySubmit.setOnClickListener(this);
        // The RGB listeners are installed here, after the Intent exists, because setProgress in
        // colorRGBControl fires onProgressChanged right away.
        colorRGBControl();
        setOriginOffsetValue();

        // Starts the read chain in handler; results arrive later through Event.
        handler.sendEmptyMessage(0);
    }

    /**
     * 颜色 RGB控制
     */
    public void colorRGBControl() {
        // Dragging only updates color_r and redraws; the command goes out once, when the drag
        // ends, so intermediate positions are not sent.
        searchBarColorR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color_r = progress;
                updateColor_R_Progress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        searchBarColorR.setProgress(color_r);
        ivColorRReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because step is 1 and values are integers, decrementing only while above min
                // stops at exactly 0.
                if (color_r > min) {
                    color_r -= step;
                } else {
                    color_r = min;
                }
                // setProgress calls onProgressChanged, which updates color_r again and redraws the
                // bar before the full triple is sent.
                searchBarColorR.setProgress(color_r);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        ivColorRAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against the float max 255, so the add button stops at 255 and the else
                // branch holds the value there.
                if (color_r < max) {
                    color_r += step;
                } else {
                    color_r = (int) max;
                }
                searchBarColorR.setProgress(color_r);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        searchBarColorG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color_g = progress;
                updateColor_G_Progress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        searchBarColorG.setProgress(color_g);
        ivColorGReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (color_g > min) {
                    color_g -= step;
                } else {
                    color_g = min;
                }
                searchBarColorG.setProgress(color_g);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        ivColorGAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (color_g < max) {
                    color_g += step;
                } else {
                    color_g = (int) max;
                }
                searchBarColorG.setProgress(color_g);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        searchBarColorB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color_b = progress;
                updateColor_B_Progress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        searchBarColorB.setProgress(color_b);
        ivColorBReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (color_b > min) {
                    color_b -= step;
                } else {
                    color_b = min;
                }
                searchBarColorB.setProgress(color_b);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
        ivColorBAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (color_b < max) {
                    color_b += step;
                } else {
                    color_b = (int) max;
                }
                searchBarColorB.setProgress(color_b);
                sendCmdSetRGB(String.valueOf(color_r), String.valueOf(color_g), String.valueOf(color_b));
            }
        });
    }


    /**
     * 设置原点偏移值
     */
    public void setOriginOffsetValue() {
        // Values are float, so the text shows a decimal point, for example 0.0 or 1.5.
        tvOriginOffsetXNum.setText("" + originOffsetX);
        tvOriginOffsetYNum.setText("" + originOffsetY);
        ivOriginOffsetXReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset buttons only change the displayed value; nothing reaches the device until
                // the matching submit button is pressed. Starting from 0, two presses of add show
                // 1.0.
                originOffsetX -= originOffsetStep;
                tvOriginOffsetXNum.setText(originOffsetX + "");
            }
        });
        ivOriginOffsetXAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originOffsetX += originOffsetStep;
                tvOriginOffsetXNum.setText(originOffsetX + "");
            }
        });
        ivOriginOffsetYReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originOffsetY -= originOffsetStep;
                tvOriginOffsetYNum.setText(originOffsetY + "");
            }
        });
        ivOriginOffsetYAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originOffsetY += originOffsetStep;
                tvOriginOffsetYNum.setText(originOffsetY + "");
            }
        });
    }

    /**
     * Shows the number, resizes the R bar and tints the preview swatch with the combined color.
     * Values of 30 or less keep a minimum width: with maxlenth 330, 30 gives (int)(30 / 255 * 330)
     * = 38 px, while 128 gives 165 px.
     */
    public void updateColor_R_Progress() {
        tvColorRNum.setText("" + color_r);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewColorRProgressBg.getLayoutParams();
        if (color_r <= 30) {
            layoutParams.width = (int) (30 / max * maxlenth);
        } else {
            layoutParams.width = (int) (color_r / max * maxlenth);
        }
        viewColorRProgressBg.setLayoutParams(layoutParams);
        // Alpha is fixed at 255, and SRC_ATOP paints the color only over the swatch background's
        // opaque pixels.
        int color = Color.argb(255, color_r, color_g, color_b);
        viewColorBg.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same as the R version, applied to the G bar, with the same 30-value minimum width.
     */
    public void updateColor_G_Progress() {
        tvColorGNum.setText("" + color_g);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewColorGProgressBg.getLayoutParams();
        if (color_g <= 30) {
            layoutParams.width = (int) (30 / max * maxlenth);
        } else {
            layoutParams.width = (int) (color_g / max * maxlenth);
        }
        viewColorGProgressBg.setLayoutParams(layoutParams);
        int color = Color.argb(255, color_r, color_g, color_b);
        viewColorBg.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same as the R version, applied to the B bar.
     */
    public void updateColor_B_Progress() {
        tvColorBNum.setText("" + color_b);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewColorBProgressBg.getLayoutParams();
        if (color_b <= 30) {
            layoutParams.width = (int) (30 / max * maxlenth);
        } else {
            layoutParams.width = (int) (color_b / max * maxlenth);
        }
        viewColorBProgressBg.setLayoutParams(layoutParams);
        int color = Color.argb(255, color_r, color_g, color_b);
        viewColorBg.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 压刀控制
     */
    public void knifePressureControl() {
        // As with RGB, a drag sends MSGFORCESET once, when the touch ends, carrying the value as
        // decimal text.
        searchBarForce.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                knifeForce = progress;
                updateKnifeForceProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdSet(BluetoothService.Control.MSGFORCESET, "" + knifeForce);
            }
        });

        // Calls updateKnifeForceProgress directly as well, because setProgress does not fire
        // onProgressChanged when the value does not change, and the bar still needs its first
        // width.
        searchBarForce.setProgress(knifeForce);
        updateKnifeForceProgress();
        ivForceReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer steps of 1 from inside the range stop exactly at -100 and 100; the else
                // branches pin the value to the limit.
                if (knifeForce > knifeMin) {
                    knifeForce -= knifeStep;
                } else {
                    knifeForce = knifeMin;
                }
                searchBarForce.setProgress(knifeForce);
                sendCmdSet(BluetoothService.Control.MSGFORCESET, "" + knifeForce);
            }
        });
        ivForceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knifeForce < knifeMax) {
                    knifeForce += knifeStep;
                } else {
                    knifeForce = (int) knifeMax;
                }
                searchBarForce.setProgress(knifeForce);
                sendCmdSet(BluetoothService.Control.MSGFORCESET, "" + knifeForce);
            }
        });
    }

    public void updateKnifeForceProgress() {
        tvForceNum.setText("" + knifeForce);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewForceProgressBg.getLayoutParams();
        // Shifts the value by 100 so -100..100 maps to 0..200, then scales by the bar width. With
        // a 690 px bar, -100 gives 0, 0 gives 345 and 100 gives 690.
        layoutParams.width = (int) ((knifeForce + 100) / (knifeMax * 2) * maxKnifePressurelenth);
        viewForceProgressBg.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                // The model button does not open a screen directly; it posts an event for some
                // subscriber to act on.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;
            // The X offset text is sent as typed; an empty field sends nothing. The success toast
            // appears as soon as the broadcast is sent, not after any device reply.
            case R.id.tv_px_submit: {
                String px = etOffetPx.getText().toString();  //X轴偏移
                if (!TextUtils.isEmpty(px)) {
                    sendCmdSet(BluetoothService.Control.MSGSETOFFPX, px);
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
            }
            break;
            case R.id.tv_py_submit: {
                String py = etOffetPy.getText().toString();  //Y轴偏移
                if (!TextUtils.isEmpty(py)) {
                    sendCmdSet(BluetoothService.Control.MSGSETOFFPY, py);
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
            }
            break;
            case R.id.tv_origin_offset_x_submit: {
                String originOffsetX = tvOriginOffsetXNum.getText().toString();  //X轴原点偏移
                if (!TextUtils.isEmpty(originOffsetX)) {
                    // The displayed text is sent first, then parsed back into the field so that
                    // later plus and minus presses start from the submitted value. If parsing
                    // fails, the text has still been sent and the field keeps its old value.
                    sendCmdSet(Control.MSGHOMEDIST, originOffsetX);
                    try {
                        this.originOffsetX = Float.parseFloat(originOffsetX);
                    } catch (NumberFormatException e) {
                    }
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
            }
            break;
            case R.id.tv_origin_offset_y_submit: {
                String originOffsetY = tvOriginOffsetYNum.getText().toString();  //y轴原点偏移
                if (!TextUtils.isEmpty(originOffsetY)) {
                    // Same as the X case, but uses the GAP set command and updates originOffsetY.
                    sendCmdSet(Control.MSGSETYGAP, originOffsetY);
                    try {
                        this.originOffsetY = Float.parseFloat(originOffsetY);
                    } catch (NumberFormatException e) {
                    }
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
            }
            break;
            case R.id.tv_sensor_delay_submit: {
                String sensorDelay = etSensorDelay.getText().toString();  //传感器延时
                if (!TextUtils.isEmpty(sensorDelay)) {
                    // Sends the stored sensorPsc as param1 and the typed delay as param2, so the
                    // first PSC part read from the device is kept.
                    sendCmdSet(BluetoothService.Control.MSGSETPSC, sensorPsc, sensorDelay);
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                }
            }
            break;
        }
    }

    /**
     * Runs on the main thread, so widgets can be updated directly. Each case checks the reply's
     * prefix, then strips it and the last character with substring.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.EVENT_GETOFFPX: { //X轴原点偏移值
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("PX:")) {
                    // For "PX:125" plus one trailing character (length 7), substring(3, 6) gives
                    // "125".
                    String px = str.substring(3, str.length() - 1);
                    etOffetPx.setText(px);
                }
            }
            break;
            case EventCode.EVENT_GETOFFPY: {    //Y轴原点偏移值
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("PY:")) {
                    String py = str.substring(3, str.length() - 1);
                    etOffetPy.setText(py);
                }
            }
            break;
            case EventCode.EVENT_HOMEDIST: {     //X轴与激光线的距离
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("HOMEDIST:")) {
                    // "HOMEDIST:" is 9 characters, so parsing starts at index 9. The parsed value
                    // replaces originOffsetX, and the plus and minus buttons work from it.
                    originOffsetX = Float.parseFloat(str.substring(9, str.length() - 1));
                    tvOriginOffsetXNum.setText(String.valueOf(originOffsetX));
                }
            }
            break;
            case EventCode.EVENT_GETYGAP: {   //Y轴与激光线的距离
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("GAP:")) {
                    originOffsetY = Float.parseFloat(str.substring(4, str.length() - 1));
                    tvOriginOffsetYNum.setText(String.valueOf(originOffsetY));
                }
            }
            break;
            case EventCode.EVENT_GETPSC: {  //传感器延时值
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("PSC:")) {
                    // For "PSC:2,150" plus one trailing character, psc is "2,150", sensorPsc
                    // becomes "2" and the field shows "150". A reply without a comma changes
                    // nothing.
                    String psc = str.substring(4, str.length() - 1);
                    if (psc.contains(",")) {
                        sensorPsc = psc.split(",")[0];
                        String sensorDelay = psc.split(",")[1];
                        etSensorDelay.setText(sensorDelay);
                    }
                }
            }
            break;
            case EventCode.EVENT_GETRGB: {   //RGB数值
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("RGB:")) {
                    String rgb = str.substring(4, str.length() - 1);
                    if (rgb.contains(",")) {
                        String[] rgbs = rgb.split(",");
                        // Each setProgress fires its listener, which updates the matching color
                        // field, redraws the bar and re-tints the swatch. No set command is sent,
                        // because sending happens only in onStopTrackingTouch and in the button
                        // handlers.
                        searchBarColorR.setProgress(Integer.parseInt(rgbs[0]));
                        searchBarColorG.setProgress(Integer.parseInt(rgbs[1]));
                        searchBarColorB.setProgress(Integer.parseInt(rgbs[2]));
                    }
                }
            }
            break;
            case EventCode.EVENT_GETFCOMP: {   //压刀
                // Runs for every force reply before the prefix check; this is the last read in the
                // handler chain.
                hideCustomProgress();
                String str = (String) event.getData();
                if (!TextUtils.isEmpty(str) && str.startsWith("FCOMP:")) {
                    // "FCOMP:" is 6 characters; the integer in between becomes knifeForce, and the
                    // slider listener redraws the bar.
                    knifeForce = Integer.parseInt(str.substring(6, str.length() - 1));
                    searchBarForce.setProgress(knifeForce);
                }
            }
            break;
        }
    }

    // 发送读取指令
    public void sendCmdRead(Control cmd) {
        // A read puts only the "cmd" extra; anything put by an earlier set call is still on the
        // shared Intent.
        intentBroadcast.putExtra("cmd", cmd);
        mContext.sendBroadcast(intentBroadcast);
    }


    // 发送设置指令
    public void sendCmdSet(Control cmd) {
        intentBroadcast.putExtra("cmd", cmd);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * The single value goes under "msg"; the offset, origin and force commands use this overload.
     */
    public void sendCmdSet(Control cmd, String value) {
        intentBroadcast.putExtra("cmd", cmd);
        intentBroadcast.putExtra("msg", value);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * Two values go under "param1" and "param2"; this is used for the sensor PSC pair.
     */
    public void sendCmdSet(Control cmd, String para1, String para2) {
        intentBroadcast.putExtra("cmd", cmd);
        intentBroadcast.putExtra("param1", para1);
        intentBroadcast.putExtra("param2", para2);
        mContext.sendBroadcast(intentBroadcast);
    }

    /**
     * Always uses the MSGETRGB command with the three channel strings under param1 to param3.
     */
    public void sendCmdSetRGB(String r, String g, String b) {
        intentBroadcast.putExtra("cmd", Control.MSGETRGB);
        intentBroadcast.putExtra("param1", r);
        intentBroadcast.putExtra("param2", g);
        intentBroadcast.putExtra("param3", b);
        mContext.sendBroadcast(intentBroadcast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending read messages, so the chain stops sending after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
