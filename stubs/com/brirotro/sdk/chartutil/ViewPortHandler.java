package com.brirotro.sdk.chartutil;

/**
 * Stands for MPAndroidChart's ViewPortHandler (MPAndroidChart is not served by any registry here), relocated under this package. The app only passes
 * it on to its renderer.
 */
public class ViewPortHandler {
}
