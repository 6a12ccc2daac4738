// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Only what AssignmentsFragment calls; it keeps what it is given so it can be read back.
package com.github.mikephil.charting.components;

/** The chart's own legend; only its enabled flag is used. */
public class Legend extends ComponentBase {
}
