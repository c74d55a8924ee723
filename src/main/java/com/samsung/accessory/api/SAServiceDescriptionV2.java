/*
 * Wraps an SAServiceDescription for Parcel transfer in a longer layout: a leading string, then the
 * base description fields, then transport type and flags, which the base layout leaves out.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SAServiceDescriptionV2 implements Parcelable {
    private SAServiceDescription description;
    public static final Creator<SAServiceDescriptionV2> CREATOR = new Creator<SAServiceDescriptionV2>() {
            public SAServiceDescriptionV2 createFromParcel(Parcel source) {
                // The leading string is read and discarded without being compared to anything.
                source.readString();
                SAServiceDescription newDesc = SAServiceDescription.CREATOR.createFromParcel(source);
                // These two reads must follow the base fields, matching the write order in
                // writeToParcel.
                newDesc.setTransportType(source.readInt());
                newDesc.setFlags(source.readInt());
                return new SAServiceDescriptionV2(newDesc);
            }

            public SAServiceDescriptionV2[] newArray(int size) {
                return new SAServiceDescriptionV2[size];
            }
        };

    SAServiceDescriptionV2() {
    }

    public SAServiceDescriptionV2(SAServiceDescription description) {
        this.description = description;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The leading string goes first so that it lines up with the read that CREATOR discards.
        dest.writeString("2.0.14");
        this.description.writeToParcel(dest, flags);
        dest.writeInt(this.description.getTransportType());
        dest.writeInt(this.description.getFlags());
    }
}
