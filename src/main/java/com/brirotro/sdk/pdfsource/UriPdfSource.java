/*
 * Opens a PDF named by a Uri through the Context's ContentResolver and passes the descriptor with
 * the password to PdfiumCore.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;
import android.net.Uri;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

public class UriPdfSource implements PdfSource {

    private Uri uri;

    public UriPdfSource(Uri uri){
        this.uri  = uri;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        // Opened in "r" (read-only) mode. A FileNotFoundException from openFileDescriptor is an
        // IOException and reaches the caller.
        return core.newDocument(context.getContentResolver().openFileDescriptor(uri, "r"), password);
    }
}
