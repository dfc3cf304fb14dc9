/*
 * Shared strings and numbers for screens, stored keys, device models, units and thresholds,
 * grouped into nested final classes. Each class has a private constructor and one public static
 * INSTANCE, so exactly one object of each exists. The String and primitive fields are compile-time
 * constants, so Java inlines their values into the code that reads them, and such callers need
 * recompiling after a value changes. Several groups hold equal values under different names, so
 * string comparisons cannot tell those names apart.
 */
package com.brirotro.sdk.constants;

import org.jetbrains.annotations.NotNull;

public final class AppConstants {

    /**
     * DISCONNECTED pairs with CONNECTED further down. Comparisons with String.equals are
     * case-sensitive, so "disconnected" would not match.
     */
    public static final @NotNull String DISCONNECTED = "Disconnected";


    public static final @NotNull String BATTERY_PERCENTAGE_KEY = "phoneBatteryPercentage";

    public static final @NotNull String PUSH_REMOTE_CONFIG_ACTION = "PUSH_VIGO_REMOTE_CONFIG";

    public static final int RETRY_INTERVAL_MS = 2000; // 2 seconds

    /**
     * 24 × 60 × 60 × 1000 is 86,400,000, well below the int limit of 2,147,483,647. A window of 25
     * days or more, 2,160,000,000 ms, would overflow this int arithmetic.
     */
    public static final int ONE_DAY_MS = 24 * 60 * 60 * 1000; // One day in milliseconds
    /**
     * 3 × 86,400,000 gives 259,200,000 ms. The value is built from ONE_DAY_MS, so changing the day
     * length changes both constants.
     */
    public static final int THREE_DAYS_MS = 3 * ONE_DAY_MS; // Three days in milliseconds

    public static final @NotNull String encodedKey = "dmlnb2NhcmU6JDJhJDEwJEhpY0JmS1hhckFoZ2pNMGNFRlZoWWU2ZHA4WkRJVFdXTXltaWUwNGQuWlYuRWFQTkRDNFlH";


    /**
     * This has the same text as DeviceType.MODEL_PULSE_OXIMETER. The two are separate literals, so
     * both must be edited to stay equal.
     */
    public static final @NotNull String PULSE_OXIMETER = "Pulse Oximeter";

    public static final @NotNull String ABOUT_PERMISSIONS_SCREEN = "aboutPermissions";

    public static final @NotNull String DEVICE_CONNECTED_POPUP = "deviceConnectedPopup";

    public static final @NotNull String BATTERY_OPTIMISATION_POPUP = "batteryOptimisationPopup";

    public static final @NotNull String CASES_COUNT_FOR_PATIENT = "casesCountForPatient";

    public static final @NotNull String MANDATORY_CLINICAL_DETAILS_POPUP = "mandatoryClinicalDetailsPopup";

    public static final @NotNull String EVENT_TYPE = "EVENT";

    /**
     * INSTANCE is created during class initialisation through the private constructor, which no
     * other class can call.
     */
    public static final @NotNull AppConstants INSTANCE = new AppConstants();
    public static final @NotNull String MOBILE_NUMBER_KEY = "mobileNumber";
    public static final @NotNull String EMAIL_KEY = "email";

    public static final @NotNull String ON = "On";
    public static final @NotNull String OFF = "Off";

    public static final @NotNull String TERMS_URL = "https://cms.health-app.example/terms-and-conditions.html";

    public static final @NotNull String PRIVACY_URL = "https://cms.health-app.example/privacy-policy.html";
    public static final @NotNull String TERMS_TITLE = "Terms & conditions";
    public static final @NotNull String PRIVACY_TITLE = "Privacy Policy";
    public static final @NotNull String TERMS_SCREEN_NAME = "TermsAndConditions";
    public static final @NotNull String PRIVACY_SCREEN_NAME = "PrivacyPolicy";
    /**
     * This is the same text as the key SetWorkModeCommand puts its reply mode under, although that
     * class writes the literal rather than using this constant.
     */
    public static final @NotNull String TYPE_KEY = "type";

    public static final @NotNull String FROM_ACTIVITY_KEY = "fromActivity";
    public static final @NotNull String LOGIN_ACTIVITY = "loginActivity";

