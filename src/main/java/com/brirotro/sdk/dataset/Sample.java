package com.brirotro.sdk.dataset;

/**
 * One value of a sample series.
 */
public class Sample {
    /**
     * Final, so a sample never changes after it is built.
     */
    private final float value;

    public Sample(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
