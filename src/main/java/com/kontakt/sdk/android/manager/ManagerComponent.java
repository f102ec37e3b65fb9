/*
 * Marker interface with no methods; Configuration and ActionDispatcher implement it.
 */
package com.kontakt.sdk.android.manager;

public interface ManagerComponent {}
