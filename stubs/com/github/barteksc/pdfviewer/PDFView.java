/*
 * Draws only the current page as one bitmap, with no swiping, scrolling or zooming, unlike the
 * library's view, which lays out every page for scrolling and zoom.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Stands for android-pdf-viewer's PDFView (com.github.barteksc:android-pdf-viewer is not served by
 * any registry here): shows one page of a PDF file at a time, fitted to the view's width, rendered
 * with android.graphics.pdf.PdfRenderer.
 */
public class PDFView extends View {

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private Bitmap pageBitmap;
    private int currentPage;
    private final Rect dst = new Rect();

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the file and shows its first page. */
    public void load(File file) throws IOException {
        recycle();
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(descriptor);
        currentPage = 0;
        renderPage();
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page (0-based); pages outside the document are ignored. */
    public void jumpTo(int page) {
        if (page < 0 || page >= getPageCount()) return;
        currentPage = page;
        renderPage();
    }

    /** The rendered current page, or null before a document is loaded. */
    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    public void recycle() {
        pageBitmap = null;
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) return;
        dst.set(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
        canvas.drawBitmap(pageBitmap, null, dst, null);
    }

    private void renderPage() {
        if (renderer == null || getPageCount() == 0) return;
        try (PdfRenderer.Page page = renderer.openPage(currentPage)) {
            // Before layout the width is 0, so the page renders at its own width in points;
            // onSizeChanged then renders it again at the view's width.
            int width = getWidth() > 0 ? getWidth() : page.getWidth();
            int height = Math.max(1, Math.round((float) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageBitmap = bitmap;
        }
        invalidate();
    }
}
