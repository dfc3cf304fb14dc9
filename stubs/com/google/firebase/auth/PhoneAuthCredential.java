package com.google.firebase.auth;

/**
 * Stands for Firebase Authentication's phone credential: a verification id with its SMS code.
 */
public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
