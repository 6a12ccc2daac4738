/*
 * Holds one company as plain public fields. It is Parcelable, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor are a matched pair that read and write the
 * same five values in the same order. toString builds the label a list adapter would show.
 */
package com.branerix.ln.resourceassignments.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Company is used to hold a selectable company for the logged in user
 * Note that the #toString means that this class can be used for ListView/ArrayAdapter
 */
public class Company implements Parcelable {
    public String companyNumber;
    public String companyDesc;
    public String companyType;
    public boolean isSitesActive;
    public boolean isChecked;

    public Company() {
    }

    protected Company(Parcel in) {
        companyNumber = in.readString();
        companyDesc = in.readString();
        companyType = in.readString();
        // Parcel has no boolean primitive here, so each flag travels as a byte: 1 is written for
        // true, and any non-zero byte reads back as true. These reads must stay in the same order
        // as the writes in writeToParcel.
        isSitesActive = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // With companyNumber "100" and companyDesc "Main" this gives "100  -  Main" (two spaces on
        // each side). With a null description it gives just "100".
        if (companyDesc != null) {
            return companyNumber + "  -  " + companyDesc;
        } else {
            return companyNumber;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyNumber);
        dest.writeString(companyDesc);
        dest.writeString(companyType);
        dest.writeByte((byte) (isSitesActive ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
