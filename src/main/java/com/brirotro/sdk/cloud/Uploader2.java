/*
 * Upload lifecycle contract whose hooks all default to doing nothing, so implementers override
 * only what they need; refreshToken is the one default with behaviour.
 */
package com.brirotro.sdk.cloud;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.upload.DataRtsUploader;

import java.util.Map;

public interface Uploader2 {

    default void initUploader(Context context, UploaderStrategy uploadStrategy) {

    }

    default void start() {

    }

    default void onStop() {

    }

    default void cancelUpload() {

    }

    default void destroy() {

    }

    default void handleBackPress() {

    }


    /**
     * On success the "token" entry is saved through DataRtsUploader before the caller is told, so
     * later cached reads see it. Errors save nothing, a null callback is allowed, and force is
     * passed through.
     */
    default void refreshToken(Callback callback,boolean force) {
        DataRtsUploader.getInstance().requestToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String token = (String) data.get("token");
                DataRtsUploader.saveToken(token);
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null)
                    callback.onError(code, msg);
            }
        },force);
    }
}
