/*
 * Opens a PDF stored as an app asset. FileUtils.fileFromAsset turns the asset into a File, which
 * is opened read-only and handed with the password to PdfiumCore.
 */
package com.brirotro.sdk.pdfsource;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.github.barteksc.pdfviewer.util.FileUtils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class AssetPdfSource implements PdfSource{

    private final String assetName;
    public AssetPdfSource(String assetName) {
        this.assetName = assetName;
    }


    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        // The asset is resolved again on every createDocument call.
        File file = FileUtils.fileFromAsset(context, assetName);
        // A FileNotFoundException from ParcelFileDescriptor.open is an IOException and reaches the
        // caller through the throws clause.
        return core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
