/*
 * Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data.BarDataSet), which
 * is not served as a jar. The bar style setters do nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
    }

    public void setBarShadowColor(int color) {
    }
}
