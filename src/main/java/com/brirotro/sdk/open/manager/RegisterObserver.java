/*
 * Handles the server reply to SubjectManager.registerSubject on the Android main thread. A 401
 * reply requests a new token and lets RegisterRetryCallback run the registration again, and any
 * other non-200 reply fails with the server's own code. A 200 reply is reported, stores projectId
 * and subjectId as client extras, applies the firstbeatAlgo setting to DeviceSetup and completes
 * the callback with the reply's data. Parse failures and transport failures both use 4201.
 */
package com.brirotro.sdk.open.manager;

import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.report.EventReporter;
import io.reactivex.Observer;
import com.brirotro.sdk.utils.GSON;
import io.reactivex.disposables.Disposable;
import com.brirotro.sdk.upload.DataRtsUploader;

import org.jetbrains.annotations.NotNull;

class RegisterObserver implements Observer<JsonObject> {

    public final SubjectManager subjectManager;
    public final String projectId;
    public final String subjectId;
    public final Callback callback;

    public RegisterObserver(SubjectManager subjectManager, String projectId, String subjectId, Callback callback) {
        this.subjectManager = subjectManager;
        this.projectId = projectId;
        this.subjectId = subjectId;
        this.callback = callback;
    }

    /**
     * Unlike the bind and upload observers, this one does not signal onStart to the callback.
     */
    @Override
    public void onSubscribe(@NotNull Disposable d) {
    }

    @Override
    public void onNext(@NotNull JsonObject jsonObject) {
        try {
            int code = jsonObject.get("code").getAsInt();
            String message = jsonObject.get("message").getAsString();

            // token rejected: request a fresh one and retry
            if (code == 401) {
                DataRtsUploader.getInstance().requestToken(new RegisterRetryCallback(this), true);
                return;
            }
            if (code != 200) {
                // The error code here is whatever code the reply carried, not a fixed 42xx value.
                callback.onError(code, message);
                return;
            }
            JsonObject data = jsonObject.has("data") ? jsonObject.get("data").getAsJsonObject() : null;

            // Reported only for 200 replies; 401 and other codes have already returned.
            EventReporter.report(null, "registerSubject", GSON.toJson(jsonObject));

            VitalClient.getInstance().putExtra("projectId", projectId);
            VitalClient.getInstance().putExtra("subjectId", subjectId);
            // A reply without settings leaves the device setting unchanged. With settings, a
            // firstbeatAlgo of 1 turns setEteResultEnable on, and any other value or a missing key
            // turns it off, so 0 and 2 both give false.
            if (data != null && data.has("settings")) {
                JsonObject settings = data.get("settings").getAsJsonObject();
                if (settings.has("firstbeatAlgo")) {
                    int firstbeatAlgo = settings.get("firstbeatAlgo").getAsInt();
                    //firstbeatAlgo: {0:off,1:on}
                    boolean eteResultEnable = firstbeatAlgo == 1;
                    DeviceSetup.getInstance().setEteResultEnable(null, eteResultEnable);
                } else {
                    //firstbeatAlgo: default off
                    DeviceSetup.getInstance().setEteResultEnable(null, false);
                }
            }
            callback.onComplete(data != null ? GSON.toMap(data) : null);
        } catch (Exception e) {
            LogUtils.e("register error: " + e.getMessage());
            callback.onError(4201, "register response parse exception: " + e.getMessage());
        }
    }

    @Override
    public void onError(@NotNull Throwable e) {
        LogUtils.e("register error: " + e.getMessage());
        callback.onError(4201, "register onError: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }

}
