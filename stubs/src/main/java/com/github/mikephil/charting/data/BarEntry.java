// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** A bar; a stacked bar keeps its segment values and its y is their sum. */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float total = 0f;
        if (vals != null) {
            for (float v : vals) total += v;
        }
        return total;
    }

    public float[] getYVals() { return yVals; }

    public boolean isStacked() { return yVals != null; }

    @Override
    public String toString() {
        return "BarEntry, x: " + getX() + " y: " + getY() + (isStacked() ? " stack: " + Arrays.toString(yVals) : "");
    }
}
