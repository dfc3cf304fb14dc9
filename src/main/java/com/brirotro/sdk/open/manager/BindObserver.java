/*
 * Handles the server reply to a sensor-event upload from SubjectManager.uploadSensorEvents, on the
 * Android main thread. A 200 reply stores each uploaded event under its sensor id and completes
 * the caller's callback with the reply's data. A 401 reply requests a new token and hands this
 * observer to BindRetryCallback, which repeats the upload with the same events and callback. Other
 * codes and unparsable replies fail with 4201, and transport errors fail with 4202.
 */
package com.brirotro.sdk.open.manager;

import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.report.EventReporter;
import io.reactivex.Observer;
import com.brirotro.sdk.utils.GSON;
import io.reactivex.disposables.Disposable;
import com.brirotro.sdk.upload.DataRtsUploader;
import com.brirotro.sdk.cloudevent.CloudEventStore;

import java.util.List;

class BindObserver implements Observer<JsonObject> {

    public final SubjectManager subjectManager;
    public final Callback callback;
    /**
     * Raw list of CloudEvent elements that the upload sent, already sorted by uploadSensorEvents;
     * a retry reuses it unchanged.
     */
    public final List events;
    public final String projectId;

    public BindObserver(SubjectManager subjectManager, Callback callback, List events, String projectId) {
        this.subjectManager = subjectManager;
        this.callback = callback;
        this.events = events;
        this.projectId = projectId;
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("bind error: " + e.getMessage());
        callback.onError(4202, "bind error: " + e.getMessage());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Runs once per subscription, and a 401 retry subscribes a new observer, so the same
        // callback can get onStart more than once.
        callback.onStart();
    }

    @Override
    public void onNext(JsonObject jsonObject) {
        try {
            // A reply without "code" or "message" throws here, and the catch below reports it as
            // 4201.
            int code = jsonObject.get("code").getAsInt();
            String message = jsonObject.get("message").getAsString();
            JsonObject data = jsonObject.has("data") ? jsonObject.get("data").getAsJsonObject() : null;

            // Reported before the code is checked, so 401 and failed replies are recorded too.
            EventReporter.report(null, "bindSubject", GSON.toJson(jsonObject));

            if (code == 200) {
                List<com.brirotro.sdk.model.cloud.CloudEvent> events = (List<CloudEvent>) this.events;
                for (com.brirotro.sdk.model.cloud.CloudEvent event : events) {
                    CloudEventStore.save(event.getSensorId(), event);
                }
                callback.onComplete(data != null ? GSON.toMap(data) : null);
            } else if (code == 401) {
                // token rejected: request a fresh one and retry
                DataRtsUploader.getInstance().requestToken(new BindRetryCallback(this), true);
            } else {
                callback.onError(4201, message);
                LogUtils.e("bind error: " + message);
            }
        } catch (Exception e) {
            LogUtils.e("bind error       : " + e.getMessage());
            callback.onError(4201, "register response parse exception: " + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }

}
