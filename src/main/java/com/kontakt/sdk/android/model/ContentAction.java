/*
 * Holds one immutable content action, built only through the nested Builder, either from a JSON
 * payload by fromJson or fromJsonWithFilter or from a Parcel by CREATOR. writeToParcel and CREATOR
 * share one layout: a Bundle of scalar fields, then the beacon's own parcel data, but only when
 * the Bundle's parcelable_has_beacon flag is true. Equality and the cached hash use just id,
 * content length, content and content type, so actions that differ only in proximity, beacon,
 * category or database id compare equal. Filter and active state are not parcelled, so a restored
 * action has a null filter and active false.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.filter.Filter;
import com.kontakt.sdk.core.model.action.ActionType;
import com.kontakt.sdk.core.model.action.Actionable;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JsonUtils;
import com.kontakt.sdk.core.ContentCategory;
import com.kontakt.sdk.core.Proximity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content attached to an action, created from json or restored from a parcel.
 */
public class ContentAction extends AbstractModel implements Actionable<Beacon> {

    /**
     * Rebuilds an action from the layout writeToParcel produces; the Bundle has to be read first
     * because the optional beacon bytes follow it in the parcel.
     */
    public static final Creator<ContentAction> CREATOR = new Creator<ContentAction>() {
        @Override
        public ContentAction createFromParcel(Parcel parcel) {
            return parseContentAction(parcel);
        }

        @Override
        public ContentAction[] newArray(int size) {
            return newContentArray(size);
        }

        private ContentAction parseContentAction(Parcel parcel) {
            final Builder builder = new Builder();
            final Bundle bundle = parcel.readBundle(getClass().getClassLoader());
            // The beacon is taken from the bytes after the Bundle, never from the Bundle's beacon
            // entry; when the flag is false the builder's beacon stays null.
            final boolean hasBeacon = bundle.getBoolean("parcelable_has_beacon");
            if (hasBeacon) {
                builder.setBeacon(Beacon.CREATOR.createFromParcel(parcel));
            }
            // Bundle getters return 0 for a missing int key and null for a missing string or
            // serializable key, so absent entries reach the builder as those defaults.
            return builder.setId((UUID) bundle.getSerializable("id"))
                    .setProximity((Proximity) bundle.getSerializable("proximity"))
                    .setContentLength(bundle.getInt("contentLength"))
                    .setContentType(bundle.getString("contentType"))
                    .setContent(bundle.getString("content"))
                    .setContentCategory((ContentCategory) bundle.getSerializable("contentCategory"))
                    .setDatabaseId(bundle.getInt("databaseId"))
                    .build();
        }

        private ContentAction[] newContentArray(int size) {
            return new ContentAction[size];
        }
    };

    /**
     * Filter given to fromJsonWithFilter; null for actions from fromJson and from parcels.
     */
    private final Filter filter;
    private final UUID id;
    private final Proximity proximity;
    private final Beacon beacon;
    private final int contentLength;
    private final String contentType;
    private final String content;
    private final ContentCategory contentCategory;
    /**
     * Copied from the isVenuePayload flag during JSON parsing; false for actions restored from a
     * parcel, because the Builder default is never overridden there.
     */
    private final boolean active;
    private final int hash;

    private ContentAction(Builder builder) {
        super(builder.databaseId);
        this.id = builder.id;
        this.proximity = builder.proximity;
        this.beacon = builder.beacon;
        this.contentLength = builder.contentLength;
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.contentCategory = builder.contentCategory;
        this.filter = builder.filter;
        this.active = builder.active;
        // The hash is computed once, because every field it covers is final. It covers only
        // the fields that equals compares.
        this.hash = HashCodeBuilder.create().append(id).append(contentLength).append(content).append(contentType)
                .build();
    }

    /**
     * Creates {@link ContentAction} instance deserialized from json.
     *
     * @param payload Json description of content action configuration
     * @param isVenuePayload Flag stored as the action's active state and passed on to
     *                       the beacon deserialization.
     * @return instance of content action
     */
    public static ContentAction fromJson(JSONObject payload, boolean isVenuePayload) {
        return fromJsonWithFilter(payload, isVenuePayload, null);
    }