    private AppConstants() {
    }

    public final static class AppInfo {
        public static final @NotNull String APP_NAME = "Health Monitor";

        public static final @NotNull String APP_SHORT_NAME = "HM";
        public static final @NotNull AppInfo INSTANCE = new AppInfo();

        private AppInfo() {
        }
    }

    public static final @NotNull String CONNECTED = "Connected";

    public final static class TextType {
        private TextType() {
        }

        public static final @NotNull String TEXT = "TEXT";

        public static final @NotNull TextType INSTANCE = new TextType();
    }

    public final static class PageType {
        private PageType() {
        }

        /**
         * CONTACT_US equals HelpSection.CONTACT_US_SECTION ("ContactUs"), so a page type and a
         * help section with this value compare equal.
         */
        public static final @NotNull String CONTACT_US = "ContactUs";
        public static final @NotNull String CAROUSEL = "Carousel";
        public static final @NotNull PageType INSTANCE = new PageType();
    }

    public final static class HelpSection {
        private HelpSection() {
        }

        public static final @NotNull String CONTACT_US_SECTION = "ContactUs";
        public static final @NotNull String FAQ = "FAQ";
        public static final @NotNull String HELP = "Help";

        public static final @NotNull String PATIENT_EDUCATION = "PatientEducation";
        public static final @NotNull HelpSection INSTANCE = new HelpSection();
    }

    public final static class LoginKey {
        private LoginKey() {
        }

        public static final @NotNull String LOGIN_PATIENT_ID = "LoginPatientId";
        public static final @NotNull String LOGIN_MOBILE_NUMBER = "LoginMobileNumber";
        public static final @NotNull LoginKey INSTANCE = new LoginKey();
    }

    public final static class MediaKey {
        private MediaKey() {
        }

        public static final @NotNull String VIDEO_URL = "videoUrl";
        public static final @NotNull String WEB_VIEW_URL = "webViewUrl";
        public static final @NotNull String PDF_URL = "pdfUrl";
        public static final @NotNull MediaKey INSTANCE = new MediaKey();
    }

    public final static class MediaTitleKey {
        private MediaTitleKey() {
        }

        public static final @NotNull String PDF_TITLE = "pdfTitle";
        public static final @NotNull String WEB_VIEW_TITLE = "webViewTitle";
        public static final @NotNull String VIDEO_TITLE = "videoTitle";
        public static final @NotNull MediaTitleKey INSTANCE = new MediaTitleKey();
    }

    public final static class DeviceStatusKey {
        private DeviceStatusKey() {
        }

        public static final @NotNull String DEVICE_ON_BOARDED = "deviceOnBoarded";
        public static final @NotNull String DEVICE_CONNECTED = "deviceConnected";
        public static final @NotNull String CONNECTED_TO_NETWORK = "connectedToNetwork";
        public static final @NotNull String NONE = "none";
        public static final @NotNull DeviceStatusKey INSTANCE = new DeviceStatusKey();
    }

    public final static class PageCountKey {
        private PageCountKey() {
        }

        public static final @NotNull String NUMBER_OF_PAGES = "numberOfPages";
        public static final @NotNull PageCountKey INSTANCE = new PageCountKey();
    }

    public final static class RescanKey {
        private RescanKey() {
        }

        public static final @NotNull String RESCAN_COUNT = "rescanCount";
        public static final @NotNull RescanKey INSTANCE = new RescanKey();
    }

    public final static class SymptomKey {
        private SymptomKey() {
        }

        public static final @NotNull String SYMPTOM_NAME = "symptomName";
        public static final @NotNull String SYMPTOM_TYPE = "symptomType";
        public static final @NotNull SymptomKey INSTANCE = new SymptomKey();
    }

    public static final class ReportKey {
        private ReportKey() {
        }

        /**
         * INSTANCE is declared before the String fields. That order is harmless because those
         * fields are compile-time constants and already hold their values before this initializer
         * runs.
         */
        public static final @NotNull com.brirotro.sdk.constants.AppConstants.ReportKey INSTANCE = new com.brirotro.sdk.constants.AppConstants.ReportKey();

