package com.brirotro.sdk.utils;

import java.util.Locale;

/**
 * Locale of the phone the SDK runs on.
 */
public class LocalUtils {

    /**
     * Language code of the default locale, e.g. "en".
     */
    public static String getLanguage() {
        // Read at every call, so a change of system language shows on the next call.
        return Locale.getDefault().getLanguage();
    }
}
