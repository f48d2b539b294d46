/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.utils.Legend), which is not
 * served as a jar. The style setters do nothing; the stand-in charts draw no legend.
 */
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public enum LegendForm {
        LINE
    }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setTextColor(int color) {
    }

    public void setFormSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }
}