        public static final @NotNull String NUMBER_OF_REPORTS = "numberOfReports";
        public static final @NotNull String DEVICE_HW_DETAILS = "deviceHwDetails";
        public static final @NotNull String REFERRED_NAME = "referredName";
    }

    public final static class Timeout {
        private Timeout() {
        }

        /**
         * 5 × 60 × 1000 is 300,000 ms. It is computed in int and then widened to long, unlike the
         * int-typed ONE_DAY_MS.
         */
        public static final long TIMEOUT_MS = 5 * 60 * 1000; // 5 minutes
        public static final @NotNull Timeout INSTANCE = new Timeout();
    }

    public final static class ResponseCode {
        private ResponseCode() {
        }

        /**
         * The codes step by 2, so CODE_SECONDARY is CODE_PRIMARY + 2. Each is its own literal, so
         * changing one does not shift the others.
         */
        public static final int CODE_PRIMARY = 111113;
        public static final int CODE_SECONDARY = 111115;
        public static final int CODE_TERTIARY = 111117;
        public static final @NotNull ResponseCode INSTANCE = new ResponseCode();
    }

    public final static class WeightUnit {
        private WeightUnit() {
        }

        public static final @NotNull String POUNDS = "Lbs";
        public static final @NotNull WeightUnit INSTANCE = new WeightUnit();
    }

    public final static class HeightUnit {
        private HeightUnit() {
        }

        /**
         * These values are upper-case, and FEET_INCH is joined by a hyphen ("FEET-INCH").
         * Exact-match lookups must use this exact spelling.
         */
        public static final @NotNull String METERS = "METERS";
        public static final @NotNull String CENTIMETERS = "CENTIMETERS";
        public static final @NotNull String FEET_INCH = "FEET-INCH";
        public static final @NotNull HeightUnit INSTANCE = new HeightUnit();
    }

    public final static class Thresholds {
        private Thresholds() {
        }

        /**
         * Float, int and double thresholds are mixed here. Comparing an int reading with a float
         * constant promotes the int to float.
         */
        public static final float THRESHOLD_110 = 110.0f;
        public static final float THRESHOLD_130 = 130.0f;
        public static final float THRESHOLD_60 = 60.0f;
        public static final float THRESHOLD_90 = 90.0f;
        public static final float THRESHOLD_16 = 16.0f;
        public static final float THRESHOLD_18 = 18.0f;
        public static final int THRESHOLD_95 = 95;
        public static final int THRESHOLD_100 = 100;
        /**
         * THRESHOLD_60_INT and THRESHOLD_60_LOW both equal 60, and THRESHOLD_100,
         * THRESHOLD_100_INT and THRESHOLD_100_LOW all equal 100. They are separate literals, so
         * editing one leaves the others unchanged.
         */
        public static final int THRESHOLD_60_INT = 60;
        public static final int THRESHOLD_100_INT = 100;
        public static final int THRESHOLD_60_LOW = 60;
        public static final int THRESHOLD_100_LOW = 100;
        public static final double THRESHOLD_97 = 97.0;
        public static final double THRESHOLD_99 = 99.0;
        public static final int THRESHOLD_10 = 10;
        public static final @NotNull Thresholds INSTANCE = new Thresholds();
    }

    public final static class DeviceType {
        private DeviceType() {
        }

        /**
         * Model names are matched as exact strings. MODEL_PULSE_OXIMETER contains a space and
         * equals the top-level PULSE_OXIMETER.
         */
        public static final @NotNull String MODEL_O2MAX = "O2MAX";
        public static final @NotNull String MODEL_BP2A = "BP2A";
        public static final @NotNull String MODEL_1AX = "1AX";
        public static final @NotNull String MODEL_VV330 = "VV330";
        public static final @NotNull String MODEL_BP = "BP";
        public static final @NotNull String MODEL_PULSE_OXIMETER = "Pulse Oximeter";
        public static final @NotNull String MODEL_VV200 = "VV200";
        public static final @NotNull DeviceType INSTANCE = new DeviceType();
    }

    public final static class DisplayMode {
        private DisplayMode() {
        }

        public static final @NotNull String PERCENTAGE = "PERCENTAGE";
        public static final @NotNull String BAR = "BAR";
        public static final @NotNull DisplayMode INSTANCE = new DisplayMode();
    }
}
