package com.brirotro.sdk.dataparser.battery;

/**
 * Battery range of the patch in volts and the charge fraction a voltage stands for. The range
 * follows BatteryInfo: 4100 mV and up is a full charge, below 3100 mV the weakest level band.
 * No file gives the discharge curve, so the fraction is linear between the two.
 */
public class Battery {

    public static final double VOLTAGE_MAX = 4.1;
    public static final double VOLTAGE_MIN = 3.1;

    /**
     * @param voltage volts
     * @return 0.0 at or below VOLTAGE_MIN up to 1.0 at or above VOLTAGE_MAX
     */
    public static double getPercent(double voltage) {
        // Linear: 3.6 V gives (3.6 - 3.1) / 1.0 = 0.5. A voltage of 4.3 V clamps to 1.0, and 2.9 V
        // to 0.0.
        double percent = (voltage - VOLTAGE_MIN) / (VOLTAGE_MAX - VOLTAGE_MIN);
        return Math.max(0.0, Math.min(1.0, percent));
    }
}
