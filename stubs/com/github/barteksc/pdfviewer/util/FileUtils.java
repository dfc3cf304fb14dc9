package com.github.barteksc.pdfviewer.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands for android-pdf-viewer's FileUtils (com.github.barteksc:android-pdf-viewer is not served
 * by any registry here).
 */
public class FileUtils {

    private FileUtils() {
    }

    /** Copies the asset to a file of the same name in the cache dir and returns that file. */
    public static File fileFromAsset(Context context, String assetName) throws IOException {
        // The cached copy keeps the asset's name here, whereas the library adds a suffix to it.
        File outFile = new File(context.getCacheDir(), assetName);
        File parent = outFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return outFile;
    }
}
