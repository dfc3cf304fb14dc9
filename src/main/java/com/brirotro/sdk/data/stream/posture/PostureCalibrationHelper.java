/*
 * Runs a one-shot posture calibration for one device and one flash flag, collecting 30 samples
 * that arrive either from the event bus or through the calibration() overloads.
 * startPostureCalibration checks preconditions, marks the device master as calibrating, subscribes
 * to samples and arms a 45 second timeout. onDataReceived filters, tags and caches each sample and
 * reports progress. On the 30th sample, doCalibration merges the accelerometer axes, computes
 * lying or sitting parameters, stores them through PostureHandler and stops. A sitting run also
 * starts a companion activity calibration, and every stop path goes through
 * internalStopCalibration.
 */
package com.brirotro.sdk.data.stream.posture;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.core.posture.ParamLying;
import com.brirotro.sdk.core.posture.ParamSitting;
import com.brirotro.sdk.core.posture.PostureDetector;
import com.brirotro.sdk.data.stream.activity.ActivityCalibrationHelper;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.interceptor.SampleWrapper;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class PostureCalibrationHelper {

    /**
     * The ordinal is written into calibration samples as their posture value, and the name becomes
     * part of the storage key built by PostureHandler.getKey.
     */
    public enum CalibrationType {
        sitting,
        lying
    }

    /**
     * Samples needed for one calibration: progress is measured against it, and doCalibration fires
     * when the cache holds exactly this many.
     */
    private static final int sCacheSize = 30;

    /**
     * 45,000 ms from the start in which all 30 samples must arrive, otherwise the run fails with
     * code -2.
     */
    private static final int sTimeout = 45 * 1000;

    /**
     * Read by isCalibrating. It is set true at the end of a start and false in
     * internalStopCalibration, and a start while it is true fails with -3.
     */
    private volatile boolean started;
    private long startTime;
    private long endTime;

    private Device mDevice;

    private List<SampleData> cache;

    private VV330Manager.CalibrationCallback callback;

    private Handler timeoutHandler;

    /**
     * Detector handle acquired for this device id and flash flag, passed to the calibration update
     * calls.
     */
    private long instance;

    private boolean isFlash;

    private ActivityCalibrationHelper activityCalibrationHelper;

    /**
     * Non-null only between a start and a stop: onDataReceived drops samples while it is null, and
     * doCalibration picks the lying or sitting update by it.
     */
    private CalibrationType currentCalibrationType = null;

    public PostureCalibrationHelper(
            Device device,
            boolean isFlash,
            VV330Manager.CalibrationCallback callback
    ) {
        this.mDevice = device;
        this.isFlash = isFlash;
        this.callback = callback;
        cache = new ArrayList<>();
        // Bound to the main looper, so the timeout runnable runs on the main thread.
        timeoutHandler = new Handler(Looper.getMainLooper());
        instance = PostureDetector.acquire(device.getId(), isFlash);
        // Companion activity calibration driven alongside a sitting run; its callback ignores
        // every event, so its outcome never affects the posture result.
        activityCalibrationHelper = new ActivityCalibrationHelper(device, isFlash, new VV330Manager.CalibrationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(Map<String, Object> result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void startCalibrateLying() {
        startPostureCalibration(CalibrationType.lying);
    }

    public void startCalibrateSitting() {
        startPostureCalibration(CalibrationType.sitting);
    }

    public void stopPostureCalibration() {
        // internalStopCalibration does nothing when idle, yet onCancel is still reported here.
        internalStopCalibration();
        callback.onCancel();
    }

    /**
     * Feeds the given samples directly into the calibration pipeline.
     */
    public void calibration(SampleData... samples) {
        for (SampleData sample : samples) {
            SampleWrapper unit = new SampleWrapper();
            unit.sample = sample;
            onDataReceived(unit);
        }
    }

    /**
     * Concatenates the x, y and z values of every cached sample in arrival order; for example, 30
     * samples holding 25 motions each give three arrays of 750 values.
     */
    private void doCalibration() {
        int[] accxList = new int[0];
        int[] accyList = new int[0];
        int[] acczList = new int[0];
        int idx = 0;
        // The accuracy of the first cached sample is used for the whole window.
        Integer accAccuracy = cache.get(idx).getData(DataType.DataKey.accAccuracy);
        for (int i = 0; i < cache.size(); i++) {
            Motion[] motions = cache.get(i).getData(DataType.DataKey.acc);
            int[] accx = new int[motions.length];
            int[] accy = new int[motions.length];
            int[] accz = new int[motions.length];
            for (int j = 0; j < motions.length; j++) {
                accx[j] = motions[j].getX();
                accy[j] = motions[j].getY();
                accz[j] = motions[j].getZ();
            }
            accxList = ArrayUtils.addAll(accxList, accx);
            accyList = ArrayUtils.addAll(accyList, accy);
            acczList = ArrayUtils.addAll(acczList, accz);
        }

        Integer accFrequency = cache.get(0).getData(DataType.DataKey.accFrequency);


        // The parameters are persisted per device, which is what lets a later lying run pass its
        // sitting-parameter check.
        if (currentCalibrationType == CalibrationType.lying) {
            ParamLying param =
                    PostureDetector.update_lying_calibration(instance, accxList, accyList, acczList, accxList.length, accAccuracy);
            PostureHandler.putLyingParam(mDevice.getId(), param);
        } else if (currentCalibrationType == CalibrationType.sitting) {
            ParamSitting param =
                    PostureDetector.update_sitting_calibration(instance, accxList, accyList, acczList, accxList.length, accAccuracy);
            PostureHandler.putSittingParam(mDevice.getId(), param);
        }

        // Called once with true and once with false, so both values of the flag get the new
        // parameters regardless of this helper's isFlash.
        PostureDetector.applyParams(mDevice.getId(), true);
        PostureDetector.applyParams(mDevice.getId(), false);

        // Stops before reporting: the cache is cleared, the event bus subscription is removed and
        // the type is reset, so samples delivered during or after onSuccess are dropped.
        internalStopCalibration();

        // The map stays empty, so the success event gains no extra fields.
        Map<String, Object> result = new HashMap<>();
        callback.onSuccess(result);

        // endTime is set only here, after the callback, so the success event spans from start to
        // completion.
        endTime = System.currentTimeMillis();
        postCalibrationSuccess(result);
    }

    /**
     * Feeds the given samples directly into the calibration pipeline.
     */
    public void calibration(List<SampleData> list) {
        for (SampleData sample : list) {
            SampleWrapper unit = new SampleWrapper();
            unit.sample = sample;
            onDataReceived(unit);
        }
    }

    public boolean isCalibrating() {
        return started;
    }

    /**
     * Subscribed through EventBusHelper while a run is active, and also called directly by both
     * calibration() overloads; samples from another device id or flash flag are ignored.
     */
    @Subscribe
    public void onDataReceived(SampleWrapper cacheUnit) {

        SampleData sampleData = cacheUnit.sample;
        if (!sampleData.getDeviceID().equals(mDevice.getId())) {
            return;
        }

        if (sampleData.isFlash() != isFlash) {
            return;
        }

        // Tags the sample with the calibration type's ordinal. currentCalibrationType is null once
        // stopped, so a sample arriving afterwards through calibration() is dropped.
        if (currentCalibrationType == null) {
            return;
        }
        sampleData.putData(DataType.DataKey.posture, currentCalibrationType.ordinal());

        cache.add(sampleData);

        int totalSize = sCacheSize;
        // For example, 15 cached samples give 15 / 30 * 100 = 50; min caps the value at 100.
        int progress = (int) (Math.min(cache.size(), totalSize) / ((float) totalSize) * 100);

        callback.onProgress(progress);

        // The sample that brings the cache to 30 triggers the calculation.
        if (cache.size() < sCacheSize) {
            return;
        }

        while (cache.size() > sCacheSize) {
            cache.remove(0);
        }

        if (cache.size() == sCacheSize) {
            doCalibration();
        }
    }

    private EcgDeviceMaster getEcgDeviceMaster(Device device) {
        return (EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(mDevice);
    }

    /**
     * The guard lets the timeout, cancel and success paths all call this without stopping twice.
     */
    private void internalStopCalibration() {
        if (!started) {
            return;
        }

        timeoutHandler.removeCallbacksAndMessages(null);
        cache.clear();
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this);
        }
        started = false;
        // Clears the device master's calibrating state, so PostureInterceptor returns to live
        // detection.
        getEcgDeviceMaster(mDevice).clearCalibrating();

        // The type has to be read before it is nulled below, so that a sitting run also stops its
        // activity calibration.
        if (currentCalibrationType == CalibrationType.sitting) {
            activityCalibrationHelper.stopActivityCalibration();
        }
        currentCalibrationType = null;
    }

    private void postCalibrationFailure(int errorCode, String errorMsg) {
        CloudEvent cloudEvent
                = CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: failure")
                .setSubtype("PostureCalibration");
        cloudEvent.put("code", errorCode);
        cloudEvent.put("msg", errorMsg);
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void postCalibrationSuccess(Map<String, Object> result) {
        CloudEvent cloudEvent
                = CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: success")
                .setSubtype("PostureCalibration");
        if (result != null) {
            cloudEvent.putAll(result);
        }
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void postCalibrationTimeout() {
        CloudEvent cloudEvent
                = CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: timeout")
                .setSubtype("PostureCalibration");
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void startMonitorData() {
        // Checked first so that a restart never registers twice.
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this);
        }
    }

    /**
     * Order matters: the checks fail fast with -3 or -5 before any state changes, then the type,
     * start time, empty cache, subscription, started flag and device master state are set, and
     * finally the timeout is armed.
     */
    private void startPostureCalibration(CalibrationType type) {

        if (started) {
            callback.onFailure(-3, "previous calibration is in processing");
            return;
        }

        // Lying calibration depends on stored sitting parameters for the same device id.
        if (type == CalibrationType.lying) {
            ParamSitting paramSitting = PostureHandler.getSittingParam(mDevice.getId());
            if (paramSitting == null) {
                callback.onFailure(-5, "before do lying calibration, please finish sitting calibration.");
                return;
            }
        }

        if (type == CalibrationType.sitting) {
            activityCalibrationHelper.startActivityCalibration();
        }

        // Set before subscribing, so the first delivered sample is not dropped by the null check
        // in onDataReceived.
        currentCalibrationType = type;

        startTime = System.currentTimeMillis();
        callback.onStart();
        cache.clear();
        startMonitorData();
        started = true;
        // The device master keeps this type, which PostureInterceptor reads to tag live samples as
        // sitting_calibrating or lying_calibrating.
        getEcgDeviceMaster(mDevice).startCalibration(currentCalibrationType);

        // Drops any pending timeout before a fresh one is scheduled.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout path stops the run, saves a timeout event and reports -2 with a
                // message ending "during 45 seconds.".
                internalStopCalibration();
                postCalibrationTimeout();
                callback.onFailure(-2,
                        "calibration can not receive 30s data during " + sTimeout / 1000 + " seconds.");
            }
        }, sTimeout);
    }
}
