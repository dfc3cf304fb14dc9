package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication's phone sign-in (firebase-auth is not served by any registry
 * here). No SMS is sent and no server is asked. The phone numbers it serves and the code each one
 * accepts are only those set through {@link FirebaseAuthSettings#setAutoRetrievedSmsCodeForPhoneNumber}
 * (a setting made by a test or a developer build); any other number fails verification.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    private final Map<String, String> phoneByVerificationId = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            // Made with no FirebaseApp, whereas the library's getInstance needs the default app
            // initialized and throws otherwise.
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    /** Succeeds when the credential carries the code set for the number its verification was started for. */
    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String phone;
        synchronized (phoneByVerificationId) {
            phone = phoneByVerificationId.get(credential.getVerificationId());
        }
        String code = phone == null ? null : settings.codeFor(phone);
        if (code != null && code.equals(credential.getSmsCode())) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
    }

    String startVerification(String phoneNumber) {
        String verificationId = "verification-" + phoneNumber.hashCode() + "-" + System.nanoTime();
        synchronized (phoneByVerificationId) {
            phoneByVerificationId.put(verificationId, phoneNumber);
        }
        return verificationId;
    }
}
