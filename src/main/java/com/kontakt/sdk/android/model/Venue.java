/*
 * Holds one venue together with its beacons, built only through the nested Builder from a JSON
 * object or from a Parcel. writeToParcel emits a Bundle of scalar fields, then the beacon count as
 * an int, then each beacon; CREATOR reads them back in that same order. Equality and the cached
 * hash depend only on id, name and description. The filter is never parcelled, and CREATOR sets it
 * to null explicitly.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.filter.Filter;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Venue model, created from json or restored from a parcel.
 */
public class Venue extends AbstractModel {

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel parcel) {
            return parseVenue(parcel);
        }

        @Override
        public Venue[] newArray(int size) {
            return newVenueArray(size);
        }

        private Venue parseVenue(Parcel parcel) {
            final Builder builder = new Builder();
            final Bundle bundle = parcel.readBundle(getClass().getClassLoader());
            // The count read here is the int written right after the Bundle, so the loop restores
            // exactly as many beacons as were written, in the same order.
            for (int i = 0, len = parcel.readInt(); i < len; i++) {
                builder.addBeacon(Beacon.CREATOR.createFromParcel(parcel));
            }
            // beaconsCount comes from its own Bundle entry, not from how many beacons the loop
            // just read.
            return builder.setId((UUID) bundle.getSerializable("id"))
                    .setName(bundle.getString("name"))
                    .setDescription(bundle.getString("description"))
                    .setPrivate(bundle.getBoolean("priv"))
                    .setCoverType(bundle.getString("coverType"))
                    .setBeaconsCount(bundle.getInt("beaconsCount"))
                    .setImage(bundle.getString("image"))
                    .setManagerId((UUID) bundle.getSerializable("managerId"))
                    .setFilter(null)
                    .setPublic(bundle.getBoolean("is_public"))
                    .setDatabaseId(bundle.getInt("databaseId"))
                    .build();
        }

        private Venue[] newVenueArray(int size) {
            return new Venue[size];
        }
    };

    private final UUID id;
    private final String name;
    private final String description;
    private final boolean isPrivate;
    private final String coverType;
    /**
     * Set separately from the beacons list, from the beaconsCount key or Bundle entry, so it can
     * differ from beacons.size().
     */
    private final int beaconsCount;
    private final String image;
    private final List<Beacon> beacons;
    private final Filter filter;
    private final UUID managerId;
    /**
     * Copied from the isNearestVenue flag during JSON parsing and carried through parcels under
     * the is_public key.
     */
    private final boolean isPublic;
    private final int hash;

    private Venue(Builder builder) {
        super(builder.databaseId);
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.isPrivate = builder.isPrivate;
        this.coverType = builder.coverType;
        this.beaconsCount = builder.beaconsCount;
        this.image = builder.image;
        this.filter = builder.filter;
        // The list is a read-only view of the builder's own list, not a copy, so beacons added to
        // the same builder after build also show up in this venue.
        this.beacons = Collections.unmodifiableList(builder.beacons);
        this.managerId = builder.managerId;
        this.isPublic = builder.isPublic;
        // Computed once from final fields. Only id, name and description are part of the hash.
        this.hash = HashCodeBuilder.create().append(id).append(name).append(description)
                .build();
    }

    /**
     * Creates {@link Venue} instance deserialized from json.
     *
     * @param json venue configuration as a json object
     * @param isNearestVenue flag stored as the venue's public state and passed on to the beacons
     * @return venue DAO
     */
    public static Venue fromJson(JSONObject json, boolean isNearestVenue) {
        return fromJsonWithFilter(json, isNearestVenue, null);
    }

    /**
     * Parses beacons first, each with the same isNearestVenue flag and in array order; without a
     * beacons key the list stays empty, and a non-object element raises JSONException. managerId
     * passes null as its default and priv false. Every JSONException, including those from the
     * beacon loop, is rethrown as IllegalArgumentException with the original as cause.
     */
    public static Venue fromJsonWithFilter(JSONObject json, boolean isNearestVenue, Filter filter) {
        try {
            final List<Beacon> beacons = new ArrayList<Beacon>();
            if (json.has("beacons")) {
                JSONArray beaconsArray = json.getJSONArray("beacons");
                for (int i = 0, len = beaconsArray.length(); i < len; i++) {
                    JSONObject beaconJson = beaconsArray.getJSONObject(i);
                    beacons.add(Beacon.fromJson(beaconJson, isNearestVenue));
                }
            }
            Builder builder = new Builder()
                    .setId(JsonUtils.getUuid(json, "id"))
                    .setManagerId(JsonUtils.getUuidOrDefault(json, "managerId", (UUID) null))
                    .setName(JsonUtils.getString(json, "name"))
                    .setDescription(JsonUtils.getString(json, "description"))
                    .setPrivate(JsonUtils.getBoolean(json, "priv", false))
                    .setCoverType(JsonUtils.getString(json, "coverType"))
                    .setBeaconsCount(JsonUtils.getInt(json, "beaconsCount", 0))
                    .setImage(JsonUtils.getString(json, "image"))
                    .addBeacons(beacons)
                    .setPublic(isNearestVenue)
                    .setFilter(filter);
            return builder.build();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Compares exactly the three fields the hash covers, so equal venues always share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        boolean areEqual = o == this;
        if (!areEqual) {
            if (o != null && o instanceof Venue) {
                Venue another = (Venue) o;
                areEqual = another.id.equals(id) && another.name.equals(name) &&
                        another.description.equals(description);
            }
        }
        return areEqual;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putSerializable("id", id);
        bundle.putSerializable("managerId", managerId);
        bundle.putString("name", name);
        bundle.putString("description", description);
        bundle.putBoolean("priv", isPrivate);
        bundle.putString("coverType", coverType);
        bundle.putInt("beaconsCount", beaconsCount);
        bundle.putString("image", image);
        bundle.putInt("databaseId", databaseId);
        bundle.putBoolean("is_public", isPublic);
        dest.writeBundle(bundle);
        // The count must directly follow the Bundle because CREATOR reads it right after
        // readBundle; an empty list writes 0 and no beacon data.
        dest.writeInt(beacons.size());

        for (Beacon beacon : beacons) {
            // Each beacon is written with PARCELABLE_WRITE_RETURN_VALUE, whatever flags this call
            // received.
            beacon.writeToParcel(dest, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }

    /**
     * Mutable, unvalidated holder for constructor arguments; every setter returns the same builder
     * for chaining.
     */
    public static final class Builder {
        private UUID id;
        private String name;
        private String description;
        private boolean isPrivate;
        private String coverType;
        private int beaconsCount;
        private String image;
        /**
         * Starts empty and only grows: addBeacon and addBeacons both append, keeping insertion
         * order across calls.
         */
        private List<Beacon> beacons = new ArrayList<Beacon>();
        private Filter filter;
        private UUID managerId;
        private boolean isPublic;
        private int databaseId;

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPrivate(boolean aPrivate) {
            isPrivate = aPrivate;
            return this;
        }

        public Builder setPublic(boolean aPublic) {
            isPublic = aPublic;
            return this;
        }

        public Builder setCoverType(String coverType) {
            this.coverType = coverType;
            return this;
        }

        public Builder setBeaconsCount(int beaconsCount) {
            this.beaconsCount = beaconsCount;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder addBeacon(Beacon beacon) {
            this.beacons.add(beacon);
            return this;
        }

        /**
         * ArrayList.addAll throws NullPointerException for a null collection.
         */
        public Builder addBeacons(Collection<Beacon> collection) {
            this.beacons.addAll(collection);
            return this;
        }

        public Builder setManagerId(UUID managerId) {
            this.managerId = managerId;
            return this;
        }

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setDatabaseId(int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Venue build() {
            return new Venue(this);
        }
    }
}
