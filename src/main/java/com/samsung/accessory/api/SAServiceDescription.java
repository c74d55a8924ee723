/*
 * Describes a service offered to accessories: name, provider, version, service type, encoding,
 * transport type, flags and its channel descriptions, with isValid checking these fields. The
 * public constructor takes transport type and flags but sets id and package name to empty strings.
 * The package-private constructor rebuilds an instance from a Parcel and sets transport type and
 * flags to 0, because the Parcel layout written here carries neither. SAServiceDescriptionV2
 * appends those two fields after the base fields and restores them when reading.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.accessory.DescriptionAccessHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SAServiceDescription implements Parcelable {
    private String name;
    private String id;
    private List<SAServiceChannelDescription> channels;
    private int serviceType;
    private String packageName;
    private String providerName;
    private String version;
    private int encoding;
    private int transportType;
    private int flags;

    static {
        // registers this package's description accessor with the SDK package
        DescriptionAccessHolder.accessor = new DescriptionAccessorImpl();
    }

    /**
     * Reads in writeToParcel's order and calls the package-private constructor. Overload
     * resolution selects it because its String parameters sit where the public constructor has
     * ints, for example packageName fifth.
     */
    public static final Creator<SAServiceDescription> CREATOR = new Creator<SAServiceDescription>() {
            public SAServiceDescription createFromParcel(Parcel source) {
                List<SAServiceChannelDescription> channels = new ArrayList<SAServiceChannelDescription>();
                String name = source.readString();
                String id = source.readString();
                // readList fills the list created above, so channels is not null after
                // unparceling. The class loader lets readList rebuild SAServiceChannelDescription
                // elements.
                source.readList(channels, SAServiceChannelDescription.class.getClassLoader());
                int serviceType = source.readInt();
                String packageName = source.readString();
                String providerName = source.readString();
                String version = source.readString();
                int encoding = source.readInt();
                return new SAServiceDescription(name, id, channels, serviceType, packageName, providerName, version, encoding);
            }

            public SAServiceDescription[] newArray(int size) {
                return new SAServiceDescription[size];
            }
        };

    /**
     * The parameter order differs from the other constructor: here the second String is the
     * version, not the id.
     */
    public SAServiceDescription(String name, String version, List<SAServiceChannelDescription> channels, int encoding, int serviceType, String providerName, int transportType, int flags) {
        this.encoding = encoding;
        this.serviceType = serviceType;
        this.name = name;
        this.id = "";
        this.channels = channels;
        this.version = version;
        this.providerName = providerName;
        this.packageName = "";
        this.transportType = transportType;
        this.flags = flags;
    }

    SAServiceDescription(String name, String id, List<SAServiceChannelDescription> channels, int serviceType, String packageName, String providerName, String versionName, int encoding) {
        this.serviceType = serviceType;
        this.name = name;
        this.id = id;
        this.channels = channels;
        this.packageName = packageName;
        this.providerName = providerName;
        this.version = versionName;
        this.encoding = encoding;
        this.transportType = 0;
        this.flags = 0;
    }

    /**
     * Accepts any string Float.parseFloat can read, so "2.0" or "1" passes while "2.0.1" or an
     * empty string fails.
     */
    private boolean isVersionValid() {
        boolean rc = false;

        try {
            Float.parseFloat(this.version);
            rc = true;
        } catch (NumberFormatException e) {
        }

        return rc;
    }

    final String getName() {
        return this.name;
    }

    final void setTransportType(int type) {
        this.transportType = type;
    }

    final String getId() {
        return this.id;
    }

    final void setFlags(int flags) {
        this.flags = flags;
    }

    final String getProviderName() {
        return this.providerName;
    }

    final int getServiceType() {
        return this.serviceType;
    }

    public int describeContents() {
        return 0;
    }

    final String getPackageName() {
        return this.packageName;
    }

    final String getVersion() {
        return this.version;
    }

    final int getEncoding() {
        return this.encoding;
    }

    public final int getTransportType() {
        return this.transportType;
    }

    final int getFlags() {
        return this.flags;
    }

    /**
     * When no list was set, it creates and stores an empty one, so it never returns null. Callers
     * get the stored list itself, so changing it changes this description.
     */
    final List<SAServiceChannelDescription> getChannels() {
        if (this.channels == null) {
            this.channels = new ArrayList<SAServiceChannelDescription>();
        }

        return this.channels;
    }

    /**
     * Requires a non-empty name and provider name, and a channel list whose entries all pass their
     * own isValid (an empty list passes, a null one fails). It also needs a version that
     * Float.parseFloat accepts and a service type from 1 to 15 or exactly 255. For example, type
     * 15 with version "1.0" passes, while type 0, 16 or 254 fails.
     */
    final boolean isValid() {
        if (this.name.length() != 0 && this.providerName.length() != 0) {
            boolean channelsAreCorrect = true;
            if (this.channels != null) {
                Iterator<SAServiceChannelDescription> iterator = this.channels.iterator();

                while (iterator.hasNext()) {
                    SAServiceChannelDescription desc = iterator.next();
                    if (!desc.isValid()) {
                        channelsAreCorrect = false;
                        break;
                    }
                }
            } else {
                channelsAreCorrect = false;
            }

            boolean serviceTypeIsCorrect = this.serviceType > 0 && this.serviceType <= 15 || this.serviceType == 255;
            return channelsAreCorrect && this.isVersionValid() && serviceTypeIsCorrect;
        } else {
            return false;
        }
    }

    /**
     * The order must stay in step with CREATOR; transport type and flags are not written here.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeList(this.channels);
        dest.writeInt(this.serviceType);
        dest.writeString(this.packageName);
        dest.writeString(this.providerName);
        dest.writeString(this.version);
        dest.writeInt(this.encoding);
    }
}
