package com.brirotro.sdk.link;

import com.brirotro.sdk.pdf.PdfLinkArea;

/**
 * Target of GestureDispatcher.onData, registered through setDataListener.
 */
public interface LinkAreaListener {
    /**
     * Receives the link area that GestureDispatcher.onData hands on.
     */
    void onLinkArea(PdfLinkArea area);
}
