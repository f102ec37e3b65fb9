package com.kontakt.sdk.android.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.android.scan.Beacon;
import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.util.HashCodeBuilder;

import java.io.Serializable;
import java.util.UUID;

/**
 * One sighting of an iBeacon: its identity (proximity UUID, major, minor), the sending device's
 * address and what the advertisement said about distance. A new instance is made for every
 * advertisement, so two sightings of the same beacon are equal: equality and hash code use the
 * proximity UUID, major and minor only.
 */
public class BeaconDevice implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Order of the devices of a region by distance. DISABLED keeps them in the order they were
     * first seen.
     */
    public enum SortOrder {
        ASC,
        DESC,
        DISABLED
    }

    public static final Parcelable.Creator<BeaconDevice> CREATOR = new Parcelable.Creator<BeaconDevice>() {
        @Override
        public BeaconDevice createFromParcel(Parcel source) {
            return new BeaconDevice(source);
        }

        @Override
        public BeaconDevice[] newArray(int size) {
            return new BeaconDevice[size];
        }
    };

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final String address;
    private final double accuracy;
    private final Proximity proximity;
    private final long timestamp;

    public BeaconDevice(Beacon beacon) {
        this.proximityUUID = beacon.getUuid();
        this.major = beacon.getMajor();
        this.minor = beacon.getMinor();
        this.address = beacon.getDevice().getAddress();
        this.accuracy = beacon.getDistance();
        this.proximity = beacon.getProximity();
        this.timestamp = beacon.getTimestamp();
    }

    private BeaconDevice(Parcel source) {
        this.proximityUUID = UUID.fromString(source.readString());
        this.major = source.readInt();
        this.minor = source.readInt();
        this.address = source.readString();
        this.accuracy = source.readDouble();
        this.proximity = Proximity.valueOf(source.readString());
        this.timestamp = source.readLong();
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * The Bluetooth address of the device that sent the advertisement.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Estimated distance in metres; -1 when the signal gave none.
     */
    public double getAccuracy() {
        return accuracy;
    }

    public Proximity getProximity() {
        return proximity;
    }

    /**
     * When the advertisement was parsed, in milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BeaconDevice)) {
            return false;
        }
        BeaconDevice other = (BeaconDevice) obj;
        return proximityUUID.equals(other.proximityUUID)
                && major == other.major
                && minor == other.minor;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.init()
                .append(proximityUUID)
                .append(major)
                .append(minor)
                .build();
    }

    @Override
    public String toString() {
        return "BeaconDevice[" + proximityUUID + ", " + major + ", " + minor + ", " + address
                + ", " + accuracy + " m]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proximityUUID.toString());
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeString(address);
        dest.writeDouble(accuracy);
        dest.writeString(proximity.name());
        dest.writeLong(timestamp);
    }
}
