/*
 * Builds a Retrofit client over OkHttp for the cloud service and offers one method per cloud call.
 * The base URL comes from ServerConfig for the given environment. Every request passes through
 * GzipRequestInterceptor and uses the custom GsonConverterFactory and the RxJava2 adapter, so each
 * method returns an Observable that sends nothing until it is subscribed. Each URL builder first
 * looks for an override stored as an extra on the VitalClient builder and uses it as is; otherwise
 * it appends a path to the base URL.
 */
package com.brirotro.sdk.upload2;

import com.google.gson.JsonObject;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.http.GzipRequestInterceptor;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CloudClient {
    public String baseUrl;
    public Retrofit retrofit;
    public OkHttpClient httpClient;
    public CloudApi api;

    public CloudClient(VitalClient.Environment env) {
        // Retrofit rejects a base URL that does not end in a slash, and the URL builders below
        // append paths straight after it, so the value must end with one.
        baseUrl = ServerConfig.getBaseUrl(env);

        // The interceptor is added to the client, so it applies to every call made through api.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptor()) // 这里设置了请求的数据
                .build();
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(CloudApi.class);
    }


    public Observable<JsonObject> requestToken(final TokenRequest request) {
        String url = getTokenUrl();
        return api.getToken(url, request);
    }

    public Observable<JsonObject> registerSubject(String token, String projectId, String subjectId) {
        String url = getRegisterSubjectUrl(projectId, subjectId);
        return api.registerSubject(url, token);
    }

    public Observable<JsonObject> postSensorEvents(String token, String projectId, List<CloudEvent> eventList) {
        String url = getEventsUrl(projectId);
        // User and sensor events go to the same URL; only the type query value tells them apart,
        // here sensorEvent.
        return api.postSensorEvents(url, token, "sensorEvent", eventList);
    }

    public Observable<JsonObject> postUserEvents(String token, String projectId, List<CloudEvent> eventList) {
        String url = getEventsUrl(projectId);
        return api.postUserEvents(url, token, "userEvent", eventList);
    }

    public Observable<JsonObject> postDataEvents(String token, String projectId, List<EventData> eventList) {
        String url = getEventsUrl(projectId);
        // Data and system events share postEvents, which adds a gzip Content-Encoding header; only
        // the type query value differs, dataEvent or systemEvent.
        return api.postEvents(url, token, "dataEvent", eventList);
    }

    public Observable<JsonObject> postSystemEvents(String token, String projectId, List<EventData> eventList) {
        String url = getEventsUrl(projectId);
        return api.postEvents(url, token, "systemEvent", eventList);
    }

    public final String getTokenUrl() {
        // The extra is cast to String, so an override of another type throws ClassCastException
        // here.
        String urlWithoutProperties = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlGetToken");
        if (urlWithoutProperties != null) return urlWithoutProperties;

        return baseUrl + "auth";
    }

    public final String getEventsUrl(String projectId) {
        // The events override is read from key_urlBindSubject; when it is set, the projectId
        // argument is ignored.
        String urlWithoutProperties = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlBindSubject");
        if (urlWithoutProperties != null) return urlWithoutProperties;

        // For example, projectId p1 gives the base URL followed by tenants/p1/events.
        return baseUrl + "tenants/" + projectId + "/events";
    }

    public final String getRegisterSubjectUrl(String projectId, String subjectId) {
        String urlWithoutProperties = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlRegisterSubject");
        if (urlWithoutProperties != null) return urlWithoutProperties;

        // For example, projectId p1 and subjectId s9 give the base URL followed by
        // tenants/p1/subjects/s9.
        return baseUrl + "tenants/" + projectId + "/subjects/" + subjectId;
    }
}
