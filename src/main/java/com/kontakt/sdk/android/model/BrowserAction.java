/*
 * Models an action holding a URL, tied to a proximity and optionally to a beacon, and built
 * through Builder from JSON or from a Parcel. equals compares id, url and proximity and tolerates
 * nulls. The hash cached at construction also adds the fixed action type. When parceled it may
 * carry its beacon, written with a flag that makes the beacon leave out its actions, so the two
 * objects do not write each other endlessly.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.model.action.ActionType;
import com.kontakt.sdk.core.model.action.ProximityOwner;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JsonUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserAction extends AbstractModel implements ProximityOwner<Beacon> {

    /**
     * Reads the bundle, then the beacon only if the bundle says one follows. That beacon was
     * written without actions, so reading it consumes no action data.
     */
    public static final Parcelable.Creator<BrowserAction> CREATOR = new Creator<BrowserAction>() {

        @Override
        public BrowserAction createFromParcel(Parcel parcel) {
            Builder builder = new Builder();

            Bundle bundle = parcel.readBundle(
                    getClass().getClassLoader()
            );

            boolean hasBeacon = bundle.getBoolean(
                    "parcelable_has_beacon"
            );
            if (hasBeacon) {
                Beacon beacon = Beacon.CREATOR.createFromParcel(parcel);
                builder.setBeacon(beacon);
            }

            // A missing key gives a null id, proximity or url and a databaseId of 0.
            builder.setId((UUID) bundle.getSerializable("id"))
                    .setProximity((Proximity) bundle.getSerializable("proximity"))
                    .setUrl(bundle.getString("url"))
                    .setPublic(bundle.getBoolean("is_public"))
                    .setDatabaseId(bundle.getInt("databaseId"));

            return builder.build();
        }

        @Override
        public BrowserAction[] newArray(int size) {
            return new BrowserAction[size];
        }
    };

    private final UUID id;
    private final Proximity proximity;
    private final Beacon beacon;
    private final String url;
    private final int hashCodeValue;
    private final boolean isPublic;

    private BrowserAction(Builder builder) {
        super(
                builder.databaseId
        );

        this.id = builder.id;
        this.proximity = builder.proximity;
        this.beacon = builder.beacon;
        this.url = builder.url;
        this.isPublic = builder.isPublic;

        // Computed once. It includes the fields compared by equals and the fixed BROWSER type.
        this.hashCodeValue = HashCodeBuilder.init()
                .append(id)
                .append(proximity)
                .append(url)
                .append(getActionType())
                .build();
    }

    /**
     * A nested beacon is parsed by Beacon.fromJson, which in turn parses that beacon's actions, so
     * nesting goes as deep as the JSON does. An absent proximity or beacon becomes null. A
     * JSONException becomes IllegalArgumentException, which Beacon.fromJson does not swallow,
     * because it catches only JSONException.
     */
    public static BrowserAction fromJson(JSONObject jsonObject, boolean isPublic) {
        try {
            final BrowserAction.Builder browserActionBuilder = new BrowserAction.Builder();

            browserActionBuilder
                    .setProximity(
                            JsonUtils.hasKey(jsonObject, "proximity") ?
                                    Proximity.valueOf(jsonObject.getString("proximity")) : null
                    )
                    .setPublic(isPublic)
                    .setBeacon(
                            JsonUtils.hasKey(jsonObject, "beacon") ?
                                    Beacon.fromJson(jsonObject.getJSONObject("beacon"), isPublic) : null
                    )
                    .setUrl(JsonUtils.getString(jsonObject, "url"))
                    .setId(
                            JsonUtils.getUUID(jsonObject, "id")
                    );

            return browserActionBuilder.build();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UUID getId() {
        return id;
    }

    @Override
    public Proximity getProximity() {
        return proximity;
    }

    /**
     * Always BROWSER. It feeds the hash but not equals, which stays consistent because the value
     * never varies.
     */
    public ActionType.Type getActionType() {
        return ActionType.Type.BROWSER;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof BrowserAction)) {
            return false;
        }

        // Compares only id, url and proximity. Any of them may be null, as fromJson leaves a
        // missing key.
        BrowserAction other = (BrowserAction) obj;
        return (other.id == null ? id == null : other.id.equals(id))
                && (other.url == null ? url == null : other.url.equals(url))
                && (other.proximity == null ? proximity == null : other.proximity.equals(proximity));
    }

    @Override
    public int hashCode() {
        return hashCodeValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle(getClass().getClassLoader());

        bundle.putSerializable("id", id);
        bundle.putSerializable("proximity", proximity);
        bundle.putString("url", url);
        bundle.putInt("databaseId", databaseId);
        bundle.putBoolean("is_public", isPublic);

        // Flag 2 leaves out the beacon; the beacon is written with flag 4 so it leaves out its actions
        boolean parcelBeacon = flags != 2 && beacon != null;
        bundle.putBoolean("parcelable_has_beacon", parcelBeacon);

        dest.writeBundle(bundle);

        if (parcelBeacon) {
            beacon.writeToParcel(dest, 4);
        }
    }

    public static class Builder {

        /**
         * Unlike in Beacon.Builder, databaseId defaults to 0 here.
         */
        private int databaseId;
        private Proximity proximity;
        private Beacon beacon;
        private String url;
        private UUID id;
        private boolean isPublic;

        public Builder setDatabaseId(int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder setProximity(Proximity proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setBeacon(Beacon beacon) {
            this.beacon = beacon;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setPublic(boolean isPublic) {
            this.isPublic = isPublic;
            return this;
        }

        public BrowserAction build() {
            return new BrowserAction(this);
        }
    }
}
