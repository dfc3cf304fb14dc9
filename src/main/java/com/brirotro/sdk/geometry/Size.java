/*
 * Holds a mutable width and height pair with plain getters and setters.
 */
package com.brirotro.sdk.geometry;

public class Size {

    private int width;

    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
