// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back.
package com.github.mikephil.charting.components;

/** Shared state of chart parts: enabled flag, text size and colour. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setTextSize(float size) { textSize = size; }

    public float getTextSize() { return textSize; }

    public void setTextColor(int color) { textColor = color; }

    public int getTextColor() { return textColor; }
}
