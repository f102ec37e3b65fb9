package com.kontakt.sdk.core.filter;

/**
 * A filter that a cloud query was made with. Models keep it with their data.
 */
public interface Filter {
}
