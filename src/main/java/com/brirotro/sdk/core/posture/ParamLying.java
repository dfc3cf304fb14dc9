/*
 * Calibration angle for the lying posture, passed to the native detector.
 */
package com.brirotro.sdk.core.posture;

public class ParamLying {
   public double calibration_theta_2;
}
