/*
 * Immutable scan settings produced by Builder: a timeout in milliseconds, a logging flag and
 * optional filters that ScanTask converts to scanner filters. toString renders the object as JSON
 * through GSON.
 */
package com.brirotro.sdk.common.ble.scan;

import com.brirotro.sdk.utils.GSON;

public class ScanOptions implements java.io.Serializable {

    private long scanTimeout;
    private boolean enableLog;

    private Filter[] scanFilters;

    public Filter[] getScanFilter() {
        return this.scanFilters;
    }

    public long getScanTimeout() {
        return this.scanTimeout;
    }

    public boolean getEnableLog() {
        return enableLog;
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    private ScanOptions(Builder builder) {
        this.scanTimeout = builder.scanTimeout;
        this.enableLog = builder.enableLog;
        this.scanFilters = builder.scanFilters;
    }

    /**
     * ScanTask.toScanFilter parses the UUID fields as text. A malformed one makes the scan fail to
     * start with error 3001. Empty or null UUID strings leave that criterion unset.
     */
    public static class Filter implements java.io.Serializable {
        public String deviceName;
        public String deviceAddress;
        public String serviceUuid;
        public String serviceUuidMask;
        public String serviceDataUuid;
        public byte[] serviceData;
        public byte[] serviceDataMask;
        /**
         * Defaults to -1 and is passed unchanged to setManufacturerData together with the two byte
         * arrays.
         */
        public int manufacturerId = -1;
        public byte[] manufacturerData;
        public byte[] manufacturerDataMask;
    }

    public static class Builder {
        private static final long DEFAULT_TIME_OUT = 15000L;
        private boolean enableLog = true;
        private long scanTimeout = DEFAULT_TIME_OUT;
        private Filter[] scanFilters;


        public ScanOptions build() {
            return new ScanOptions(this);
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder setScanFilter(Filter... scanFilters) {
            this.scanFilters = scanFilters;
            return this;
        }

        public Builder setTimeout(long timeout) {
            // Caps the value so that the current time plus the timeout fits in a long, then takes
            // the absolute value. For example, setTimeout(-5000) stores 5000, and
            // setTimeout(Long.MAX_VALUE) stores Long.MAX_VALUE minus the current time minus one.
            this.scanTimeout = Math.abs(Math.min(Long.MAX_VALUE - System.currentTimeMillis() - 1, timeout));
            return this;
        }
    }
}
