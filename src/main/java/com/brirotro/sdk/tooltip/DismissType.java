package com.brirotro.sdk.tooltip;

/**
 *
 * Dismiss type for tooltip.
 *
 */

public enum DismissType {
    /**
     * Lower-case names; valueOf and name() match only this exact spelling.
     */
    outside, anywhere, targetView, button;
}
