/*
 * Sitting calibration values, passed to the native detector.
 */
package com.brirotro.sdk.core.posture;

public class ParamSitting {
    public double calibration_k_x;
    public double calibration_theta_1;
    public double calibration_k_y;
    public double calibration_k_z;
}
