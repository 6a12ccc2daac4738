/*
 * Holds one date, the hours available that day and the assignments scheduled on it. It is
 * Parcelable, and its assignment list is stored as a typed list of RAssignment, each written
 * through that class's own writeToParcel. The read order in the Parcel constructor matches
 * writeToParcel: date, then hours, then list.
 */
package com.branerix.ln.resourceassignments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RDay implements Parcelable {
    public String rDate;
    public float rDayAvailabilityInHours;
    public ArrayList<RAssignment> rAssignmentArrayList;

    public RDay() {
    }

    private RDay(Parcel in) {
        rDate = in.readString();
        rDayAvailabilityInHours = in.readFloat();
        // Rebuilds each element through RAssignment.CREATOR. A null list written by writeTypedList
        // reads back as null, not as an empty list.
        rAssignmentArrayList = in.createTypedArrayList(RAssignment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The float is wrapped in quotes like a string, so 7.5 hours prints as '7.5'.
        return "RDay{" +
                "rDate='" + rDate + '\'' +
                ", rDayAvailabilityInHours='" + rDayAvailabilityInHours + '\'' +
                ", rAssignmentArrayList=" + rAssignmentArrayList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rDate);
        dest.writeFloat(rDayAvailabilityInHours);
        dest.writeTypedList(rAssignmentArrayList);
    }


    public static final Creator<RDay> CREATOR = new Creator<RDay>() {
        @Override
        public RDay createFromParcel(Parcel in) {
            return new RDay(in);
        }

        @Override
        public RDay[] newArray(int size) {
            return new RDay[size];
        }
    };
}
