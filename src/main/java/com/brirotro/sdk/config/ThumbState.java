/*
 * Plain holder for one thumb's indicator text, progress and min/max flags. toString prints
 * everything except progress.
 */
package com.brirotro.sdk.config;

public class ThumbState {
    public String indicatorText;
    public float progress;
    public boolean isMin;
    public boolean isMax;

    @Override
    public String toString() {
        return "indicatorText: " + indicatorText + " ," +
                "isMin: " + isMin + " ," +
                "isMax: " + isMax;
    }
}
