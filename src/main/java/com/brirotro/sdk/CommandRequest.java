/*
 * Describes one command to run against a device: its type, parameters, timeout, retry count and
 * whether its execution is logged. Instances are made through the nested Builder, whose defaults
 * are type 1000, timeout 30000, three retries and logging on. build copies the builder's fields
 * into final fields, except device, which can still be set afterwards. The params map is the
 * builder's own map rather than a copy, so entries added through the builder after build also
 * appear in the request.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 命令请求
 */
public class CommandRequest implements Serializable {
    /**
     * 30 * 1000 = 30000, used only as the Builder's default timeout.
     */
    private static int DEFAULT_MIN_TIME_OUT = 30 * 1000;
    //命令类型
    public final int type;
    //设备
    public Device device;
    //参数
    public final Map<String, Object> params;
    //超时时间
    public final long timeout;
    //重试次数
    public final int retryCount;
    //是否需要记录命令执行日志
    public final boolean loggable;

    /**
     * Takes every value from the builder as is, with no checks; a null set on the public params
     * field stays null here.
     */
    public CommandRequest(Builder builder) {
        this.type = builder.type;
        this.device = builder.device;
        this.params = builder.params;
        this.timeout = builder.timeout;
        this.retryCount = builder.retryCount;
        this.loggable = builder.loggable;
    }

    public Device getDevice() {
        return device;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps the numeric type to its name through CommandAllType; toString shows this name instead
     * of the number.
     */
    public String getTypeName() {
        return CommandAllType.getTypeName(type);
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // The device is left out of this text.
        return "CommandRequest{" +
                "type=" + getTypeName() +
                ", params=" + params +
                ", timeout=" + timeout +
                ", loggable=" + loggable +
                ", retryCount=" + retryCount +
                '}';
    }

    public static final class Builder {
        public int type = 1000;
        public Device device;
        public Map<String, Object> params = new HashMap<>();
        public long timeout = DEFAULT_MIN_TIME_OUT;
        public boolean loggable = true;
        public int retryCount = 3;

        /**
         * A later value for the same key replaces the earlier one.
         */
        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            // Keys already present are overwritten, and putAll throws NullPointerException if the
            // given map is null.
            this.params.putAll(params);
            return this;
        }

        public CommandRequest build() {
            return new CommandRequest(this);
        }

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

    }
}
