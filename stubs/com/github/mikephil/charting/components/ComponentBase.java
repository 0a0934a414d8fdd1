/* Stand-in for the unserved MPAndroidChart library (package com.github.mikephil.charting): only the members
   this app calls, doing their work on the Android framework. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every chart component has: whether it is drawn, and its text colour and size (dp).
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        // The size is stored as given, unlike the library, which clamps it to 6 to 24 dp.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
