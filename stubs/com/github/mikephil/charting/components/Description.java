/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

/**
 * The chart's description text; this stand-in does not draw it.
 */
public class Description extends ComponentBase {
}
