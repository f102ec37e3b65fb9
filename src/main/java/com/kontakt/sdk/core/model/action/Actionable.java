package com.kontakt.sdk.core.model.action;

/**
 * An action that fires at a proximity of a T (a beacon).
 */
public interface Actionable<T> extends ProximityOwner<T> {
}
