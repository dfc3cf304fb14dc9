/*
 * Finishes the 401 retry for registration: with the new token it calls
 * SubjectManager.registerWithToken using the observer's manager, project, subject and callback, so
 * a new RegisterObserver handles the reply; token errors go straight to the callback.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;

import java.util.Map;

class RegisterRetryCallback implements Callback {

    public final RegisterObserver observer;

    public RegisterRetryCallback(RegisterObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onComplete(Map<String, Object> params) {
        String token = (String) params.get("token");

        SubjectManager.registerWithToken(observer.subjectManager, token, observer.projectId, observer.subjectId, observer.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        observer.callback.onError(errorCode, errorMsg);
    }
}
