/*
 * Reacts to the token requested after a 401 user-event reply: on success it reruns
 * SubjectManager.uploadUserEvents with the new token and the observer's project, list and
 * callback, and on failure it forwards the error code and message unchanged.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;

import java.util.Map;

class EventUploadRetryCallback implements Callback {

    public final EventUploadObserver observer;

    public EventUploadRetryCallback(EventUploadObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onComplete(Map<String, Object> params) {
        String token = (String) params.get("token");

        observer.subjectManager.uploadUserEvents(token, observer.projectId, observer.events, observer.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        observer.callback.onError(errorCode, errorMsg);
    }
}
