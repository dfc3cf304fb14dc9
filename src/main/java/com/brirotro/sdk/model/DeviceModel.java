/*
 * Lists the supported device models, each with a fixed integer code, and groups them into
 * temperature, ECG, health and other categories.
 */
package com.brirotro.sdk.model;

public enum DeviceModel {
    Unknown(0),
    VV200(1),
    VV310(2),
    VV310_1(3),
    VV330(4),
    VV340(5),
    VVBP(6),

    VVABPM(7),
    VV330_1(8),
    Checkme_O2(9),
    BP5S(10),
    Holter(11),
    BleSig_Glucose(12),
    VV330_2(13),
    ChoiceMMed_C208S(14),
    BleSig_BP(15),

    ;


    public int value;

    DeviceModel(int value) {
        this.value = value;
    }

    /**
     * Finds the constant whose code matches by a linear scan; a code with no match, such as 99,
     * gives Unknown rather than null. This int overload is separate from the enum's built-in
     * valueOf(String).
     */
    public static DeviceModel valueOf(int value) {
        for (DeviceModel type : DeviceModel.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }


    public static boolean isTemperatureDevice(DeviceModel deviceModel) {
        return deviceModel == VV200;
    }

    public static boolean isOtherDevice(DeviceModel deviceModel) {
        // Anything outside the three groups counts as other, e.g. Checkme_O2, BP5S, Holter and
        // Unknown.
        return !isECGDevice(deviceModel) && !isTemperatureDevice(deviceModel) && !isHealthDevice(deviceModel);
    }

    public static boolean isECGDevice(DeviceModel deviceModel) {
        return deviceModel == VV330
                || deviceModel == VV340
                || deviceModel == VVBP
                || deviceModel == VVABPM
                || deviceModel == VV330_1
                || deviceModel == VV330_2;
    }

    public static boolean isHealthDevice(DeviceModel deviceModel) {
        return deviceModel == VV310_1
                || deviceModel==VV310;
    }

    public static boolean isBleSigDevice(DeviceModel deviceModel){
        // Matches by constant name, so BleSig_Glucose and BleSig_BP qualify; a null argument
        // throws.
        return deviceModel.name().startsWith("BleSig_");
    }
}
