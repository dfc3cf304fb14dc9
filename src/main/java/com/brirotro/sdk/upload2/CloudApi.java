package com.brirotro.sdk.upload2;

import com.google.gson.JsonObject;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CloudApi {

    /**
     * The request body is serialized by the converter the client installs, which writes booleans
     * with the custom serializer.
     */
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    @POST
    Observable<JsonObject> getToken(@Url String url, @Body TokenRequest request);

    /**
     * 注册受试者
     *
     * @param token 令牌
     * @param url   URL
     */
    @POST
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    Observable<JsonObject> registerSubject(@Url String url, @Header("Authorization") String token);

    /**
     * 上传用户事件到云端
     *
     * @param url   URL
     * @param token 令牌
     */
    @POST
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    Observable<JsonObject> postUserEvents(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<CloudEvent> eventList);

    /**
     * 上传传感器事件到云端
     *
     * @param url   URL
     * @param type  类型
     * @param token 令牌
     */
    @POST
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    Observable<JsonObject> postSensorEvents(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<CloudEvent> eventList);

    /**
     * 上传事件数据到云端
     *
     * @param token     令牌
     * @param url       URL
     * @param type      类型
     * @param eventList 事件列表
     */
    @POST
    @Headers({"Content-Type: application/json; charset=UTF-8", "Content-Encoding: gzip"})
    Observable<JsonObject> postEvents(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<EventData> eventList);


}
