/*
 * Carries a requested period as year, period number and period type, plus a display text; toString
 * prints the first three and leaves the text out.
 */
package com.branerix.ln.resourceassignments.models;

public class AssignmentRequest {

    public int requestYear;
    public int requestPeriodNumber;
    public String requestPeriodType;
    public String currentPeriodText;

    @Override
    public String toString() {
        return "AssignmentRequest{" +
                "requestYear=" + requestYear +
                ", requestPeriodNumber=" + requestPeriodNumber +
                ", requestPeriodType='" + requestPeriodType + '\'' +
                '}';
    }
}
