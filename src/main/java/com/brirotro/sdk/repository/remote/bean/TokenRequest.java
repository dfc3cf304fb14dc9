package com.brirotro.sdk.repository.remote.bean;

/**
 * Body of the cloud token request: the app key and app id set on VitalClient.Builder.
 */
public class TokenRequest {
    public String key;
    public String id;

    /**
     * key is the app key and id the app id, in that order.
     */
    public TokenRequest(String key, String id) {
        this.key = key;
        this.id = id;
    }
}
