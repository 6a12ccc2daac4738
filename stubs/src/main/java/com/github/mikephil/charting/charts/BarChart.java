// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back, and
// draws plain (stacked) bars, scaled to the view, without axes, labels, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Keeps its data and settings so they can be read back, and draws filled bars in onDraw. Each bar
 * spans its x plus or minus half the bar width. The x range comes from the entries unless the x
 * axis sets a minimum or maximum. The top is the highest y raised by the left axis's spaceTop
 * percent, so with spaceTop 10 a peak of 50 maps to 55 at the top. Stacked segments are piled up
 * from zero. Unlike MPAndroidChart, which throws, groupBars with no data does nothing here.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFF000000;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() { return data; }

    public BarData getBarData() { return data; }

    /** Forgets the data; the empty chart shows the no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data != null) {
            data.groupBars(fromX, groupSpace, barSpace);
            invalidate();
        }
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public void setDescription(Description description) { this.description = description; }

    public Description getDescription() { return description; }

    public void setNoDataText(String text) { noDataText = text; }

    public String getNoDataText() { return noDataText; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    // Touch, shadow, highlight, fit and animation settings change nothing in this stand-in.
    public void setPinchZoom(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setDrawBarShadow(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setDrawValueAboveBar(boolean enabled) { }

    public void setHighlightFullBarEnabled(boolean enabled) { }

    public void setFitBars(boolean enabled) { }

    public void fitScreen() { invalidate(); }

    public void animateX(int durationMillis) { invalidate(); }

    public void animateY(int durationMillis) { invalidate(); }

    public void notifyDataSetChanged() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (data == null || data.getDataSetCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setColor(noDataTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        float half = data.getBarWidth() / 2f;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX() - half);
                maxX = Math.max(maxX, e.getX() + half);
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!Float.isNaN(xAxis.getAxisMinimum())) minX = xAxis.getAxisMinimum();
        if (!Float.isNaN(xAxis.getAxisMaximum())) maxX = xAxis.getAxisMaximum();
        maxY = maxY * (1f + axisLeft.getSpaceTop() / 100f);
        if (maxX <= minX || maxY <= 0f || w <= 0 || h <= 0) return;
        float sx = w / (maxX - minX), sy = h / maxY;
        float bottom = getPaddingTop() + h;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            int stackSize = set.getStackSize();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = getPaddingLeft() + (e.getX() - half - minX) * sx;
                float right = left + data.getBarWidth() * sx;
                float[] vals = e.isStacked() ? e.getYVals() : new float[] {e.getY()};
                float base = 0f;
                for (int j = 0; j < vals.length; j++) {
                    // Segment colours run over all segments in order, as the caller lists them.
                    paint.setColor(set.getColor(e.isStacked() ? i * stackSize + j : i));
                    canvas.drawRect(left, bottom - (base + vals[j]) * sy, right, bottom - base * sy, paint);
                    base += vals[j];
                }
            }
        }
    }
}
