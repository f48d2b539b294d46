/*
 * Stand-in for MPAndroidChart's BarLineChartBase
 * (com.github.mikephil.charting.charts.BarLineChartBase), which is not served as a jar. A plain
 * view that keeps the data it is given and draws each entry simply, scaled to the largest value.
 * The style setters do nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    public enum BorderPosition {
        BOTTOM
    }

    private T data;
    private final Legend legend = new Legend();
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /**
     * The library's chart also draws its axes, labels, grid and legend; this stub draws only the
     * entries, and the legend and label objects it hands out play no part here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float max = 0f;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        if (max <= 0f) {
            max = 1f;
        }
        // One slot of the width per x label; the entry's value sets its height.
        float slot = (float) getWidth() / data.getXVals().size();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (Entry entry : set.getYVals()) {
                float top = getHeight() - entry.getVal() / max * getHeight();
                drawEntry(canvas, paint, entry.getXIndex() * slot, slot, top);
            }
        }
    }

    /** Draws one entry in its slot, from left over width, reaching up to top. */
    abstract void drawEntry(Canvas canvas, Paint paint, float left, float width, float top);

    public void setUnit(String unit) {
    }

    public void setDrawUnitsInChart(boolean enabled) {
    }

    public void setStartAtZero(boolean enabled) {
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setDrawBorder(boolean enabled) {
    }

    public void setBorderPositions(BorderPosition[] positions) {
    }

    public void setDescription(String description) {
    }

    public void setDescriptionTextSize(float size) {
    }

    public void setGridColor(int color) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawHorizontalGrid(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setValueTextSize(float size) {
    }

    /**
     * The library's animateX animates the drawing along the x axis over the given time; here
     * nothing happens and the chart is simply drawn.
     */
    public void animateX(int durationMillis) {
    }
}
