package com.google.firebase.storage;

/**
 * Stands for Firebase Storage's OnProgressListener.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
