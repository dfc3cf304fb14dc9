package com.github.barteksc.pdfviewer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands for android-pdf-viewer's Util (com.github.barteksc:android-pdf-viewer is not served by
 * any registry here).
 */
public class Util {

    private Util() {
    }

    /** Reads the stream to its end; the stream is left open. */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            os.write(buffer, 0, n);
        }
        return os.toByteArray();
    }
}
