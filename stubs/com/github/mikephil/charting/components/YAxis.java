/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

/**
 * A vertical axis.
 */
public class YAxis extends AxisBase {
}
