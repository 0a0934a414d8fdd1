/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws its data sets as lines (straight or smoothed) scaled to the x axis and the left y axis, with
 * the fill, circles and values each set asks for, and the grid, axis lines and labels of those two
 * axes. A tap selects the entry nearest in x. There is no zoom or drag, and no legend, description,
 * grid background or right axis is drawn; their settings are taken and dropped.
 */
public class LineChart extends View implements LineDataProvider {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mTouchEnabled = true;
    /** Share of the entries drawn, animated by animateX. */
    private float mPhaseX = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContentRect = new RectF();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public LineData getData() {
        return mData;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    /** Takes the axis ranges from the data again, for each end not set by hand. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Without zoom the whole x range is visible. */
    public float getLowestVisibleX() {
        return mXAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        return mXAxis.getAxisMaximum();
    }

    public float getXChartMin() {
        return mXAxis.getAxisMinimum();
    }

    public float getXChartMax() {
        return mXAxis.getAxisMaximum();
    }

    public float getYChartMin() {
        return Math.min(mAxisLeft.getAxisMinimum(), mAxisRight.getAxisMinimum());
    }

    public float getYChartMax() {
        return Math.max(mAxisLeft.getAxisMaximum(), mAxisRight.getAxisMaximum());
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float toPixelX(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mContentRect.left + (x - mXAxis.getAxisMinimum()) / (range > 0f ? range : 1f) * mContentRect.width();
    }

    private float toPixelY(float y) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return mContentRect.bottom - (y - mAxisLeft.getAxisMinimum()) / (range > 0f ? range : 1f) * mContentRect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float[] yLabels = mAxisLeft.isEnabled() ? mAxisLeft.getLabelValues() : new float[0];
        float[] xLabels = mXAxis.isEnabled() ? mXAxis.getLabelValues() : new float[0];

        // The content area leaves room for the left labels and for the x labels above or below.
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float labelWidth = 0f;
        for (float value : yLabels) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(value)));
        }
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mPaint.getTextSize() + dp(6) : 0f;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContentRect.set(getPaddingLeft() + labelWidth + dp(6),
                getPaddingTop() + (xBottom ? dp(8) : xLabelHeight),
                getWidth() - getPaddingRight() - dp(8),
                getHeight() - getPaddingBottom() - (xBottom ? xLabelHeight : dp(8)));

        drawYAxis(canvas, yLabels);
        drawXAxis(canvas, xLabels, xBottom);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
    }

    private void drawYAxis(Canvas canvas, float[] labels) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        for (float value : labels) {
            float y = toPixelY(value);
            setLine(mAxisLeft, false);
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            drawLabel(canvas, mAxisLeft, value, mContentRect.left - dp(3), y + mPaint.getTextSize() / 3f, Paint.Align.RIGHT);
        }
        setLine(mAxisLeft, true);
        canvas.drawLine(mContentRect.left, mContentRect.top, mContentRect.left, mContentRect.bottom, mPaint);
    }

    private void drawXAxis(Canvas canvas, float[] labels, boolean bottom) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float lineY = bottom ? mContentRect.bottom : mContentRect.top;
        for (float value : labels) {
            float x = toPixelX(value);
            setLine(mXAxis, false);
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
            float textY = bottom ? lineY + dp(3) + dp(mXAxis.getTextSize()) : lineY - dp(3);
            drawLabel(canvas, mXAxis, value, x, textY, Paint.Align.CENTER);
        }
        setLine(mXAxis, true);
        canvas.drawLine(mContentRect.left, lineY, mContentRect.right, lineY, mPaint);
    }

    private void setLine(AxisBase axis, boolean axisLine) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(axisLine ? axis.getAxisLineColor() : axis.getGridColor());
        mPaint.setStrokeWidth(dp(axisLine ? axis.getAxisLineWidth() : axis.getGridLineWidth()));
    }

    private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
        canvas.drawText(axis.getValueFormatter().getFormattedValue(value), x, y, mPaint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        if (count == 0) {
            return;
        }
        Path line = new Path();
        line.moveTo(toPixelX(set.getEntryForIndex(0).getX()), toPixelY(set.getEntryForIndex(0).getY()));
        for (int i = 1; i < count; i++) {
            Entry cur = set.getEntryForIndex(i);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points follow the slopes through the neighbouring entries.
                Entry prevPrev = set.getEntryForIndex(Math.max(i - 2, 0));
                Entry prev = set.getEntryForIndex(i - 1);
                Entry next = set.getEntryForIndex(Math.min(i + 1, count - 1));
                float intensity = 0.2f;
                line.cubicTo(
                        toPixelX(prev.getX() + (cur.getX() - prevPrev.getX()) * intensity),
                        toPixelY(prev.getY() + (cur.getY() - prevPrev.getY()) * intensity),
                        toPixelX(cur.getX() - (next.getX() - prev.getX()) * intensity),
                        toPixelY(cur.getY() - (next.getY() - prev.getY()) * intensity),
                        toPixelX(cur.getX()), toPixelY(cur.getY()));
            } else {
                line.lineTo(toPixelX(cur.getX()), toPixelY(cur.getY()));
            }
        }

        if (set.isDrawFilledEnabled()) {
            float fillY = toPixelY(set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this) : mAxisLeft.getAxisMinimum());
            Path fill = new Path(line);
            fill.lineTo(toPixelX(set.getEntryForIndex(count - 1).getX()), fillY);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContentRect.left, (int) mContentRect.top,
                        (int) mContentRect.right, (int) mContentRect.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(set.getValueTextSize()));
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                canvas.drawText(String.valueOf(e.getY()), x, y - dp(5), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectNearest(event.getX());
        }
        return true;
    }

    private void selectNearest(float touchX) {
        Entry nearest = null;
        int nearestSet = -1;
        float distance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = Math.abs(toPixelX(e.getX()) - touchX);
                if (d < distance) {
                    distance = d;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        if (mSelectionListener == null) {
            return;
        }
        if (nearest != null) {
            mSelectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        } else {
            mSelectionListener.onNothingSelected();
        }
    }
}
