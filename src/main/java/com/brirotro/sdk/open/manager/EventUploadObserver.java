/*
 * Handles the server reply to a batch user-event upload from SubjectManager.uploadUserEvents, on
 * the Android main thread. Each reply is reported as a subjectEvent before its code is checked. A
 * 200 reply completes the callback with the reply's data as a map, or with null when the reply has
 * no data. A 401 reply gets a new token, and EventUploadRetryCallback repeats the upload with the
 * same list. Transport errors, other codes and parse exceptions all fail with 4204.
 */
package com.brirotro.sdk.open.manager;

import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.report.EventReporter;
import io.reactivex.Observer;
import com.brirotro.sdk.utils.GSON;
import io.reactivex.disposables.Disposable;
import com.brirotro.sdk.upload.DataRtsUploader;

import java.util.List;

class EventUploadObserver implements Observer<JsonObject> {

    public final SubjectManager subjectManager;
    public final Callback callback;
    public final String projectId;
    public final List events;

    public EventUploadObserver(SubjectManager subjectManager, Callback callback, String projectId, List events) {
        this.subjectManager = subjectManager;
        this.callback = callback;
        this.projectId = projectId;
        this.events = events;
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("eventUpload error: " + e.getMessage());
        callback.onError(4204, "eventUpload error: " + e.getMessage());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Fires on each subscription, including the one a 401 retry makes, so the callback can see
        // onStart more than once.
        callback.onStart();
    }

    @Override
    public void onNext(JsonObject jsonObject) {
        try {
            int code = jsonObject.get("code").getAsInt();
            String message = jsonObject.get("message").getAsString();
            JsonObject data = jsonObject.has("data") ? jsonObject.get("data").getAsJsonObject() : null;

            EventReporter.report(null, "subjectEvent", GSON.toJson(jsonObject));

            if (code != 200) {
                // token rejected: request a fresh one and retry
                if (code == 401) {
                    DataRtsUploader.getInstance().requestToken(new EventUploadRetryCallback(this), true);
                    // Returns without touching the callback; the retry callback reports the final
                    // outcome.
                    return;
                } else {
                    callback.onError(4204, message);
                    LogUtils.e("eventUpload error: " + message);
                }
                return;
            }
            callback.onComplete(data != null ? GSON.toMap(data) : null);
        } catch (Exception e) {
            LogUtils.e("eventUpload error: " + e.getMessage());
            callback.onError(4204, "eventUpload exception: " + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }

}
