package com.brirotro.sdk.exception;

/**
 * Thrown by ProtocolManager when a frame's header names no registered protocol.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
