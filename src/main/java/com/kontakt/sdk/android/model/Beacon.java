/*
 * Models a beacon with its identifiers, settings, venue and attached actions, built through
 * Builder from JSON via fromJson or from a Parcel via CREATOR. Equality and the cached hash rest
 * only on proximity, major, minor and unique id. writeToParcel stores scalar fields in a Bundle
 * and then appends the venue and the two action lists as raw parcel data, which CREATOR reads back
 * in the same order. Flags break the beacon–action cycle: actions are written with flag 2, which
 * makes a BrowserAction leave out its beacon, and a BrowserAction writes its beacon with flag 4,
 * which drops the actions.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable model class that represents beacon
 */
public class Beacon extends AbstractModel {

    /**
     * Reads in the order writeToParcel writes: the bundle, then the venue if flagged, then the
     * content action count and items, then the browser action count and items. Changing one side
     * alone misaligns every later read.
     */
    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {

        @Override
        public Beacon createFromParcel(Parcel parcel) {
            Builder beaconBuilder = new Builder();

            // The class loader lets the bundle resolve the Serializable values it holds, such as
            // the UUIDs.
            Bundle bundle = parcel.readBundle(
                    getClass().getClassLoader()
            );

            boolean hasVenue = bundle.getBoolean(
                    "parcelable_has_venue"
            );
            // The venue and actions follow the bundle as raw parcel data, so these stored flags
            // are what tell the reader whether to consume them.
            if (hasVenue) {
                Venue venue = Venue.CREATOR.createFromParcel(parcel);
                beaconBuilder.setVenue(venue);
            }

            boolean hasActions = bundle.getBoolean(
                    "parcelable_has_actions"
            );
            if (hasActions) {
                int contentActionsCount = parcel.readInt();
                for (int i = 0; i < contentActionsCount; i++) {
                    ContentAction contentAction =
                            ContentAction.CREATOR.createFromParcel(parcel);
                    beaconBuilder.addContentAction(contentAction);
                }
                int browserActionsCount = parcel.readInt();
                for (int i = 0; i < browserActionsCount; i++) {
                    BrowserAction browserAction =
                            BrowserAction.CREATOR.createFromParcel(parcel);

                    beaconBuilder.addBrowserAction(browserAction);
                }
            }

            // Keys match those written in writeToParcel. A missing key yields null for objects, 0
            // for ints and false for booleans.
            beaconBuilder.setBeaconId((UUID) bundle.getSerializable("id"))
                    .setProximity((UUID) bundle.getSerializable("proximity"))
                    .setMajor(bundle.getInt("major"))
                    .setMinor(bundle.getInt("minor"))
                    .setTxPower(bundle.getInt("txPower"))
                    .setName(bundle.getString("name"))
                    .setAlias(bundle.getString("alias"))
                    .setInterval(bundle.getInt("interval"))
                    .setUniqueId(bundle.getString("uniqueId"))
                    .setActionsCount(bundle.getInt("actions_count"))
                    .setManagerId((UUID) bundle.getSerializable("managerId"))
                    .setPublic(bundle.getBoolean("is_public"))
                    .setDatabaseId(bundle.getInt("databaseId"));

            return beaconBuilder.build();
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    private final UUID beaconId;
    private final String name;
    private final String alias;
    private final UUID managerId;
    private final UUID proximity;
    private final String uniqueId;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int interval;
    private final int actionsCount;
    private final Venue venue;
    /**
     * Unmodifiable views over the builder's lists; the constructor wraps them without copying.
     */
    private final List<ContentAction> contentActions;
    private final List<BrowserAction> browserActions;
    /**
     * Computed once in the constructor from the same four fields equals compares.
     */
    private final int hashCodeValue;
    private final boolean isPublic;

    private Beacon(Builder builder) {
        super(
                builder.databaseId
        );

        this.beaconId = builder.beaconId;
        this.alias = builder.alias;
        this.interval = builder.interval;
        this.uniqueId = builder.uniqueId;
        this.venue = builder.venue;
        this.proximity = builder.proximity;
        this.major = builder.major;
        this.minor = builder.minor;
        this.txPower = builder.txPower;
        this.actionsCount = builder.actionsCount;
        this.name = builder.name;
        this.managerId = builder.managerId;
        this.isPublic = builder.isPublic;

        // unmodifiableList wraps rather than copies, so actions added to the same Builder after
        // build() also appear in this beacon's lists.
        this.contentActions = Collections.unmodifiableList(
                builder.contentActions
        );
        this.browserActions = Collections.unmodifiableList(
                builder.browserActions
        );

        this.hashCodeValue = HashCodeBuilder.init()
                .append(proximity)
                .append(major)
                .append(minor)
                .append(uniqueId)
                .build();
    }

    /**
     * Parses both action arrays first, each into a HashSet, so entries equal under equals collapse
     * into one and the lists end up in set order, not JSON order. A JSONException inside an action
     * array is swallowed and keeps the actions read so far. Every nested action and the venue
     * receive the same isPublic flag.
     */
    public static Beacon fromJson(JSONObject jsonObject, boolean isPublic) {
        Set<ContentAction> contentActions = new HashSet<ContentAction>();
        int contentActionsCount = 0;
        try {
            JSONArray jsonArray;
            if (JsonUtils.hasKey(jsonObject, "contentActions")) {
                jsonArray = jsonObject.getJSONArray("contentActions");
            } else {
                jsonArray = new JSONArray();
            }
            // The count is the array length, taken before parsing, so it includes entries later
            // dropped as duplicates or by an error. For example, three entries of which two are
            // equal give two actions but a count of three.
            contentActionsCount = jsonArray.length();
            for (int i = 0; i < contentActionsCount; i++) {
                JSONObject contentActionJsonObject = jsonArray.getJSONObject(i);
                ContentAction contentAction = ContentAction.fromJson(contentActionJsonObject, isPublic);

                contentActions.add(contentAction);
            }
        } catch (JSONException e) {
            // Do nothing
        }

        Set<BrowserAction> browserActions = new HashSet<BrowserAction>();
        int browserActionsCount = 0;
        try {
            JSONArray jsonArray;
            if (JsonUtils.hasKey(jsonObject, "browserActions")) {
                jsonArray = jsonObject.getJSONArray("browserActions");
            } else {
                jsonArray = new JSONArray();
            }
            browserActionsCount = jsonArray.length();
            for (int i = 0; i < browserActionsCount; i++) {
                JSONObject browserActionJsonObject = jsonArray.getJSONObject(i);
                BrowserAction browserAction = BrowserAction.fromJson(browserActionJsonObject, isPublic);

                browserActions.add(browserAction);
            }
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            // Any JSONException while reading these fields or the venue ends up as the
            // IllegalStateException below. databaseId is never set here, so it keeps the builder's
            // default of -1.
            return new Beacon.Builder()
                    .setBeaconId(
                            JsonUtils.getUUID(jsonObject, "id")
                    )
                    .setProximity(
                            JsonUtils.getUUID(jsonObject, "proximity")
                    )
                    .setMajor(
                            JsonUtils.getIntOrDefault(jsonObject, "major", 0)
                    )
                    .setMinor(
                            JsonUtils.getIntOrDefault(jsonObject, "minor", 0)
                    )
                    .setTxPower(
                            JsonUtils.getIntOrDefault(jsonObject, "txPower", -1)
                    )
                    .setName(
                            JsonUtils.getString(jsonObject, "name")
                    )
                    .setAlias(
                            JsonUtils.getString(jsonObject, "alias")
                    )
                    .setInterval(
                            JsonUtils.getIntOrDefault(jsonObject, "interval", 0)
                    )
                    .setUniqueId(
                            JsonUtils.getStringOrDefault(jsonObject, "uniqueId", "")
                    )
                    // Defaults to the lengths of the action arrays in the JSON
                    .setActionsCount(
                            JsonUtils.getIntOrDefault(jsonObject, "actions_count",
                                    contentActionsCount + browserActionsCount)
                    )
                    .setManagerId(
                            JsonUtils.getUUID(jsonObject, "managerId")
                    )
                    .setVenue(
                            JsonUtils.hasKey(jsonObject, "venue") ?
                                    Venue.fromJson(jsonObject.getJSONObject("venue"), isPublic)
                                    : null
                    )
                    .setPublic(isPublic)
                    .addBrowserActions(browserActions)
                    .addContentActions(contentActions)
                    .build();

        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public UUID getBeaconId() {
        return beaconId;
    }

    public UUID getProximity() {
        return proximity;
    }

    public UUID getManagerId() {
        return managerId;
    }

    public String getAlias() {
        return alias;
    }

    public int getMajor() {
        return major;
    }

    /**
     * Compares the same four fields the cached hash uses. Name, alias, actions and the other
     * fields are ignored, so beacons that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof Beacon)) {
            return false;
        }

        Beacon other = (Beacon) obj;
        return other.proximity.equals(proximity)
                && other.major == major
                && other.minor == minor
                && other.uniqueId.equals(uniqueId);
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return hashCodeValue;
    }

    public int getInterval() {
        return interval;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Venue getVenue() {
        return venue;
    }

    public int getActionsCount() {
        return actionsCount;
    }

    public List<ContentAction> getContentActions() {
        return contentActions;
    }

    public List<BrowserAction> getBrowserActions() {
        return browserActions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Scalars go into one Bundle that CREATOR reads by key. The venue and actions then follow
        // as raw data outside the bundle.
        Bundle bundle = new Bundle(getClass().getClassLoader());

        bundle.putSerializable("id", beaconId);
        bundle.putString("alias", alias);
        bundle.putInt("interval", interval);
        bundle.putString("uniqueId", uniqueId);
        bundle.putSerializable("proximity", proximity);
        bundle.putInt("major", major);
        bundle.putInt("minor", minor);
        bundle.putInt("txPower", txPower);
        bundle.putString("name", name);
        bundle.putInt("actions_count", actionsCount);
        bundle.putSerializable("managerId", managerId);
        bundle.putInt("databaseId", databaseId);
        bundle.putBoolean("is_public", isPublic);

        // Flag 1 leaves out the venue, flag 4 leaves out the actions
        boolean parcelVenue = flags != 1 && venue != null;
        bundle.putBoolean("parcelable_has_venue", parcelVenue);
        // Actions are written for every flag except 4, even when both lists are empty; in that
        // case two zero counts are written.
        boolean parcelActions = flags != 4;
        bundle.putBoolean("parcelable_has_actions", parcelActions);

        dest.writeBundle(bundle);

        if (parcelVenue) {
            venue.writeToParcel(dest, 2);
        }

        if (parcelActions) {
            // Each list is written as a count followed by that many items, the shape CREATOR's
            // loops expect.
            dest.writeInt(contentActions.size());
            for (ContentAction action : contentActions) {
                // Flag 2 makes each BrowserAction leave out its beacon, so this beacon is not
                // written again inside its own actions.
                action.writeToParcel(dest, 2);
            }

            dest.writeInt(browserActions.size());
            for (BrowserAction action : browserActions) {
                action.writeToParcel(dest, 2);
            }
        }
    }

    /**
     * Builder for {@link com.kontakt.sdk.android.model.Beacon} object.
     */
    public static class Builder {

        private UUID beaconId;
        private String name;
        private String alias;
        private UUID managerId;
        private UUID proximity;
        private String uniqueId;
        private int major;
        private int minor;
        private int txPower;
        private int interval;
        /**
         * Starts at -1, unlike the other ints, so a beacon built without setDatabaseId, as
         * fromJson does, carries -1.
         */
        private int databaseId = -1;
        private int actionsCount;
        private Venue venue;
        private boolean isPublic;
        /**
         * The lists start empty and are only appended to. build() hands these same list objects to
         * the Beacon it creates.
         */
        private List<ContentAction> contentActions = new ArrayList<ContentAction>();
        private List<BrowserAction> browserActions = new ArrayList<BrowserAction>();

        public Builder setDatabaseId(int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder addBrowserAction(BrowserAction browserAction) {
            browserActions.add(browserAction);
            return this;
        }

        public Builder addContentAction(ContentAction contentAction) {
            contentActions.add(contentAction);
            return this;
        }

        public Builder setVenue(Venue venue) {
            this.venue = venue;
            return this;
        }

        public Builder setName(String name) {
            this.name = (name);
            return this;
        }

        /**
         * Appends every element of the collection. A null collection throws NullPointerException
         * from addAll.
         */
        public Builder addContentActions(Collection<ContentAction> collection) {
            contentActions.addAll(collection);
            return this;
        }

        public Builder setBeaconId(UUID id) {
            this.beaconId = (id);
            return this;
        }

        public Builder setPublic(boolean isPublic) {
            this.isPublic = isPublic;
            return this;
        }

        /**
         * Each call returns a new Beacon, but all of them share this builder's action lists.
         */
        public Beacon build() {
            return new Beacon(this);
        }

        public Builder setMajor(int major) {
            this.major = (major);
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = (alias);
            return this;
        }

        public Builder addBrowserActions(Collection<BrowserAction> collection) {
            browserActions.addAll(collection);
            return this;
        }

        public Builder setProximity(UUID uuid) {
            this.proximity = uuid;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setManagerId(UUID managerId) {
            this.managerId = managerId;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = (minor);
            return this;
        }

        public Builder setTxPower(int txPower) {
            this.txPower = (txPower);
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = (interval);
            return this;
        }

        public Builder setActionsCount(int actionsCount) {
            this.actionsCount = actionsCount;
            return this;
        }
    }
}