    /**
     * Maps the payload onto the Builder: contentLength passes 0 as its default, a missing
     * contentCategory key gives UNKNOWN, and the beacon is parsed only when its key exists, with
     * the same isVenuePayload flag. A missing proximity key raises JSONException, while a
     * proximity or category name matching no constant fails in valueOf with
     * IllegalArgumentException directly.
     */
    public static ContentAction fromJsonWithFilter(JSONObject payload, boolean isVenuePayload, Filter filter) {
        try {
            return new Builder()
                    .setId(JsonUtils.getUuid(payload, "id"))
                    .setBeacon(JsonUtils.hasKey(payload, "beacon") ? Beacon.fromJson(payload
                            .getJSONObject("beacon"), isVenuePayload) : null)
                    .setProximity(Proximity.valueOf(payload.getString("proximity")))
                    .setContentLength(JsonUtils.getInt(payload, "contentLength", 0))
                    .setContentType(JsonUtils.getString(payload, "contentType"))
                    .setContent(JsonUtils.getString(payload, "content"))
                    .setActive(isVenuePayload)
                    .setFilter(filter)
                    .setContentCategory(JsonUtils.hasKey(payload, "contentCategory")
                            ? ContentCategory.valueOf(payload.getString("contentCategory"))
                            : ContentCategory.UNKNOWN)
                    .build();
        } catch (JSONException e) {
            // Callers see only the unchecked IllegalArgumentException, with the JSONException kept
            // as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns unique id of content action
     *
     * @return action unique id
     */
    public UUID getId() {
        return id;
    }

    /**
     * Returns proximity of content action
     *
     * @return proximity of content action
     */
    @Override
    public Proximity getProximity() {
        return proximity;
    }

    /**
     * Returns always ActionType.Type.CONTENT
     *
     * @return action type
     */
    public ActionType.Type getType() {
        return ActionType.Type.CONTENT;
    }

    /**
     * Returns content length
     *
     * @return content size
     */
    public int getContentLength() {
        return contentLength;
    }

    /**
     * Returns content type
     *
     * @return content type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Compares exactly the four fields the hash covers, so equal actions always share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        boolean areEqual = o == this;
        if (!areEqual) {
            if (o != null && o instanceof ContentAction) {
                ContentAction another = (ContentAction) o;
                areEqual = another.id.equals(id) && another.contentLength == contentLength
                        && another.content.equals(content) && another.contentType.equals(contentType);
            }
        }
        return areEqual;
    }

    /**
     * Returns configured content
     *
     * @return action content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns configured content category
     *
     * @return action content category
     */
    public ContentCategory getContentCategory() {
        return contentCategory;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Writes the Bundle first and the optional beacon after it, the order CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putSerializable("id", id);
        bundle.putSerializable("proximity", proximity);
        bundle.putParcelable("beacon", beacon);
        bundle.putInt("contentLength", contentLength);
        bundle.putString("contentType", contentType);
        bundle.putString("content", content);
        bundle.putSerializable("contentCategory", contentCategory);
        bundle.putInt("databaseId", databaseId);

        // Example: flags 0 with a beacon gives true, so the beacon is written both inside the
        // Bundle and after it; flags equal to PARCELABLE_ELIDE_DUPLICATES or a null beacon gives
        // false, and because CREATOR ignores the Bundle entry, the restored action then has a null
        // beacon.
        boolean mustAttachBeacon = flags != Parcelable.PARCELABLE_ELIDE_DUPLICATES && beacon != null;
        // The flag goes into the Bundle so the reader knows, before touching the following bytes,
        // whether a beacon follows.
        bundle.putBoolean("parcelable_has_beacon", mustAttachBeacon);
        dest.writeBundle(bundle);

        if (mustAttachBeacon) {
            // Passes the fixed value 4 as flags instead of the flags this call received.
            beacon.writeToParcel(dest, 4);
        }
    }

    /**
     * Mutable, unvalidated holder for constructor arguments; each setter returns the same builder
     * for chaining, and build copies the current values into a new action, so one builder can
     * produce several actions.
     */
    public static class Builder {
        private UUID id;
        private Proximity proximity;
        private Beacon beacon;
        private int contentLength;
        private String contentType;
        private String content;
        private ContentCategory contentCategory;
        private Filter filter;
        private boolean active;
        private int databaseId;

        public Builder setId(UUID id) {
            this.id = id;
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

        public Builder setContentLength(int contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Builder setContentCategory(ContentCategory contentCategory) {
            this.contentCategory = contentCategory;
            return this;
        }

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * The database id is passed on to the AbstractModel constructor rather than kept in a
         * field of ContentAction.
         */
        public Builder setDatabaseId(int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public ContentAction build() {
            return new ContentAction(this);
        }
    }
}
