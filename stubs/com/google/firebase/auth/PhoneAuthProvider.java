/*
 * Verification answers at once from the codes set in the settings.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Stands for Firebase Authentication's PhoneAuthProvider (see FirebaseAuth for what it accepts).
 * For a number with a code set, the callbacks get onCodeSent and then onVerificationCompleted with
 * that code, as for an auto-retrieved SMS; for any other number, onVerificationFailed. Callbacks run
 * on the main thread.
 */
public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /**
     * The timeout, activity and resend token are ignored here.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        verify(FirebaseAuth.getInstance(), phoneNumber, callbacks);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        verify(options.auth, options.phoneNumber, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    private static void verify(FirebaseAuth auth, String phoneNumber, OnVerificationStateChangedCallbacks callbacks) {
        String code = auth.getFirebaseAuthSettings().codeFor(phoneNumber);
        Handler main = new Handler(Looper.getMainLooper());
        if (code == null) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("No verification code is set for this phone number.")));
            return;
        }
        String verificationId = auth.startVerification(phoneNumber);
        // Both callbacks run in one posted message with no wait, whereas the library may send
        // onCodeSent long before any completion.
        main.post(() -> {
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
            callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
        });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
