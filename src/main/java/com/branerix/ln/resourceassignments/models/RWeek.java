/*
 * Groups a week number, that week's available hours and its days. It is not Parcelable, unlike
 * RDay and RAssignment.
 */
package com.branerix.ln.resourceassignments.models;

import java.util.ArrayList;

public class RWeek {

    public int rWeekNumber;
    public float rWeekAvailabilityInHours;
    public ArrayList<RDay> rDayArrayList;

    @Override
    public String toString() {
        return "RWeek{" +
                "rWeekNumber=" + rWeekNumber +
                ", rWeekAvailabilityInHours=" + rWeekAvailabilityInHours +
                ", rDayArrayList=" + rDayArrayList +
                '}';
    }
}
