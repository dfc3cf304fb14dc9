/*
 * Holds one region of a PDF page: its page index, bitmap, bounds, a rendered flag and a revision
 * number. The constructor sets all of them, and afterwards only the revision can change.
 */
package com.brirotro.sdk.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Simple class to describe one tile of a page. Two tiles are equal when they
 * share the page index and the bounds.
 */
public class PageTile {
    private int pageIndex;
    private Bitmap bitmap;
    private RectF bounds;
    private boolean rendered;
    private int revision;

    public PageTile(int pageIndex, Bitmap bitmap, RectF bounds, boolean rendered, int revision) {
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.rendered = rendered;
        this.revision = revision;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument, or any object that is not a PageTile, fails the instanceof test and
        // returns false before the cast.
        if (!(o instanceof PageTile)) {
            return false;
        }

        PageTile other = (PageTile) o;
        // Bounds are compared edge by edge with float ==, not by RectF identity, so two separate
        // RectF objects with the same coordinates match. Bitmap, rendered flag and revision are
        // ignored, so tile 3 at (0,0,256,256) with revision 1 equals the same tile with revision
        // 2.
        return other.getPageIndex() == this.pageIndex
                && other.getBounds().left == this.bounds.left
                && other.getBounds().right == this.bounds.right
                && other.getBounds().top == this.bounds.top
                && other.getBounds().bottom == this.bounds.bottom;
    }

    public int getRevision() {
        return revision;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isRendered() {
        return rendered;
    }

    /**
     * Changing the revision leaves equality untouched.
     */
    public void setRevision(int revision) {
        this.revision = revision;
    }
}
