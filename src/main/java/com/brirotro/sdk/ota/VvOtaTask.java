/*
 * Adds an optional BLE connection step to the base OTA flow. After start, devices that need it are
 * connected through the hub first, and the DFU begins once the device reports ready. Other devices
 * go straight to DFU. A connection error ends the task through failWithError.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.bp5s.DeviceNameFilter;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

public class VvOtaTask extends OTATask {

    public static final String TASK_NAME = "VV_OTA";

    public VvOtaTask(Context context, Device device) {
        super(context, device);
    }

    /**
     * Overrides the base flow, so the file check and DFU launch happen in startDfu after any
     * connection step.
     */
    @Override
    public void execute2() {
        start();
        if (needsBleConnect()) {
            if (!VitalClient.getInstance().isConnected(device)) {
                // not connected
                // connect
                connectDevice(new BluetoothConnectListener() {
                    @Override
                    public void onStart(Device device) {
                        // ignore
                    }

                    @Override
                    public void onError(Device device, int error, String message) {
                        failWithError(error, message);
                    }

                    @Override
                    public void onDeviceReady(Device device) {
                        // DFU waits for the ready callback, not just the start of the connection.
                        startDfu();
                    }
                });
            } else {
                startDfu();
            }
        } else {
            startDfu();
        }
    }

    /**
     * CheckmeO2 devices, and names the filter marks as direct-DFU, skip the connection step. Every
     * other device must be connected first.
     */
    public boolean needsBleConnect() {
        if (DeviceInfoUtils.isCheckmeO2(device)) {
            return false;
        }
        return !DeviceNameFilter.isDirectDfuDevice(device.getName());
    }

    /**
     * Unlike the base execute2, this registers the progress listener under device.getId(), not the
     * overridable address field.
     */
    public void startDfu() {
        if (checkFile && !isFileSupported()) {
            failWithError(4039,
                    "not supported file: " + file.getName());
            return;
        }
        // set progress listener
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, device.getId());
        startDfuService();
    }
}
