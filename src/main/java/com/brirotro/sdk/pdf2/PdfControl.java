/*
 * Contract for a controller that lays out, shows, hides, reloads, pages and scrolls a PDFView, and
 * reports whether it is ready.
 */
package com.brirotro.sdk.pdf2;

import com.github.barteksc.pdfviewer.PDFView;

public interface PdfControl {

	void resetLayout();

	void setupLayout(PDFView pdfView);

	void show();

	void hide();

	void reloadDocument();

	void setPageNum(int pageNum);

	void setScroll(float positionOffset);

	boolean isReady();
}
