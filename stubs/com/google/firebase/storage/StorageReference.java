package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands for Firebase Storage's StorageReference: a path in the local bucket folder (see FirebaseStorage).
 */
public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the file at uri (a file: uri) to this path before returning; the task is then complete. */
    public UploadTask putFile(Uri uri) {
        File target = new File(root, path);
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new java.io.IOException("cannot create " + parent);
            }
            long total = 0;
            try (InputStream in = new FileInputStream(new File(uri.getPath()));
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            }
            return new UploadTask(new UploadTask.TaskSnapshot(total), null);
        } catch (Exception e) {
            target.delete();
            return new UploadTask(null, e);
        }
    }
}
