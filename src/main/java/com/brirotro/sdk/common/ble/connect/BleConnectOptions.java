/*
 * Holds the tuning values for one BLE connection attempt: retry counts and timeouts for connecting
 * and for service discovery, whether to reconnect, an RSSI threshold, and a free-form extras map.
 * Instances come only from Builder, which starts from the DEFAULT_ constants. build copies the
 * scalar fields but hands over the builder's own extras map, so the options and the builder keep
 * sharing it.
 */
package com.brirotro.sdk.common.ble.connect;

import com.brirotro.sdk.utils.GSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BleConnectOptions implements Serializable {

    // 连接重试次数
    private int connectRetry;
    // 服务发现重试次数
    private int serviceDiscoverRetry;
    // 超时
    private long connectTimeout;
    private long serviceDiscoverTimeout;

    // 是否回连
    private boolean autoConnect;
    private int rssiThreshold;


    /**
     * This is the map of the Builder that built this object, not a copy; it is never null because
     * the builder always creates one.
     */
    private Map<String, Object> extras;
    public static final int CONNECT_RETRY_INFINITY = -1;
    public static final int DEFAULT_CONNECT_RETRY = 6;
    /**
     * 30 * 1000 gives 30000, the same value as the service discovery default below.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_SERVICE_DISCOVER_RETRY = 3;
    public static final long DEFAULT_SERVICE_DISCOVER_TIMEOUT = 30 * 1000;

    public int getConnectRetry() {
        return connectRetry;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Both branches of the ternary yield extras.get(key), so an absent key and a key stored with
     * null both give null. The cast is unchecked, so a wrong T only surfaces as a
     * ClassCastException where the caller assigns the result.
     */
    public <T> T getExtra(String key) {
        return (T) (extras.get(key) == null ? null : extras.get(key));
    }

    /**
     * Returns the live map, so changes made through it are seen by getExtra and by the Builder.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getRSSIThreshold() {
        return rssiThreshold;
    }

    public int getServiceDiscoverRetry() {
        return serviceDiscoverRetry;
    }

    public long getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    private BleConnectOptions(BleConnectOptions.Builder builder) {
        this.connectRetry = builder.connectRetry;
        this.serviceDiscoverRetry = builder.serviceDiscoverRetry;
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
        this.autoConnect = builder.autoConnect;
        this.rssiThreshold = builder.rssiThreshold;
        // Assigns the builder's map itself, so addParam on the builder after build, or a second
        // build from the same builder, writes into this same map.
        this.extras = builder.extras;
    }


    public static class Builder {

        private int connectRetry = DEFAULT_CONNECT_RETRY;
        private int serviceDiscoverRetry = DEFAULT_SERVICE_DISCOVER_RETRY;
        private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private long serviceDiscoverTimeout = DEFAULT_SERVICE_DISCOVER_TIMEOUT;
        private boolean autoConnect = true;
        private int rssiThreshold = -95;
        private Map<String, Object> extras = new HashMap<>();


        public BleConnectOptions.Builder addParam(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }

        public BleConnectOptions.Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public BleConnectOptions.Builder setConnectRetry(int retry) {
            this.connectRetry = retry;
            return this;
        }

        public BleConnectOptions.Builder setConnectTimeout(long timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public BleConnectOptions.Builder setRSSIThreshold(int rssiThreshold) {
            this.rssiThreshold = rssiThreshold;
            return this;
        }

        public BleConnectOptions.Builder setServiceDiscoverRetry(int retry) {
            this.serviceDiscoverRetry = retry;
            return this;
        }

        public BleConnectOptions.Builder setServiceDiscoverTimeout(long timeout) {
            this.serviceDiscoverTimeout = timeout;
            return this;
        }

    }

    /**
     * Inner non-static class used only as a holder for key name constants.
     */
    public class Keys {

        public static final String options = "options";

    }


}
