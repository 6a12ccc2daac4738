package com.branerix.ln.resourceassignments.models;

/**
 * Both fields stay 0 until assigned, and nothing checks their range.
 */
public class PeriodResponseValues {
    public int year;
    public int periodNumber;
}
