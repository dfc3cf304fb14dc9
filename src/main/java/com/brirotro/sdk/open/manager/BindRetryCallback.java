/*
 * Finishes the 401 retry for a sensor-event upload: with the new token it reruns
 * SubjectManager.uploadSensorEvents using the observer's project, events and callback, and it
 * passes token failures straight to that callback.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;

import java.util.Map;

class BindRetryCallback implements Callback {

    public final BindObserver observer;

    public BindRetryCallback(BindObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onComplete(Map<String, Object> params) {
        String token = (String) params.get("token");

        observer.subjectManager.uploadSensorEvents(token, observer.projectId, observer.events, observer.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        observer.callback.onError(errorCode, errorMsg);
    }
}
