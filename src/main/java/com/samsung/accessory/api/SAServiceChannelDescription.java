/*
 * Parcelable that holds one channel id. writeToParcel writes it as a single long, and CREATOR
 * reads that long back into a new description, so the two must keep the same format.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of a service description.
 */
public class SAServiceChannelDescription implements Parcelable {
    private final long channelId;

    public static final Creator<SAServiceChannelDescription> CREATOR = new Creator<SAServiceChannelDescription>() {
            public SAServiceChannelDescription createFromParcel(Parcel source) {
                return new SAServiceChannelDescription(source.readLong());
            }

            public SAServiceChannelDescription[] newArray(int size) {
                return new SAServiceChannelDescription[size];
            }
        };

    public SAServiceChannelDescription(long channelId) {
        this.channelId = channelId;
    }

    final boolean isValid() {
        // Ids of zero or below are invalid: 200 is valid, while 0 and -1 are not.
        return this.channelId > 0;
    }

    public int describeContents() {
        // No file descriptors are carried, so the content flags are 0.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.channelId);
    }
}
