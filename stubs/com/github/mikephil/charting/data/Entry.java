package com.github.mikephil.charting.data;

/**
 * Stands for MPAndroidChart's Entry (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): one chart value y at position x.
 */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
