package com.brirotro.sdk.tooltip;

/**
 * Tooltip alignment.
 */

public enum Alignment {
    /**
     * Names are lower case, so valueOf lookups must use exactly this casing.
     */
    auto, center;
}
