package com.brirotro.sdk.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Appends text to the file at path, creating the file and its folders when missing. A write
     * that fails is dropped.
     */
    public static void writeFile(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. A failure shows up as the FileWriter's
            // IOException, which is dropped.
            parent.mkdirs();
        }
        // Append mode keeps the existing content.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException ignored) {
            // The caller has no use for a failed log write.
        }
    }

    /**
     * Copies the stream into the file at path (replacing it), creating its folders, and closes
     * the stream.
     */
    public static void copy(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Declaring in as a resource closes it even when the copy fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
