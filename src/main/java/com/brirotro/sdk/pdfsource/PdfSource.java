/*
 * Implementations open their own input and return a PdfDocument from the given PdfiumCore, passing
 * the password through; the Context is there for those that need it.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

public interface PdfSource {

    PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException;
}
