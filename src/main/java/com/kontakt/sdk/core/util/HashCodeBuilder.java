package com.kontakt.sdk.core.util;

import java.util.Arrays;

/**
 * Builds a hash code from a sequence of values, in the usual 17/37 way. A null value counts as 0
 * and byte arrays are hashed by content.
 */
public final class HashCodeBuilder {

    private static final int MULTIPLIER = 37;

    private int total = 17;

    private HashCodeBuilder() {
    }

    public static HashCodeBuilder init() {
        return new HashCodeBuilder();
    }

    /**
     * Same as {@link #init()}.
     */
    public static HashCodeBuilder create() {
        return init();
    }

    public HashCodeBuilder append(Object value) {
        return add(value == null ? 0 : value.hashCode());
    }

    public HashCodeBuilder append(int value) {
        return add(value);
    }

    public HashCodeBuilder append(boolean value) {
        return add(value ? 0 : 1);
    }

    public HashCodeBuilder append(byte[] value) {
        return add(Arrays.hashCode(value));
    }

    public int build() {
        return total;
    }

    private HashCodeBuilder add(int hash) {
        total = total * MULTIPLIER + hash;
        return this;
    }
}
