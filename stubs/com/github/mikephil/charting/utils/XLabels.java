/*
 * Stand-in for MPAndroidChart's XLabels (com.github.mikephil.charting.utils.XLabels), which is not
 * served as a jar. The style setters do nothing; the stand-in charts draw no labels.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        BOTTOM
    }

    public void setTextColor(int color) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setPosition(XLabelPosition position) {
    }

    public void setCenterXLabelText(boolean enabled) {
    }
}
