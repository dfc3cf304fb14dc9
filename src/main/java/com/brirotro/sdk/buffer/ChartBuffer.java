package com.brirotro.sdk.buffer;

/**
 * Base for buffers that turn chart data into one flat float array. Subclasses write through index
 * in feed, so the array size must cover everything a single feed call writes.
 */
public abstract class ChartBuffer<T> {

    /**
     * index in the buffer
     */
    public int index = 0;

    /**
     * float-buffer that holds all the data values
     */
    public final float[] values;

    /**
     * animation phase x-axis
     */
    public float phaseX = 1f;

    /**
     * animation phase y-axis
     */
    public float phaseY = 1f;

    /**
     * indices of the dataSet that are currently visible
     */
    public int minVisible = 0;
    public int maxVisible = 0;

    /**
     * Constructor with initialization parameters.
     *
     * @param size Buffer size.
     */
    public ChartBuffer(int size) {
        index = 0;
        this.values = new float[size];
    }

    public void setMinVisible(int minVisible) {
        // Negative indices are clamped to 0. No upper bound against the data is applied here.
        this.minVisible = Math.max(minVisible, 0);
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = Math.max(maxVisible, 0);
    }

    /**
     * Resets the buffer index to 0.
     */
    public void reset() {
        index = 0;
    }

    /**
     * Sets the phases used for animations.
     */
    public void setPhase(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /**
     * @return The size of the buffer.
     */
    public int size() {
        return values.length;
    }

    public abstract void feed(T data);

}
