package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stands for Firebase Storage (firebase-storage is not served by any registry here). There is no
 * storage server: the bucket is the local folder "firebase-storage" in the app's files dir, and an
 * upload writes the file there under its reference path.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            File filesDir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            instance = new FirebaseStorage(new File(filesDir, "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
