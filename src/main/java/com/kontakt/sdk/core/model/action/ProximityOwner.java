package com.kontakt.sdk.core.model.action;

import com.kontakt.sdk.core.Proximity;

/**
 * Something that is bound to a proximity of a T (a beacon).
 */
public interface ProximityOwner<T> {
    Proximity getProximity();
}
