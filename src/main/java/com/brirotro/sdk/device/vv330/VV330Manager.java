/*
 * Wraps one Device, mDevice, for VV330 operations. Data-stream mode changes go through the
 * EcgDeviceMaster that DeviceHub returns for mDevice. Animal heart-rate algorithm flags are read
 * and written through the DeviceSetup singleton. Activity and posture calibrations each run on a
 * helper held in a field. A helper is kept while it reports a run in progress; otherwise a start
 * replaces it with one bound to the new callback. Cancels act on the last helper created, if any.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.activity.ActivityCalibrationHelper;
import com.brirotro.sdk.data.stream.posture.PostureCalibrationHelper;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Map;

public class VV330Manager implements IVV330 {

  public static final String TAG = "VV330Manager";
  public Device mDevice;
  public ActivityCalibrationHelper activityCalibrationHelper;
  public PostureCalibrationHelper postureCalibrationHelper;

  public VV330Manager(Device device) {
    mDevice = device;
  }

  /**
   * Looks up or creates the device's handler through DeviceHub. The cast throws ClassCastException
   * if that handler is not an EcgDeviceMaster.
   */
  private EcgDeviceMaster getMaster(Device device) {
    return (EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
  }

  @Override
  public void switchToDualMode(Device device, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToDualMode");
    // The mode goes to mDevice's handler. As in the other switchTo methods here, the device
    // argument only feeds the log prefix.
    getMaster(mDevice).setDataStreamMode(DataStreamMode.DualMode, callback);
  }

  @Override
  public void switchToLiveMode(Device device, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToLiveMode");
    getMaster(mDevice).setDataStreamMode(DataStreamMode.LiveMode, callback);
  }

  @Override
  public void switchToFullDualMode(Device device, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToFullDualMode");
    getMaster(mDevice).setDataStreamMode(DataStreamMode.FullDualMode, callback);
  }

  @Override
  public void switchToNoneMode(Device device, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToNoneMode");
    getMaster(mDevice).setDataStreamMode(DataStreamMode.None, callback);
  }

  @Override
  public void switchToRTSMode(Device device, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToRTSMode");
    getMaster(mDevice).setDataStreamMode(DataStreamMode.RTSMode, callback);
  }

  /**
   * Works like the fixed switchTo methods but accepts any DataStreamMode, and logs with mDevice.
   */
  public void switchToMode(DataStreamMode mode, Callback callback) {
    LogUtils.d(TAG, LogCommon.getPrefix(mDevice, this) + ", switchToMode: " + mode);
    getMaster(mDevice).setDataStreamMode(mode, callback);
  }

  /**
   * Goes through getOrCreateHandler, so reading the mode can create a handler for mDevice if none
   * exists yet.
   */
  public DataStreamMode getDataStreamMode() {
    return getMaster(mDevice).getDataStreamMode();
  }

  /**
   * DeviceSetup builds the key from the device id, so device must be non-null. It returns false
   * when nothing has been stored yet.
   */
  public boolean isAnimalHrAlgoEnable(Device device) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", getAnimalHrAlgoEnable");
    return DeviceSetup.getInstance().isAnimalHrAlgoEnable(device);
  }

  public void setAnimalHrAlgoEnable(Device device, boolean enable) {
    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", setAnimalHrAlgoEnable: " + enable);
    DeviceSetup.getInstance().setAnimalHrAlgoEnable(device, enable);
  }

  /**
   * Applies the flag to mDevice.
   */
  public void setAnimalHrAlgoEnable(boolean enable) {
    setAnimalHrAlgoEnable(mDevice, enable);
  }

  /**
   * Starts activity calibration of mDevice with a helper bound to this callback.
   */
  public synchronized void startActivityCalibration(CalibrationCallback callback) {
    if (activityCalibrationHelper == null || !activityCalibrationHelper.isCalibrating()) {
      // Each start binds a new helper to its own callback, unless a run is still in progress:
      // that run keeps its helper, which answers error -3.
      activityCalibrationHelper = new ActivityCalibrationHelper(mDevice, false, callback);
    }
    // Runs on whichever helper the check left in place. When a running helper was kept, the
    // callback passed to this call is never used.
    activityCalibrationHelper.startActivityCalibration();
  }

  public synchronized void cancelCurrentActivityCalibration() {
    // Before the first start there is nothing to stop. Afterwards the last helper created is
    // stopped, whether or not it is still calibrating.
    if (activityCalibrationHelper == null) {
      return;
    }
    activityCalibrationHelper.stopActivityCalibration();
  }

  /**
   * Starts the lying posture calibration of mDevice.
   */
  public void startCalibrateLying(CalibrationCallback callback) {
    // This method and startCalibrateSitting are not synchronized, unlike the cancel methods, so
    // concurrent first calls may each create a helper. A start while no run is in progress binds
    // a new helper to its own callback.
    if (postureCalibrationHelper == null || !postureCalibrationHelper.isCalibrating()) {
      postureCalibrationHelper = new PostureCalibrationHelper(mDevice, false, callback);
    }
    postureCalibrationHelper.startCalibrateLying();
  }

  /**
   * Starts the sitting posture calibration of mDevice.
   */
  public void startCalibrateSitting(CalibrationCallback callback) {
    if (postureCalibrationHelper == null || !postureCalibrationHelper.isCalibrating()) {
      postureCalibrationHelper = new PostureCalibrationHelper(mDevice, false, callback);
    }
    // Lying and sitting share one helper. A sitting start during a lying run reuses the running
    // helper and keeps that helper's callback.
    postureCalibrationHelper.startCalibrateSitting();
  }

  /**
   * Stops the current posture calibration.
   */
  public synchronized void cancelCurrentPostureCalibration() {
    // Without an earlier posture start there is no helper to stop.
    if (postureCalibrationHelper == null) {
      return;
    }
    postureCalibrationHelper.stopPostureCalibration();
  }

  /**
   * The negative constants name calibration error codes, such as a timeout, a run already in
   * progress, or sitting calibration being required first.
   */
  public interface CalibrationCallback {
    int CALIBRATION_FAILED = -1;
    int CALIBRATION_TIMEOUT = -2;
    int CALIBRATION_IN_PROCESS = -3;
    int UNKNOWN_POSTURE_TYPE = -4;
    int SITTING_CALIBRATION_FIRST_PLEASE = -5;

    void onStart();

    void onProgress(int progress);

    void onSuccess(Map<String, Object> result);

    void onCancel();

    void onFailure(int errorCode, String errorMsg);
  }

}
