package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for Firebase Authentication's settings: the phone numbers the stand-in serves and the
 * code each accepts (see FirebaseAuth).
 */
public class FirebaseAuthSettings {

    private final Map<String, String> codes = new HashMap<>();

    public synchronized void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        codes.put(phoneNumber, smsCode);
    }

    synchronized String codeFor(String phoneNumber) {
        return codes.get(phoneNumber);
    }
}
