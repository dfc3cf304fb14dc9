/*
 * Lists three tooltip styles: one plain and two onboarding variants.
 */
package com.brirotro.sdk.tooltip;

/**
 * Tooltip type.
 */

public enum TooltipType {
    TOOLTIP, ON_BOARDING, ON_BOARDING_ARROW;
}
