/*
 * Holds one blood pressure reading as systolic and diastolic values, with an optional int array
 * code and an average heart rate that stays -1 unless the four-argument constructor sets it.
 */
package com.brirotro.sdk.open;

public class BloodPressure {
    public int systolic;
    public int diastolic;
    public int[] code;
    public float avHR = -1f;

    public BloodPressure(int systolic, int diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public BloodPressure(int systolic, int diastolic, int[] code) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.code = code;
    }

    public BloodPressure(int systolic, int diastolic, int[] code, float avHR) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.code = code;
        this.avHR = avHR;
    }
}
