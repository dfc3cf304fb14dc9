/*
 * Pairs a PDFium document link with where it sits on the page, as start and end coordinates plus a
 * bounds rectangle. All values are set once by the constructor and read through getters.
 */
package com.brirotro.sdk.pdf;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

public class PdfLinkArea {
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private RectF bounds;
    private PdfDocument.Link link;

    /**
     * Stores the arguments exactly as given, and nothing relates the four coordinates to the
     * bounds rectangle.
     */
    public PdfLinkArea(float startX, float startY, float endX, float endY, RectF bounds, PdfDocument.Link link) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.bounds = bounds;
        this.link = link;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public PdfDocument.Link getLink() {
        return link;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }
}
