package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stands for Firebase Authentication's error for a wrong verification code.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
