package com.brirotro.sdk.showcase;

/**
 * Stands for the showcase (GuideView) library's gravity of the message box: center puts it in the
 * middle of the screen's width, above or below the target.
 */
public enum ShowcaseGravity {
    center
}
