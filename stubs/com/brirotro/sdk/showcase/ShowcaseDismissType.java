package com.brirotro.sdk.showcase;

/**
 * Stands for the showcase (GuideView) library's dismiss type: anywhere dismisses the guide on a touch
 * anywhere on it.
 */
public enum ShowcaseDismissType {
    anywhere
}
