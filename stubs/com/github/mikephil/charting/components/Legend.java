/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

/**
 * The chart's legend settings; this stand-in does not draw a legend.
 */
public class Legend extends ComponentBase {

    /**
     * Only two forms exist here; the library also has NONE, EMPTY, DEFAULT and CIRCLE.
     */
    public enum LegendForm {
        SQUARE,
        LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
