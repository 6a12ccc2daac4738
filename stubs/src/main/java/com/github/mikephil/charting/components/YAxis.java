// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Extra room above the highest bar, in percent of the value range. */
    private float spaceTop = 10f;

    public void setSpaceTop(float percent) { spaceTop = percent; }

    public float getSpaceTop() { return spaceTop; }
}
