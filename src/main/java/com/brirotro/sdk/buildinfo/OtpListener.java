/*
 * Callbacks fired when input is cleared and when the OTP is complete.
 */
package com.brirotro.sdk.buildinfo;

public interface OtpListener {
    void onInputCleared();

    void onOtpComplete(String otp);
}
