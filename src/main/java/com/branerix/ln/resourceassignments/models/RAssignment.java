/*
 * Holds one resource assignment as public string fields plus one display flag. It is Parcelable,
 * so instances can be passed between Android components or nested inside RDay lists. The private
 * Parcel constructor and writeToParcel must handle the same 22 values in the same sequence,
 * because Parcel data is positional and carries no field names. toString gives a debug dump of the
 * string fields.
 */
package com.branerix.ln.resourceassignments.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RAssignment implements Parcelable {
    public String rBusinessObjectType;
    public String rBusinessObject;
    public String rLine;
    public String rDetailLine;
    public String rSequence;
    public String rObjectDescription;
    public String rTypeDescription;
    public String rAssignmentStatus;
    public String rNotesText;
    public String rPlannedStartDate;
    public String rPlannedFinishDate;
    public String rStatus;
    public String rActualStartDate;
    public String rActualFinishDate;
    public String rOriginAssignmentStatus;
    public String rPlannedDuration;
    public String rLocation;
    public String rUom;
    public String rRejectionReason;
    public String rAcceptTime;
    public String rJsonString;
    /**
     * The default of true applies only to objects made with the no-argument constructor.
     * Parcel-built objects take whatever value was written.
     */
    public boolean rShouldShowStop = true;

    public RAssignment() {
    }

    /**
     * Reads fields strictly in writeToParcel's order, not in declaration order. rAcceptTime comes
     * before rUom and rRejectionReason here, just as it does on the write side. Inserting,
     * removing or swapping a read without the matching write shifts every later value into the
     * wrong field.
     */
    private RAssignment(Parcel in) {
        rBusinessObjectType = in.readString();
        rBusinessObject = in.readString();
        rLine = in.readString();
        rDetailLine = in.readString();
        rSequence = in.readString();
        rObjectDescription = in.readString();
        rTypeDescription = in.readString();
        rAssignmentStatus = in.readString();
        rNotesText = in.readString();
        rPlannedStartDate = in.readString();
        rPlannedFinishDate = in.readString();
        rStatus = in.readString();
        rActualStartDate = in.readString();
        rActualFinishDate = in.readString();
        rOriginAssignmentStatus = in.readString();
        rPlannedDuration = in.readString();
        rLocation = in.readString();
        rAcceptTime = in.readString();
        rUom = in.readString();
        rRejectionReason = in.readString();
        rJsonString = in.readString();
        // The flag is the last value in the parcel, and any non-zero byte is read as true.
        rShouldShowStop = in.readByte() != 0;
    }

    public static final Creator<RAssignment> CREATOR = new Creator<RAssignment>() {
        @Override
        public RAssignment createFromParcel(Parcel in) {
            return new RAssignment(in);
        }

        @Override
        public RAssignment[] newArray(int size) {
            return new RAssignment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * rJsonString and rShouldShowStop are not printed, although both are parcelled. A null field
     * prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "RAssignment{" +
                "rBusinessObjectType='" + rBusinessObjectType + '\'' +
                ", rBusinessObject='" + rBusinessObject + '\'' +
                ", rLine='" + rLine + '\'' +
                ", rDetailLine='" + rDetailLine + '\'' +
                ", rSequence='" + rSequence + '\'' +
                ", rObjectDescription='" + rObjectDescription + '\'' +
                ", rTypeDescription='" + rTypeDescription + '\'' +
                ", rNotesText='" + rNotesText + '\'' +
                ", rPlannedStartDate='" + rPlannedStartDate + '\'' +
                ", rPlannedFinishDate='" + rPlannedFinishDate + '\'' +
                ", rAssignmentStatus='" + rAssignmentStatus + '\'' +
                ", rStatus='" + rStatus + '\'' +
                ", rActualStartDate='" + rActualStartDate + '\'' +
                ", rActualFinishDate='" + rActualFinishDate + '\'' +
                ", rOriginAssignmentStatus='" + rOriginAssignmentStatus + '\'' +
                ", rPlannedDuration='" + rPlannedDuration + '\'' +
                ", rLocation='" + rLocation + '\'' +
                ", rUom='" + rUom + '\'' +
                ", rRejectionReason='" + rRejectionReason + '\'' +
                ", rAcceptTime='" + rAcceptTime + '\'' +
                '}';
    }

    /**
     * This write sequence is the contract that the Parcel constructor mirrors. A new field has to
     * be added at the same position in both methods. Otherwise every later read lands on the wrong
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rBusinessObjectType);
        dest.writeString(rBusinessObject);
        dest.writeString(rLine);
        dest.writeString(rDetailLine);
        dest.writeString(rSequence);
        dest.writeString(rObjectDescription);
        dest.writeString(rTypeDescription);
        dest.writeString(rAssignmentStatus);
        dest.writeString(rNotesText);
        dest.writeString(rPlannedStartDate);
        dest.writeString(rPlannedFinishDate);
        dest.writeString(rStatus);
        dest.writeString(rActualStartDate);
        dest.writeString(rActualFinishDate);
        dest.writeString(rOriginAssignmentStatus);
        dest.writeString(rPlannedDuration);
        dest.writeString(rLocation);
        // rAcceptTime goes out before rUom and rRejectionReason, unlike the declaration order. The
        // Parcel constructor depends on this exact position.
        dest.writeString(rAcceptTime);
        dest.writeString(rUom);
        dest.writeString(rRejectionReason);
        dest.writeString(rJsonString);
        dest.writeByte((byte) (rShouldShowStop ? 1 : 0));
    }
}
