/*
 * Stand-in for MPAndroidChart's YLabels (com.github.mikephil.charting.utils.YLabels), which is not
 * served as a jar. The style setters do nothing; the stand-in charts draw no labels.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

    public enum YLabelPosition {
        LEFT
    }

    public void setTextColor(int color) {
    }

    public void setLabelCount(int count) {
    }

    public void setPosition(YLabelPosition position) {
    }
}
