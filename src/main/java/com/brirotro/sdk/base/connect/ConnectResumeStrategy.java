package com.brirotro.sdk.base.connect;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

/**
 * How ConnectionMonitor and DeviceConnector bring a lost patch back: the gap between resume
 * attempts, the length of each background scan, whether that scan filters on the lost addresses,
 * how long without data counts as a lost link, how many attempts run, and the connect options
 * reused for them. Times are in milliseconds. The project sets no values, so the defaults here
 * are this class's own; an app can pass a subclass to
 * VitalClient.Builder.setConnectResumeStrategy.
 */
public class ConnectResumeStrategy {

    /**
     * There is a 5 s gap between resume attempts.
     */
    private long retryGapTime = 5000L;
    private long retryScanTimeout = 10000L;
    private boolean allowScanFilter = true;
    /**
     * A patch that sends nothing for 10 s counts as having lost its link.
     */
    private long dataReceiveTimeOut = 10000L;
    // Resume attempts do not run out.
    private int retryTotalCount = Integer.MAX_VALUE - 1;
    /**
     * This is null until setOptions is called. Callers must handle that case.
     */
    private BleConnectOptions options;

    public long getRetryGapTime() {
        return retryGapTime;
    }

    public long getRetryScanTimeout() {
        return retryScanTimeout;
    }

    public boolean isAllowScanFilter() {
        return allowScanFilter;
    }

    public long getDataReceiveTimeOut() {
        return dataReceiveTimeOut;
    }

    public int getRetryTotalCount() {
        return retryTotalCount;
    }

    public BleConnectOptions getOptions() {
        return options;
    }

    /**
     * The options given here are used for every later resume attempt.
     */
    public void setOptions(BleConnectOptions options) {
        this.options = options;
    }
}
