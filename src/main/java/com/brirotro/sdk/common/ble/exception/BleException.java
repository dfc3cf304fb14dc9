package com.brirotro.sdk.common.ble.exception;

/**
 * An error with a numeric code (a BleCode or a server status such as 401).
 */
public class BleException extends Exception {

    /**
     * BleCode values and HTTP statuses share this one int.
     */
    private final int code;

    public BleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
