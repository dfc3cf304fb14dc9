package com.brirotro.sdk.utils;

import java.util.Locale;

/**
 * The phone's locale, for event records.
 */
public class LocalUtils {

    /**
     * @return the language of the default locale as a BCP 47 tag, e.g. "en-US"
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
