/*
 * Collects 30 accelerometer samples from one device, keeping only those whose flash flag matches,
 * and turns them into a single activity calibration value. Samples arrive from the event bus or
 * through the calibration methods. The value comes from ActivityDetector and is then rechecked
 * against every cached sample with CalibrationChecker. Start, progress, success, failure, cancel
 * and timeout are reported through the callback, and the outcome is also stored as a cloud event.
 * startActivityCalibration opens a session by clearing the cache, subscribing to the bus and
 * arming a 45-second timeout; internalStopCalibration undoes all three.
 */
package com.brirotro.sdk.data.stream.activity;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.core.activity.ActivityDetector;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.interceptor.SampleWrapper;
import com.brirotro.sdk.calibration.CalibrationChecker;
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

public class ActivityCalibrationHelper {
    /**
     * Samples one calibration needs; progress is the share of this reached, e.g. 15 samples gives
     * 50.
     */
    static final private int sCacheSize = 30;
    /**
     * Milliseconds before the runnable armed in startActivityCalibration ends the session as a
     * timeout.
     */
    static final private int sTimeout = 45000; //45 seconds
    public Device mDevice;
    public boolean isFlash;
    public VV330Manager.CalibrationCallback callback;
    /**
     * Current session's samples, oldest first; it is cleared at start and stop and trimmed to the
     * newest sCacheSize before doCalibration reads it.
     */
    public List<SampleData> cache;
    /**
     * Set by startActivityCalibration and cleared only by internalStopCalibration; volatile so
     * reads on other threads see the latest write.
     */
    private volatile boolean started;
    private Handler timeoutHandler;
    /**
     * Time bounds sent with the cloud events; startTime is set when a session starts, endTime just
     * before the success event is posted.
     */
    private long startTime;
    private long endTime;

    public ActivityCalibrationHelper(Device device, boolean isFlash, VV330Manager.CalibrationCallback callback) {
        this.mDevice = device;
        this.isFlash = isFlash;
        this.callback = callback;
        cache = new ArrayList<SampleData>();

        // Bound to the main looper, so the timeout runnable runs on the main thread whichever
        // thread started the session.
        timeoutHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs a non-empty cache, since accuracy and frequency are read from the first sample only
     * and applied to all of them.
     */
    private void doCalibration() {
        double[] sum_x = new double[0];
        double[] sum_y = new double[0];
        double[] sum_z = new double[0];
        Integer accuracy = (Integer) cache.get(0).getData(DataType.DataKey.accAccuracy);
        for (int i = 0; i < cache.size(); i++) {
            Motion[] accData = (Motion[]) cache.get(i).getData(DataType.DataKey.acc);
            double[] acc_x = new double[accData.length];
            double[] acc_y = new double[accData.length];
            double[] acc_z = new double[accData.length];
            for (int j = 0; j < accData.length; j++) {
                // Raw counts are divided by accuracy, e.g. raw 512 with accuracy 256 gives 2.0.
                acc_x[j] = accData[j].getX() / (double) accuracy;
                acc_y[j] = accData[j].getY() / (double) accuracy;
                acc_z[j] = accData[j].getZ() / (double) accuracy;
            }
            // Each pass appends one sample's points, so 30 samples of n points leave 30*n values
            // per axis in arrival order.
            sum_x = ArrayUtils.addAll(sum_x, acc_x);
            sum_y = ArrayUtils.addAll(sum_y, acc_y);
            sum_z = ArrayUtils.addAll(sum_z, acc_z);
        }

        Integer frequency = (Integer) cache.get(0).getData(DataType.DataKey.accFrequency);

        // A reported frequency of 200 or more is passed on as 270; lower values pass unchanged.
        if (frequency >= 200) {
            frequency = 270;
        }

        final double calibrationValue = ActivityDetector.calibration(sum_x, sum_y, sum_z, sum_x.length, frequency);


        CalibrationChecker calibrationChecker = new CalibrationChecker(this.mDevice);
        // Each cached sample is rechecked with the new value; the first one reported as activity
        // fails the session with code -1, and nothing is saved.
        for (int i = 0; i < cache.size(); i++) {
            if (calibrationChecker.check(calibrationValue, cache.get(i)).isActivity()) {
                // Stopping before the callback clears started, so onFailure can start a new
                // session without being rejected with -3.
                internalStopCalibration();
                callback.onFailure(-1, "calibration failure, please try again.");

                String failureMsg = "calibration failure, please try again.";
                postCalibrationFailure(-1, failureMsg);
                return;
            }
        }

        // Stopped before onSuccess for the same reason: the callback may start a new session at
        // once.
        internalStopCalibration();
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("calibration", calibrationValue);
        callback.onSuccess(result);
        // Persisted under the device id only after the callback has been notified.
        CalibrationChecker.saveCalibration(this.mDevice.getId(), calibrationValue);

        endTime = System.currentTimeMillis();
        // post success
        postCalibrationSuccess(calibrationValue);
    }

    /**
     * Returns at once when no session runs, so completion, timeout and cancel can all call it
     * without repeating the teardown.
     */
    private void internalStopCalibration() {
        if (!this.started) {
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        cache.clear();
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this);
        }
        this.started = false;
    }

