package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

/**
 * Stands for MPAndroidChart's MPPointF (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): a pooled point.
 */
public class MPPointF {

    private static final ArrayDeque<MPPointF> POOL = new ArrayDeque<>();

    public float x;
    public float y;

    private MPPointF() {
    }

    public static MPPointF getInstance(float x, float y) {
        MPPointF point;
        synchronized (POOL) {
            point = POOL.poll();
        }
        if (point == null) point = new MPPointF();
        point.x = x;
        point.y = y;
        return point;
    }

    public static void recycleInstance(MPPointF instance) {
        synchronized (POOL) {
            // Unlike the library's pool, this one holds at most 32 points and does not reject a
            // point recycled twice.
            if (POOL.size() < 32) POOL.push(instance);
        }
    }
}
