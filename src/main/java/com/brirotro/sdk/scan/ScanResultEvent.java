/*
 * Carries one Bluetooth LE scan notification, built through the static factories, each of which
 * sets event to one of the four constants. Only error fills code and msg, and only scanResult
 * fills scanResult. The other fields stay null or zero, so event tells which fields hold data.
 */
package com.brirotro.sdk.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ScanResultEvent {
    public static final String EVENT_START = "ON_START";
    public static final String EVENT_STOP = "ON_STOP";
    public static final String EVENT_SCAN_RESULT = "ON_SCAN_RESULT";
    public static final String EVENT_ERROR = "ON_ERROR";
    public ScanResult scanResult;
    public int code;
    public String msg;
    public String event;

    /**
     * The only factory that sets code and msg.
     */
    public static ScanResultEvent error(int errCode, String message) {
        ScanResultEvent scanEvent = new ScanResultEvent();
        scanEvent.event = EVENT_ERROR;
        scanEvent.code = errCode;
        scanEvent.msg = message;
        return scanEvent;
    }

    public static ScanResultEvent scanResult(ScanResult result) {
        ScanResultEvent scanEvent = new ScanResultEvent();
        scanEvent.scanResult = result;
        scanEvent.event = ScanResultEvent.EVENT_SCAN_RESULT;
        return scanEvent;
    }

    public static ScanResultEvent start() {
        ScanResultEvent scanEvent = new ScanResultEvent();
        scanEvent.event = ScanResultEvent.EVENT_START;
        return scanEvent;
    }

    public static ScanResultEvent stop() {
        ScanResultEvent scanEvent = new ScanResultEvent();
        scanEvent.event = ScanResultEvent.EVENT_STOP;
        return scanEvent;
    }

    /**
     * Labels the scan result as "device" in the output; unset fields print as null or 0.
     */
    @Override
    public String toString() {
        return "ScanEvent{" +
                "device=" + scanResult +
                ", event='" + event + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
