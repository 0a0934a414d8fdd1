/*
 * Shows a user's data analysis for a date range as a list and a line chart, and fetches it again
 * whenever the range changes. initView fills the two date labels with a default 30-day range
 * ending today. initData wires the clicks, builds the list and sends the first request. Each
 * response refills mList, in server order, for the list and a reversed copy, chartList, whose rows
 * become chart entries at x = 0, 1, 2 and so on; initChatView then rebuilds the axes and loads
 * that data. The two date pickers are built on first use and cached. Picking a start date moves
 * endPickerMin to the next day and drops the cached end picker, so it is rebuilt with that bound.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.AnalysisBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.MyAnalysisAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The click handlers, the picker callbacks and the network callback share state through these
 * fields. The date labels' text is both what the user sees and the source of the request
 * parameters.
 */
public class MyMateriaAnalysislActivity extends BaseActivity {
    // 标题============
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    // 标题============
    private TextView tvStartDate;
    private TextView tvEndDate;
    private LineChart chart;
    private RecyclerView rclDataAnalysis;

    /**
     * Backs the adapter. It is cleared and refilled in place on each response, so the adapter
     * keeps the same list object.
     */
    private List<AnalysisBean.DataBean.ListBean> mList = new ArrayList<>();
    private MyAnalysisAdapter mAdapter;
    /**
     * Set true before each refetch triggered by a picker, and false once a response arrives.
     */
    private boolean isLoading = true;
    /**
     * Reversed copy of the response rows. Index i matches the chart entry with x = i, which the
     * x-axis formatter uses to find the day label.
     */
    private List<AnalysisBean.DataBean.ListBean> chartList = new ArrayList<>();


    /**
     * One Entry per chartList row, with x as the row index and y as its num; this is also the
     * values list handed to the line data set.
     */
    private ArrayList<Entry> charValues = new ArrayList<>();

