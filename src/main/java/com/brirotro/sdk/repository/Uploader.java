/*
 * Facade that forwards upload-listener access to the DataUploader singleton and storage work to
 * the DatabaseManager singleton; it keeps no state of its own.
 */
package com.brirotro.sdk.repository;

import androidx.annotation.Keep;

import com.brirotro.sdk.upload.DataUploader;
import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;

@Keep
public class Uploader {

    public static final String key_urlGetToken = "key_urlGetToken";
    public static final String key_urlRegisterSubject = "key_urlRegisterSubject";
    public static final String key_urlBindSubject = "key_urlBindSubject";
    public static final String key_urlDataEvent = "key_urlDataEvent";

    public UploadListener getListener() {
        return DataUploader.getInstance().getListener();
    }

    /**
     * Counts every stored record through the data DAO, so DatabaseManager must be initialised
     * first or the DAO getter returns null.
     */
    public long getRemainCount() {
        return DatabaseManager.getInstance().getDataDAO().getCount();
    }

    /**
     * Nothing is saved unless the client builder allows database saving; otherwise the insert is
     * queued and runs after this call returns.
     */
    public void postDataSaveEvent(VitalData... data) {
        DatabaseManager.postDataSaveEvent(data);
    }

    public void setListener(UploadListener listener) {
        DataUploader.getInstance().setListener(listener);
    }

    public long getRemainCount(String deviceCode) {
        return DatabaseManager.getInstance().getDataDAO().getCount(deviceCode);
    }


}
