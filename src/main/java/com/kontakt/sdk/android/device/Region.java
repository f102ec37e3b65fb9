/*
 * Holds a beacon region as an immutable UUID, major and minor, where the UUID may be null.
 * Equality and hash code compare all three values, so equal regions behave as the same key in sets
 * and maps. A region crosses a Parcel as a nullable UUID string followed by major and minor.
 */
package com.kontakt.sdk.android.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.util.HashCodeBuilder;

import java.util.UUID;

/**
 * A region to monitor: the beacons with this proximity UUID, major and minor. EVERYWHERE is the
 * region of all beacons; the scanners recognise it by identity, not by its values.
 */
public class Region implements Parcelable {

    /**
     * All beacons, whatever their UUID, major and minor.
     */
    public static final Region EVERYWHERE = new Region(null, -1, -1);

    /**
     * The region BeaconManager.startMonitoringDefaultRegion watches: all beacons.
     */
    public static final Region DEFAULT = EVERYWHERE;

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            String uuid = source.readString();
            // Java evaluates arguments left to right, so the first int read becomes major and the
            // second minor, the same order writeToParcel writes them.
            return new Region(uuid != null ? UUID.fromString(uuid) : null, source.readInt(), source.readInt());
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    private final UUID uuid;
    private final int major;
    private final int minor;

    public Region(UUID uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Region)) {
            return false;
        }
        Region other = (Region) obj;
        // A null UUID equals only another null UUID, so any region built as (null, -1, -1) equals
        // EVERYWHERE.
        return (uuid == null ? other.uuid == null : uuid.equals(other.uuid))
                && major == other.major
                && minor == other.minor;
    }

    @Override
    public int hashCode() {
        // append(Object) counts a null UUID as 0, so regions that are equal under the null-UUID
        // rule also get equal hash codes.
        return HashCodeBuilder.init()
                .append(uuid)
                .append(major)
                .append(minor)
                .build();
    }

    @Override
    public String toString() {
        // Only the EVERYWHERE instance itself gets the short label; an equal region made elsewhere
        // prints its three values.
        return this == EVERYWHERE ? "Region[EVERYWHERE]" : "Region[" + uuid + ", " + major + ", " + minor + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and createFromParcel turns that null back into a null
        // UUID.
        dest.writeString(uuid != null ? uuid.toString() : null);
        dest.writeInt(major);
        dest.writeInt(minor);
    }
}
