package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stands for Firebase Storage's UploadTask. The local upload is finished when the task is made, so
 * each listener is called as it is added: success and progress with the snapshot, or failure with
 * the error.
 */
public class UploadTask {

    private final TaskSnapshot snapshot;
    private final Exception exception;

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        this.snapshot = snapshot;
        this.exception = exception;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        if (exception == null) listener.onSuccess(snapshot);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        if (exception == null) listener.onProgress(snapshot);
        return this;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
