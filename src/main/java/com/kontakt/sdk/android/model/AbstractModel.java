/*
 * Shared base for the parcelable models: holds the database id a subclass passes in and reports no
 * special parcel contents.
 */
package com.kontakt.sdk.android.model;

import android.os.Parcelable;

/**
 * Base class for parcelable models
 */
abstract class AbstractModel implements Parcelable {

    protected final int databaseId;

    protected AbstractModel(int databaseId) {
        this.databaseId = databaseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
