/*
 * Supplies a PDF already held in memory by passing the stored bytes and the password straight to
 * PdfiumCore.newDocument.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

public class BytesPdfSource implements PdfSource {

    /**
     * Kept as the array given to the constructor; no null check is made before newDocument.
     */
    private byte[] bytes;

    public BytesPdfSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        return core.newDocument(bytes, password);
    }
}
