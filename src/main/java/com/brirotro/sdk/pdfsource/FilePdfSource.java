/*
 * Opens a PDF from a File by creating a read-only ParcelFileDescriptor and passing it with the
 * password to PdfiumCore.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class FilePdfSource implements PdfSource {

    private File file;

    public FilePdfSource(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        // A new descriptor is opened on every call. A missing file raises FileNotFoundException,
        // which is an IOException.
        return core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
