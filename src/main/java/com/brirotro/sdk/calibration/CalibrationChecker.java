package com.brirotro.sdk.calibration;

import com.brirotro.sdk.core.activity.ActivityResult;
import com.brirotro.sdk.data.stream.activity.ActivityHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks the samples of one activity calibration run, in order, for activity, and keeps the
 * calibration value saved for each device.
 */
public class CalibrationChecker {
    /**
     * Static, so one map serves every checker. An entry stays until the process ends or the same
     * id is saved again.
     */
    private static final Map<String, Double> sCalibrations = new ConcurrentHashMap<>();
    /**
     * Each checker has its own detector, so the activity windows of two runs never mix.
     */
    private final ActivityHandler activityHandler = new ActivityHandler();

    public CalibrationChecker(Device device) {
    }

    /**
     * The sample reads as activity when the activity detector finds it in the window of the last
     * samples checked.
     */
    public ActivityResult check(double calibration, SampleData sample) {
        ActivityResult result = new ActivityResult();
        result.activity = activityHandler.detectActivity(sample);
        return result;
    }

    public static void saveCalibration(String deviceId, double calibration) {
        // ConcurrentHashMap rejects a null key, so a null deviceId throws NullPointerException.
        sCalibrations.put(deviceId, calibration);
    }
}
