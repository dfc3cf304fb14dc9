package com.brirotro.sdk.chartutil;

import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stands for MPAndroidChart's Utils (MPAndroidChart is not served by any registry here), relocated under this package: number rounding for axis
 * labels and polar positions.
 */
public final class Utils {

    private Utils() {
    }

    /** Rounds to the first significant digit, e.g. 0.0347 to 0.03 and 3470 to 3000; 0 and non-finite give 0. */
    public static float roundToSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) return 0f;
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /** Drops float noise below 1e-9 (e.g. 0.30000000000000004 becomes 0.3). */
    public static double roundOff(double number) {
        return Math.round(number * 1e9) / 1e9;
    }

    /** Sets out to the point at distance dist and angle (degrees) from center. */
    public static void getPosition(MPPointF center, float dist, float angle, MPPointF out) {
        out.x = (float) (center.x + dist * Math.cos(Math.toRadians(angle)));
        out.y = (float) (center.y + dist * Math.sin(Math.toRadians(angle)));
    }
}
