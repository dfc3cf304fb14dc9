/*
 * Forwards record-access and device reads for a BLE SIG glucose meter to the GlucoseDeviceMaster
 * that DeviceHub holds for the device. The constructor rejects other models, and each method is
 * synchronized on the manager, so calls through one manager object are dispatched one at a time.
 */
package com.brirotro.sdk.device.sig.glucose;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.device.sig.IRecordAccessController;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.GlucoseDeviceMaster;

public class BleSIG_GlucoseManager implements IRecordAccessController {

    public Device mDevice;

    public GlucoseDeviceMaster masterGlucose;

    public BleSIG_GlucoseManager(Device device){
        this.mDevice = device;
        // The model check runs before the hub lookup, so no handler is requested for a non-glucose
        // device; mDevice is already set when the exception is thrown.
        if(device.getModel() != DeviceModel.BleSig_Glucose) throw new RuntimeException("not a glucose device");
        masterGlucose = (GlucoseDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    @Override
    public synchronized void getAllRecords(Callback cb) {
        masterGlucose.getAllRecords(cb);
    }

    @Override
    public synchronized void getNewRecords(Callback cb) {
        masterGlucose.getNewRecords(cb);
    }

    @Override
    public synchronized void getLastRecord(Callback cb) {
        // The interface's single-record calls map onto the master's plural-named methods, and
        // readBatteryLevel below maps onto readBatteryInfo.
        masterGlucose.getLastRecords(cb);
    }

    @Override
    public synchronized void getFirstRecord(Callback cb) {
        masterGlucose.getFirstRecords(cb);
    }

    @Override
    public synchronized void deleteAllRecords(Callback cb) {
        masterGlucose.deleteAllRecords(cb);
    }

    @Override
    public synchronized void readCurrentTime(Callback readCB) {
        masterGlucose.readCurrentTime(readCB);
    }

    @Override
    public synchronized void readBatteryLevel(Callback readCB) {
        masterGlucose.readBatteryInfo(readCB);
    }

    @Override
    public synchronized   void readDeviceInfo(Callback readCB) {
        masterGlucose.readDeviceInfo(readCB);
    }

}
