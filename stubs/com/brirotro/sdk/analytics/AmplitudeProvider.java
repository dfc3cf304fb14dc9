package com.brirotro.sdk.analytics;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Amplitude analytics client (com.amplitude.api.Amplitude / AmplitudeClient). The
 * served com.amplitude:android-sdk needs com.amplitude:analytics-connector at run time, which no
 * registry here serves. This stand-in sends and stores nothing.
 */
public class AmplitudeProvider {

    private static final AmplitudeProvider INSTANCE = new AmplitudeProvider();

    /**
     * New each process, unlike Amplitude's device id, which persists across launches.
     */
    private final String deviceId = UUID.randomUUID().toString();

    public static AmplitudeProvider getInstance() {
        return INSTANCE;
    }

    public AmplitudeProvider initialize(Context context, String apiKey, String userId) {
        return this;
    }

    public AmplitudeProvider enableForegroundTracking(Application application) {
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
    }

    public void setUserProperties(JSONObject userProperties) {
    }

    public AmplitudeProvider setUserId(String userId) {
        return this;
    }
}
