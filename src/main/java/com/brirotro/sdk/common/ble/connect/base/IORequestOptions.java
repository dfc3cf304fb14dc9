/*
 * Holds per-request settings built through Builder: a timeout and a flag that the request classes
 * check before each BluetoothLog call. Builder starts from DEFAULT_TIME_OUT with logging off, its
 * setters chain, and build copies the current values into final fields.
 */
package com.brirotro.sdk.common.ble.connect.base;

import java.io.Serializable;

public class IORequestOptions implements Serializable {
    public final long timeout;
    public final boolean loggable;

    private IORequestOptions(Builder builder) {
        this.timeout = builder.timeout;
        this.loggable = builder.loggable;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public static class Builder {

        /**
         * 30 * 1000L = 30000; the L keeps the product a long. Whatever consumes timeout decides
         * its unit.
         */
        public static final long DEFAULT_TIME_OUT = 30 * 1000L;

        private long timeout;
        private boolean loggable;

        public Builder() {
            timeout = DEFAULT_TIME_OUT;
            loggable = false;
        }

        public IORequestOptions build() {
            return new IORequestOptions(this);
        }


        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }
        
    }
}
