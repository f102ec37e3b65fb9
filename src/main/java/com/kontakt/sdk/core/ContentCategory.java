package com.kontakt.sdk.core;

/**
 * Kind of content a content action carries. UNKNOWN stands for an action without a category.
 */
public enum ContentCategory {
    AUDIO,
    VIDEO,
    IMAGE,
    TEXT,
    UNKNOWN
}
