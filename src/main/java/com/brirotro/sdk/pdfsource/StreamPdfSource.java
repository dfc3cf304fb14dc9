/*
 * Builds a PDF from an InputStream by reading it fully into memory and passing the bytes with the
 * password to PdfiumCore.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;

import com.github.barteksc.pdfviewer.util.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.io.InputStream;

public class StreamPdfSource implements PdfSource{

    private InputStream stream;

    public StreamPdfSource(InputStream stream) {
        this.stream = stream;
    }
    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        // Util.toByteArray reads the stream to its end, so the stream is used up after one call;
        // it is not closed here.
        return core.newDocument(Util.toByteArray(stream), password);
    }
}
