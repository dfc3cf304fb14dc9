/*
 * Holds mutable static tuning values: a 0.5 step, base and threshold temperatures, and window and
 * time lengths in seconds, with 180 marked three minutes.
 */
package com.brirotro.sdk.temperature;

public class TemperatureConstants {

    public static float MIN_STEP = 0.5f;

    public static float BASE_TEMP = 30.0f;

    public static float THRESHOLD_TEMP = 36.0f;

    public static int WINDOW_6MIN = 360;

    public static int WINDOW_7MIN = 420;

    public static int WINDOW_13MIN = 780;

    public static int WINDOW_40MIN = 2400;

    public static int TIME_3MIN = 180;      //三分钟

    public static int TIME_10MIN = 600;     //十分钟
}
