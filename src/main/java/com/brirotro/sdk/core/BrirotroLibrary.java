/*
 * Exposes the algorithm, encryption and battery routines as static calls, mostly passing arguments
 * straight through. The AF and pause models are the exception: their init results are kept in
 * static fields, and each predict call runs the detector only after its own init has returned 0;
 * otherwise it hands back that stored code.
 */
package com.brirotro.sdk.core;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.activity.ActivityDetector;
import com.brirotro.sdk.core.activity.ActivityResult;
import com.brirotro.sdk.core.aes.AES128;
import com.brirotro.sdk.core.afib.AfibDetector;
import com.brirotro.sdk.core.battery.BatteryUtils;
import com.brirotro.sdk.core.bp.BP_Result;
import com.brirotro.sdk.core.bp.BloodPressure;
import com.brirotro.sdk.core.ecg.KalmanFilter;
import com.brirotro.sdk.model.BatteryInfo;

/**
 * Facade over the algorithm and utility classes.
 */
public class BrirotroLibrary {

    /**
     * Until the matching init runs, each of these holds -1000, which the predict methods then
     * return instead of calling the detector.
     */
    private static int afib_init_code = -1000;
    private static int pause_init_code = -1000;

    public static int afib_init(String bigFile, String smallFile) {
        afib_init_code = AfibDetector.afib_init(bigFile, smallFile);
        LogUtils.w("afib_init_code = " + afib_init_code);
        return afib_init_code;
    }

    public static int afib_predict(double[] rris) {
        // Exactly 50 intervals are required; null or any other length throws before the detector
        // runs or the init code is returned.
        if(rris == null || rris.length != 50){
            throw new RuntimeException("error rri array");
        }

        // Example: if afib_init returned 3, every later call returns 3 without predicting, until
        // afib_init is called again and returns 0.
        if (afib_init_code == 0) {
            return AfibDetector.afib_predict(rris);
        }
        return afib_init_code;
    }

    public static int pause_init(String bigFile, String smallFile) {
        pause_init_code = AfibDetector.pause_init(bigFile, smallFile);
        LogUtils.w("pause_init_code = " + pause_init_code);
        return pause_init_code;
    }

    public static int pause_predict(double[] rris) {
        if(rris == null || rris.length != 50){
            throw new RuntimeException("error rri array");
        }

        // Checks pause_init_code only, so the pause model works or fails independently of the AF
        // model's init.
        if (pause_init_code == 0) {
            return AfibDetector.pause_predict(rris);
        }
        return pause_init_code;
    }

    public static void aes128_init(String sn, String hw){
        AES128.aes128_init(sn, hw);
    }

    public static byte[] aes128_Encrypt(byte[] ecg){
        return AES128.aes128_Encrypt(ecg);
    }

    public static byte[] aes128_Decrypt(byte[] ecg){
        return AES128.aes128_Decrypt(ecg);
    }

    public static int[] detectAfib(double[] rri) {
        return AfibDetector.detectAfib(rri);
    }


    public static boolean detectActivity(float[] x, float[] y, float[] z,short[] ecg) {
        return ActivityDetector.detectActivity(x,y,z,ecg);
    }

    public static ActivityResult detectActivityNew(double calibrationValue, double[] x, double[] y, double[] z, int accFS) {
        // x.length is passed as the sample count, so a null x throws here before the detector
        // runs.
        return ActivityDetector.detectActivityNew(calibrationValue, x, y, z, x.length, accFS);
    }

    public static float[] filterEcg(float[] originalEcg,boolean isContinue){
        return KalmanFilter.filterEcg(originalEcg,isContinue);
    }

    public static int calculatePercentage(int voltage, BatteryInfo.ChargeStatus status) {
        // Same as the three-argument overload with batteryType 0.
        return BatteryUtils.calculatePercentage(voltage,status,0);
    }

    public static int calculatePercentage(int voltage, BatteryInfo.ChargeStatus status, int batteryType) {
        return BatteryUtils.calculatePercentage(voltage,status,batteryType);
    }

    public static BP_Result estimate_bp_new(int magnification, int acc_accuracy, int[][] ecg, int[][] times, int[][] x, int[][] y, int[][] z) {
        return BloodPressure.estimate_bp_new(magnification, acc_accuracy, ecg, times, x, y, z);
    }

    public static int[] estimate_bp(int magnification, int acc_accuracy, int[][] ecg, int[][] times, int[][] x, int[][] y, int[][] z) {
        return BloodPressure.estimate_bp(magnification, acc_accuracy, ecg, times, x, y, z);
    }

    public static void estimate_init_calibrate(int magnification, int acc_accuracy, int[][] ecg,
                                               int[][] times, int[][] x, int[][] y, int[][] z,
                                               int bp_sys, int bp_dia, int age, int gender, int ethnicity, int height, int weight) {
        // Forwards every argument in the same order; nothing is returned, so callers get no status
        // from this step.
        BloodPressure.init_calibrate(magnification, acc_accuracy, ecg, times, x, y, z, bp_sys, bp_dia, age, gender, ethnicity,height, weight);
    }


}