    /**
     * Built on first open and then reused; the start picker is never cleared, so its build-time
     * settings stay for the life of the screen.
     */
    private TimePickerView timeStartPickerView; //  开始时间
    private TimePickerView timeEndPickerView; //  结束时间
    /**
     * Earliest date the end picker offers, read only when that picker is built. It starts 28 days
     * back, one day after the default start date; after each accepted start date it becomes that
     * date plus one day.
     */
    private Calendar endPickerMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_material_analysisl);
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);

        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        chart = (LineChart) findViewById(R.id.chart1);
        rclDataAnalysis = (RecyclerView) findViewById(R.id.rcl_data_analysis);

        changeTitle(getResources().getString(R.string.model_data_analysis));

        // The model icon only posts EVENT_TO_MODEL on the default EventBus; this screen does
        // nothing else with that click.
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });

        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        // -29 rather than -30 because today counts too: the range is today and the 29 days before
        // it, 30 days in all.
        ca.add(Calendar.DAY_OF_YEAR, -29);//往前推29天
        Date d2 = ca.getTime(); //结果
        tvStartDate.setText(convertTimestampDate(d2.getTime()));  //开始日期默认为前30天

        tvEndDate.setText(convertTimestampDate((new Date()).getTime()));   //结束日期默认当前日期

        endPickerMin = Calendar.getInstance();
        // -28 puts the end picker's lower bound one day after the default start, matching the
        // plus-one-day rule used when a start date is picked.
        endPickerMin.add(Calendar.DAY_OF_YEAR, -28);
    }

    /**
     * Formats milliseconds since the epoch as yyyy-MM-dd in the device's default time zone, with a
     * new SimpleDateFormat each call. A null timestamp throws NullPointerException when unboxed.
     */
    public String convertTimestampDate(Long timestamp) {
        Date date = new Date(timestamp);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);

        initRclAdapter();
        httpDataAnalysis(); //获取数据
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start_date:        // 开始日期
                initStartDatePicker();
                break;
            case R.id.tv_end_date:        // 结束日期
                // Blocks the end picker while the start label is empty, since the end picker's
                // lower bound and the request both depend on a start date.
                if (TextUtils.isEmpty(tvStartDate.getText().toString())) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.please_choose_start_date));
                    return;
                }
                initEndDatePicker();
                break;

        }
    }

    /**
     * Runs after every response, so all settings here are reapplied. Axis bounds and label count
     * are recomputed from the current entry count before setLineCharData loads the entries.
     */
    private void initChatView() {
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.getDescription().setEnabled(false);

        // 触摸
        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            // Selecting a point only logs the entry and the visible and overall axis ranges.
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.i("Entry selected", e.toString());
                Log.i("LOW HIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
                Log.i("MIN MAX", "xMin: " + chart.getXChartMin() + ", xMax: " + chart.getXChartMax() + ", yMin: " + chart.getYChartMin() + ", yMax: " + chart.getYChartMax());
            }

            @Override
            public void onNothingSelected() {

            }
        });

        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true); //拖动
        chart.setScaleEnabled(true); // 缩放
        // With pinch zoom off, the x and y axes are scaled separately.
        chart.setPinchZoom(false);

        // x轴参数设置
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 位置
        xAxis.setGridColor(Color.WHITE);
        xAxis.setGridLineWidth(1);
        xAxis.setAxisLineColor(Color.TRANSPARENT);  // 线色
        xAxis.setAxisLineWidth(1f); // 粗细
        // Entries sit at x = 0 through size - 1, so these bounds fit them exactly; 30 rows give an
        // axis from 0 to 29.
        xAxis.setAxisMaximum(charValues.size() - 1);
        xAxis.setAxisMinimum(0);   // 设置最大最小值
        xAxis.setTextColor(Color.parseColor("#9E9E9F"));
        xAxis.setTextSize(10);
        // About one label per two entries, e.g. 30 rows give 15 labels. False lets the chart place
        // the labels instead of forcing exactly that count.
        xAxis.setLabelCount(charValues.size() / 2, false); // 设置标签个数
        xAxis.setValueFormatter(new ValueFormatter() {   //  设置txt
            @Override
            public String getFormattedValue(float value) {
                String txt = "";

                // The value arrives as a float such as "12.0". Its part before the dot is the
                // entry index into chartList, and the third "-" field of that row's date is shown,
                // so "yyyy-MM-dd" gives the two-digit day.
                String str = "" + value;
                if (str.length() > 0) {
                    String subStr = str.substring(0, str.indexOf("."));
                    // An index at or past the end of chartList gets an empty label rather than an
                    // exception.
                    if (Integer.parseInt(subStr) < chartList.size()){
                        txt = String.valueOf(chartList.get(Integer.parseInt(subStr)).getDate()).split("-")[2];
                    }
                    // Logs every label index each time the axis is drawn.
                    Log.e("xAxis", "getFormattedValue: " + subStr);
                }

                return txt;
            }
        });


        // y轴参数设置
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis shows values.
        rightAxis.setEnabled(false);  // 禁用右侧Y轴

        leftAxis.setGridColor(Color.parseColor("#9E9E9F"));
        leftAxis.setGridLineWidth(2f);   // 线宽

        List<Float> yArray = new ArrayList<>();
        for (Entry entry : charValues) {
            yArray.add(entry.getY());
        }
        // 无数据时以0为最大值
        leftAxis.setAxisMaximum((yArray.isEmpty() ? 0f : Collections.max(yArray)) + 10);
        leftAxis.setAxisMinimum(0);   // 设置最大最小值

        leftAxis.setTextColor(Color.parseColor("#9E9E9F"));
        leftAxis.setTextSize(14f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Cuts the label at the dot, so 52.0 shows as 52 and 7.5 as 7; the value is
                // truncated, not rounded.
                String str = "" + value;

                if (str.length() == 0) {
                    return str;
                } else {
                    return str.substring(0, str.indexOf("."));
                }
            }
        });


        // 动画
        chart.animateX(1500);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);



        // Data is loaded last, after the axes are set, and setLineCharData ends by redrawing.
        setLineCharData(); // 折线图
    }




    // 折线图
    private void setLineCharData() {
        // A chart that already holds a data set is updated in place. The first set gets the new
        // entries, then the set, the LineData and the chart are notified in that order, so min/max
        // and axis ranges are recomputed before the redraw.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(charValues);

            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // The first load builds the styled set with an empty legend label.
            LineDataSet set1 = new LineDataSet(charValues, "");

            set1.setDrawIcons(false);

            // black lines and points
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);

            // line thickness and point size
            set1.setLineWidth(1.5f);
            set1.setCircleRadius(3f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // customize legend entry
            set1.setFormLineWidth(0f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{0f, 0f}, 0f));
            set1.setFormSize(0f);

            // text size of values
            set1.setValueTextSize(9f);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            // set the filled area
            set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // The fill runs down to the left axis minimum, which initChatView sets to 0,
                    // so the area under the curve is shaded down to the baseline.
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            // set color of filled area
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
        }

        // These three calls run on both paths, so every refresh ends with values hidden, circles
        // off and cubic curves.
        setChartValueText(false);
        setChartCircleHide(false);
        setChartCubic(true);

        chart.invalidate();  // 刷新
    }

    // 显示Y值
    private void setChartValueText(boolean isShow) {
        // Applies to every data set; the shown code only ever adds one.
        for (ILineDataSet set : chart.getData().getDataSets())
            ((LineDataSet) set).setDrawValues(isShow);
    }

    // 隐藏圆点
    private void setChartCircleHide(boolean isHide) {
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet set2 = (LineDataSet) set;
            // Both branches pass isHide straight to setDrawCircles, so the call with false turns
            // the circles off.
            if (set2.isDrawCirclesEnabled()) {
                set2.setDrawCircles(isHide);
            } else {
                set2.setDrawCircles(isHide);
            }
        }
    }

    // 圆滑曲线
    private void setChartCubic(boolean isCubic) {
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet set2 = (LineDataSet) set;
            if (isCubic) {
                // Cubic Bézier draws a smooth curve through the points; LINEAR draws straight
                // segments.
                set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            } else {
                set2.setMode(LineDataSet.Mode.LINEAR);
            }
        }
    }


    /**
     * Vertical list over mList with a divider. mList is never replaced, only cleared and refilled
     * before the adapter is notified.
     */
    private void initRclAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rclDataAnalysis.setLayoutManager(linearLayoutManager);
        //添加分割线
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.shap_divider3_background));
        rclDataAnalysis.addItemDecoration(mDividerItemDecoration);
        mAdapter = new MyAnalysisAdapter(mContext, R.layout.item_my_material_analysis, mList);
        rclDataAnalysis.setAdapter(mAdapter);
    }

    private void httpDataAnalysis() {
        // Builds a fresh POST request on every call.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.data_analysis, Consts.POST);

        // uid comes from saved preferences and is empty if none is stored; the dates come straight
        // from the labels in yyyy-MM-dd.
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
        mRequest.add("start_time", tvStartDate.getText().toString());
        mRequest.add("end_time", tvEndDate.getText().toString());


        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<AnalysisBean>(true, AnalysisBean.class) {
            @Override
            public void doWork(AnalysisBean response, String resultStr) {
                isLoading = false;

                // Rows are replaced, not merged, so narrowing the range drops rows that fall
                // outside it.
                mList.clear();
                mList.addAll(response.getData().getList());
                mAdapter.notifyDataSetChanged();

                // charValues is emptied before the refill so entries from the previous range don't
                // remain; setLineCharData hands this same list to the data set again.
                charValues.clear();
                chartList.clear();
                chartList.addAll(response.getData().getList());
                // mList keeps the server order for the list. The chart instead runs over this
                // reversed copy, so entry i and chartList.get(i) are the same row, and the x-axis
                // formatter relies on that.
                Collections.reverse(chartList);
                // Entry x is the position in chartList and y is the row's num; a 3-row response
                // gives x = 0, 1, 2.
                for (int i = 0; i < chartList.size(); i++) {
                    charValues.add(new Entry(i, chartList.get(i).getNum()));
                }

                // Chart setup runs after the entries are filled, because the axis bounds are
                // computed from charValues.
                initChatView();
            }

            @Override
            public void doError(int responseCode, String resultStr) {

            }
        }, true, true);
    }


    // ! =================================================== !// 开始时间
    private void initStartDatePicker() {
        /*只要年月日*/
        Calendar startDate = Calendar.getInstance();
        // Month 0 and day 0: lenient Calendar turns day 0 of January into the last day of the
        // previous December, so the range begins on the last day of the year 21 years back.
        startDate.set(startDate.get(Calendar.YEAR) - 20, 0, 0);

        Calendar ca = Calendar.getInstance();
        // The wheels start at the default start date, today minus 29 days; setDate is only read
        // when the picker is built.
        ca.add(Calendar.DAY_OF_YEAR, -29);

        Calendar endDate = Calendar.getInstance();
        // By the same rollover, the upper bound is the last day of the year 19 years ahead.
        endDate.set(endDate.get(Calendar.YEAR) + 20, 0, 0);
        // 时间选择器
        if (timeStartPickerView == null) {
            timeStartPickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String selectDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

                    // The start must be strictly before the current end date. A start equal to the
                    // end, or a label that fails to parse, shows a toast and changes nothing.
                    if (!compareDate(selectDate, tvEndDate.getText().toString())) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.please_choose_date_greater_than));
                        return;
                    }

                    tvStartDate.setText(selectDate);

                    // 选择当前时间加一天 结束时间不能小于开始时间
                    endPickerMin = Calendar.getInstance();
                    // Copies the picked date and adds one day, so a start on the 10th makes the
                    // 11th the end picker's earliest day.
                    endPickerMin.setTime(new Date(date.getTime()));
                    endPickerMin.add(Calendar.DAY_OF_YEAR, 1);  //当前天数增加
                    // The end picker takes its lower bound when built, so it is built again.
                    timeEndPickerView = null;

                    isLoading = true;
                    // Fetches again with the new start and the unchanged end.
                    httpDataAnalysis();
                }
            }).setTitleText("")
                    .setDate(ca)
                    .setRangDate(startDate, endDate)
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .setDividerColor(getResources().getColor(R.color.divider))
                    .setTextColorCenter(getResources().getColor(R.color.black))         // 中间部分
                    .setContentTextSize(16)
                    .setSubmitColor(getResources().getColor(R.color.theme))   //确定按钮文字颜色
                    .setSubCalSize(16)
                    .setTitleBgColor(getResources().getColor(R.color.white))
                    .setTitleColor(getResources().getColor(R.color.black))
                    .setCancelColor(getResources().getColor(R.color.text_333))
                    .setTextColorOut(getResources().getColor(R.color.text_999))
                    .setLineSpacingMultiplier(2.5f)
                    .setItemVisibleCount(7)
                    .isDialog(true)
                    .build();
            //////////////////////////////////////////
            Dialog mDialog = timeStartPickerView.getDialog();
            // With isDialog(true) the picker sits in a dialog. Its container is stretched to full
            // width at the bottom, and the window uses a slide animation anchored to the bottom.
            if (mDialog != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                timeStartPickerView.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);   //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);    //改成Bottom,底部显示
                }
            }
        }
        timeStartPickerView.show();
    }

    /**
     * @desc 日期比较
     */
    public boolean compareDate(String date1, String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.before(dt2)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ! =================================================== !// 结束时间
    private void initEndDatePicker() {
        // The wheels start at today, whatever the end label currently says.
        Calendar selectedDate = Calendar.getInstance(); // 系统当前时间

        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR) + 20, 0, 0);

        // 时间选择器
        if (timeEndPickerView == null) {
            timeEndPickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String selectDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    // There is no comparison with the start date here; the picker's lower bound,
                    // endPickerMin, is what keeps the end after the start.
                    tvEndDate.setText(selectDate);

                    isLoading = true;
                    // Fetches again with the unchanged start and the new end.
                    httpDataAnalysis();
                }
            }).setTitleText("")
                    .setDate(selectedDate)
                    .setRangDate(endPickerMin, endDate)
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .setDividerColor(getResources().getColor(R.color.divider))
                    .setTextColorCenter(getResources().getColor(R.color.black))         // 中间部分
                    .setContentTextSize(16)
                    .setSubmitColor(getResources().getColor(R.color.theme))   //确定按钮文字颜色
                    .setSubCalSize(16)
                    .setTitleBgColor(getResources().getColor(R.color.white))
                    .setTitleColor(getResources().getColor(R.color.black))
                    .setCancelColor(getResources().getColor(R.color.text_333))
                    .setTextColorOut(getResources().getColor(R.color.text_999))
                    .setLineSpacingMultiplier(2.5f)
                    .setItemVisibleCount(7)
                    .isDialog(true)
                    .build();
            //////////////////////////////////////////
            Dialog mDialog = timeEndPickerView.getDialog();
            // Same bottom placement and slide animation as the start picker.
            if (mDialog != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                timeEndPickerView.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);   //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);    //改成Bottom,底部显示
                }
            }
        }
        // Shows the cached picker, or the one just built.
        timeEndPickerView.show();
    }

}
