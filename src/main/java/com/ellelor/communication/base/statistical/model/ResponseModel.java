package com.ellelor.communication.base.statistical.model;

/** The statistics server's answer: code 100 with message "success" when the upload was taken. */
public class ResponseModel {
    /**
     * Only getters: code and message are never set by code here.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
