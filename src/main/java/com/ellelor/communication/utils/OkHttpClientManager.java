package com.ellelor.communication.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One shared OkHttp client for the library's uploads. */
public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Holder idiom: the instance is made on the first getInstance() call, and class initialization
     * makes that happen only once.
     */
    private static class InstanceHolder {
        private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
    }

    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpClientManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Receives the body of a successful (2xx) answer. */
    public interface HttpCallback {
        void onSuccess(String result);
    }

    /** Posts json to url on the calling thread; a failed request is only logged. */
    public void postJson(String url, String json, HttpCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        // execute() blocks, so Android refuses it on the main thread. Try-with-resources closes
        // the response on every path.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // string() consumes the body, so it is read only once, here. The callback runs on
                // the calling thread.
                callback.onSuccess(response.body().string());
            } else {
                Log.w(TAG, "postJson " + url + " answered " + response.code());
            }
        } catch (IOException e) {
            Log.w(TAG, "postJson " + url + " failed: " + e);
        }
    }
}
