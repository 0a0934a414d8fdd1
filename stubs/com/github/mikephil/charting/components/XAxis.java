/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis; its labels go above or below the chart.
 */
public class XAxis extends AxisBase {

    /**
     * The library also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE, which this stub lacks.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
