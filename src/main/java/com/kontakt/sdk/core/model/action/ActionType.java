package com.kontakt.sdk.core.model.action;

/**
 * An action that is attached to a T (a beacon).
 */
public interface ActionType<T> {

    enum Type {
        BROWSER,
        CONTENT
    }
}