    private void postCalibrationFailure(int code, String msg) {
        // Failure record carries the session's start and end times plus the code and message.
        CloudEvent event = CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "activity calibration: failure").setSubtype("ActivityCalibration");
        event.put("code", code);
        event.put("msg", msg);
        DatabaseManager.postCloudEventSave(event);
    }

    private void postCalibrationSuccess(double calibrationValue) {
        CloudEvent event = CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "activity calibration: success").setSubtype("ActivityCalibration");
        event.put("calibration", calibrationValue);
        DatabaseManager.postCloudEventSave(event);
    }

    private void postCalibrationTimeout() {
        DatabaseManager.postCloudEventSave(CloudEvent.userEvent(mDevice.getSn(),
                startTime, endTime, "activity calibration: timeout").setSubtype("ActivityCalibration"));
    }

    /**
     * Registration makes the bus deliver SampleWrapper events to onDataReceived; the check avoids
     * registering twice.
     */
    private void startMonitorData() {
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this);
        }
    }

    /**
     * Wraps each sample and runs it through onDataReceived, so the device and flash filters and
     * the 30-sample threshold apply as for bus delivery.
     */
    public void calibration(SampleData... dataList) {
        for (SampleData data : dataList) {
            SampleWrapper wrapper = new SampleWrapper();
            wrapper.sample = data;
            onDataReceived(wrapper);
        }
    }

    public void calibration(List<SampleData> dataList) {
        for (SampleData data : dataList) {
            SampleWrapper wrapper = new SampleWrapper();
            wrapper.sample = data;
            onDataReceived(wrapper);
        }
    }

    /**
     * Samples from another device or with a different flash flag are dropped without progress.
     * Each accepted sample reports progress, and at 30 samples calibration runs.
     */
    @Subscribe()
    public void onDataReceived(SampleWrapper unit) {
        SampleData sampleData = unit.sample;
        if (!sampleData.getDeviceID().equals(this.mDevice.getId())) {
            return;
        }
        if (sampleData.isFlash() != isFlash) {
            return;
        }
        this.cache.add(sampleData);
        // min caps the result at 100; float division then truncation, e.g. 10 samples gives
        // 10/30*100 = 33.
        int percent = (int) (Math.min(this.cache.size(), sCacheSize) / (float) sCacheSize * 100);
        this.callback.onProgress(percent);
        if (this.cache.size() < sCacheSize) {
            return;
        }
        // Drops the oldest entries so exactly sCacheSize samples reach doCalibration.
        while (this.cache.size() > sCacheSize) {
            this.cache.remove(0);
        }
        doCalibration();
    }

    /**
     * A running session makes this fail with -3 and leaves that session untouched.
     */
    public void startActivityCalibration() {
        if (started) {
            callback.onFailure(-3, "previous calibration is in processing");
            return;
        }
        startTime = System.currentTimeMillis();
        callback.onStart();
        this.cache.clear();
        ActivityCalibrationHelper.this.startMonitorData();
        started = true;
        // Clears any stale runnable so only this session's timeout stays pending.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only if 30 samples were not gathered within sTimeout; it ends the session,
                // logs a timeout event and reports code -2.
                internalStopCalibration();
                postCalibrationTimeout();
                callback.onFailure(-2, "calibration can not receive 30s data during 45 seconds.");
            }
        }, sTimeout);
    }

    public boolean isCalibrating() {
        return started;
    }

    /**
     * onCancel is reported even when no session was running, because internalStopCalibration then
     * returns silently.
     */
    public void stopActivityCalibration() {
        internalStopCalibration();
        this.callback.onCancel();
    }
}
