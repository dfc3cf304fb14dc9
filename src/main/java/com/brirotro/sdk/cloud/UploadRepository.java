/*
 * Process-wide singleton that fronts one CloudClient. Subject registration and the four event
 * uploads go straight to the client and return its Observable unchanged. getToken can answer from
 * the token DataRtsUploader has cached instead of making a request. The client field starts on the
 * Formal environment and is shared by every caller. setEnvironment swaps it, so only calls made
 * after the swap reach the new client.
 */
package com.brirotro.sdk.cloud;

import com.google.gson.JsonObject;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;
import io.reactivex.ObservableEmitter;
import com.brirotro.sdk.upload2.CloudClient;
import com.brirotro.sdk.upload.DataRtsUploader;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UploadRepository {
    public CloudClient client = new CloudClient(VitalClient.Environment.Formal);

    public static class InstanceHolder {
        /**
         * The JVM builds this on first use of InstanceHolder, and class initialization makes that
         * happen once even under concurrent calls.
         */
        public static final UploadRepository INSTANCE = new UploadRepository();

        public static UploadRepository getInstance() {
            return INSTANCE;
        }
    }

    private UploadRepository() {
    }

    public static UploadRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    public Observable<JsonObject> fetchSubject(String authorization, String projectId, String subjectId) {
        return client.registerSubject(authorization, projectId, subjectId);
    }

    public Observable<JsonObject> getToken(TokenRequest data, boolean refresh) {
        if(refresh) {
            return client.requestToken(data);
        }
        // A cached token is reused unless refresh is set or the cache is empty. The value is read
        // now, so a token saved after this call is not seen by the returned Observable.
        String token = DataRtsUploader.getToken();
        if(token.isEmpty()) {
            return client.requestToken(data);
        }
        // Each subscriber receives one object holding the cached value under "token", followed by
        // completion.
        return Observable.create(new ObservableOnSubscribe<JsonObject>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<JsonObject> emitter) throws Exception {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token",token);
                emitter.onNext(jsonObject);
                emitter.onComplete();
            }
        });
    }

    public Observable<JsonObject> pushEvents(String authorization, String projectId, List<EventData> data) {
        return client.postDataEvents(authorization, projectId, data);
    }

    public void setEnvironment(VitalClient.Environment environment) {
        client = new CloudClient(environment);
    }

    public Observable<JsonObject> pushCloudEvents(String authorization, String projectId, List<CloudEvent> events) {
        return client.postSensorEvents(authorization, projectId, events);
    }

    public Observable<JsonObject> pushEventData(String authorization, String projectId, List<EventData> data) {
        return client.postSystemEvents(authorization, projectId, data);
    }

    public Observable<JsonObject> pushCloudEventsBatch(String authorization, String projectId, List<CloudEvent> events) {
        return client.postUserEvents(authorization, projectId, events);
    }
}
