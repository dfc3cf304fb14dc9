package com.brirotro.sdk.model;

import java.io.Serializable;

/**
 * One accelerometer sample: the x, y and z axis values, and the sample's time offset within its
 * record when the device gives one.
 */
public class Motion implements Serializable {

    private int x;
    private int y;
    private int z;
    /**
     * Null when the device gave no time offset; the three-argument constructor leaves it null so
     * that "no offset" stays distinct from an offset of 0.
     */
    private Integer offset;

    public Motion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Motion(int x, int y, int z, int offset) {
        this(x, y, z);
        this.offset = offset;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }
}
