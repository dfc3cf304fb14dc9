package com.brirotro.sdk.upload2;

import com.brirotro.sdk.VitalClient;

/**
 * Base URL of the SDK's cloud (token, subjects, events). The CUSTOM environment takes the
 * builder's baseUrl extra; otherwise, and when that is unset, the system property vigo.sdk.baseUrl
 * names it, by default the stand-in cloud on this machine (stubs/servers, CloudServer). It must end with '/'.
 */
public class ServerConfig {

    public static final String PROPERTY_BASE_URL = "vigo.sdk.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8081/";

    public static String getBaseUrl(VitalClient.Environment env) {
        // The builder check covers CUSTOM being chosen before any builder is set.
        if (env == VitalClient.Environment.CUSTOM && VitalClient.getInstance().getBuilder() != null) {
            String custom = VitalClient.getInstance().getBuilder().getExtra(VitalClient.Builder.Key.baseUrl);
            // A CUSTOM environment with no baseUrl extra falls through to the system property.
            if (custom != null) {
                return custom;
            }
        }
        // Every other environment ignores the builder, and a set property wins over the default.
        return System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
    }
}
