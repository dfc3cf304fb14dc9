package com.brirotro.sdk.tooltip;

/**
 * Tooltip side.
 */


public enum Side {
    /**
     * Only horizontal sides exist; valueOf accepts just RIGHT or LEFT.
     */
    RIGHT, LEFT;
}
