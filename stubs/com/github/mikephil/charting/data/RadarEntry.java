package com.github.mikephil.charting.data;

/**
 * Stands for MPAndroidChart's RadarEntry (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): one value of a radar data set.
 */
public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }

    public RadarEntry copy() {
        return new RadarEntry(getY());
    }
}
