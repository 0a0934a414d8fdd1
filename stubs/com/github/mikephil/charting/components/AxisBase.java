/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis: its range (set by hand or taken from the data), where its labels go and how they and its
 * grid and axis lines look. Line widths are in dp.
 */
public abstract class AxisBase extends ComponentBase {

    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private int labelCount = 6;
    private boolean forceLabels;
    /**
     * Labels are formatted with String.valueOf, so 10 shows as "10.0". The library's default axis
     * formatter instead shows as many decimals as the label interval needs.
     */
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /**
     * count is kept between 2 and 25. With force, exactly count labels are spread evenly over the
     * range; without it, about count labels are put at a rounded interval.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Takes the range from the data for each end that was not set by hand. */
    public void calculate(float dataMin, float dataMax) {
        // Each end taken from the data is used exactly as given. So equal dataMin and dataMax
        // leave an empty range, and getLabelValues then gives no labels. The library adds the axis
        // spacing and widens a zero range by 1 each way.
        if (!customAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!customAxisMax) {
            mAxisMaximum = dataMax;
        }
    }

    /** The values at which labels and grid lines go; none for an empty range. */
    public float[] getLabelValues() {
        float range = mAxisMaximum - mAxisMinimum;
        if (range <= 0f) {
            return new float[0];
        }
        if (forceLabels) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = mAxisMinimum + range * i / (labelCount - 1);
            }
            return values;
        }
        // The raw interval rounded to one significant digit, e.g. 1.93 to 2 and 26 to 30.
        double raw = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double interval = Math.round(raw / magnitude) * magnitude;
        double first = Math.ceil(mAxisMinimum / interval) * interval;
        int count = (int) Math.floor((mAxisMaximum - first) / interval + 1e-6) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + interval * i);
        }
        return values;
    }
}
