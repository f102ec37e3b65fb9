/*
 * Function returning Boolean used as a beacon filter; true accepts.
 */
package com.kontakt.sdk.android.scan;

import com.kontakt.sdk.core.function.Function;

public interface BeaconPredicate<T> extends Function<T, Boolean> {
}
