/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts.BarChart), which is
 * not served as a jar. Draws one bar per entry; the bar style setters do nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawEntry(Canvas canvas, Paint paint, float left, float width, float top) {
        canvas.drawRect(left + width / 10, top, left + width * 9 / 10, getHeight(), paint);
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void set3DEnabled(boolean enabled) {
    }
}
