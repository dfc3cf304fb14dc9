package com.ellelor.communication.cloud.upload;

/** Callbacks of a firmware download. */
public class DownloadCallbacks {

    /** Progress of a download in percent. */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
