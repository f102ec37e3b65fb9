package com.kontakt.sdk.core.function;

/**
 * A function from T to R.
 */
public interface Function<T, R> {
    R apply(T input);
}
