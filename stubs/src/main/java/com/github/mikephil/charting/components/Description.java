// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back.
package com.github.mikephil.charting.components;

/** The chart's description label (AssignmentsFragment passes null to hide it). */
public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }
}
