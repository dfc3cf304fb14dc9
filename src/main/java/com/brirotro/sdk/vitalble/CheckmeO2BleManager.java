/*
 * Adapts a Checkme O2 device to VitalBleHandler. start and stop reset and release a DataReceiver,
 * and handleData passes non-empty byte arrays to the pending command's parser. dispatchVitalData
 * turns a parsed parameter map into a VitalData record, wraps it in SampleData and hands both to
 * the listener. The device and listener given to the constructor are shared by the receiver and by
 * dispatchVitalData.
 */
package com.brirotro.sdk.vitalble;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.datahandler.DataReceiver;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;

import java.util.HashMap;
import java.util.Map;

public class CheckmeO2BleManager implements VitalBleHandler {

    public static final String TAG = "CheckmeO2_VitalBleManager";

    public Device device;
    public DataReceiver vitalManager;
    public DataReceiveListener listener;


    public CheckmeO2BleManager(Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.vitalManager = new DataReceiver(device, listener);
    }

    @Override
    public void start() {
        vitalManager.reset();
    }

    @Override
    public void stop() {
        vitalManager.release();
    }

    @Override
    public void handleData(DeviceConnection connection, RealCommand realCommand, byte[] value) {
        // No frame or checksum check happens here: the whole array goes to the command, and null
        // or empty arrays or a null command are dropped silently.
        if (value != null && value.length > 0) {
            if (realCommand != null) {
                realCommand.parseResponse(value);
            }
        }
    }

    public void dispatchVitalData(Map<String, Object> params) {
        // Working on a copy keeps the caller's map free of the key rename and the added "data"
        // entry.
        Map<String, Object> clone = new HashMap<>();
        clone.putAll(params);
        // params must hold an Integer under leadOnCheckMe; a missing value throws
        // NullPointerException when unboxed. The same number is moved to the shared leadOn key.
        int leadOff = (Integer) clone.get(CheckmeO2Constants.DataKeys.leadOnCheckMe);
        clone.remove(CheckmeO2Constants.DataKeys.leadOnCheckMe);
        clone.put(DataType.DataKey.leadOn, leadOff);

        VitalData sampleData = new VitalData();
        sampleData.deviceID = device.getId();
        sampleData.deviceModel = DeviceModel.Checkme_O2;
        sampleData.deviceName = device.getName();
        sampleData.deviceSN = device.getSn();
        // The time entry must be a Long; the same value becomes the record time, its time entry
        // and its receiveTime entry.
        sampleData.setTime((Long)clone.get(DataType.DataKey.time));
        sampleData.putData(DataType.DataKey.time, clone.get(DataType.DataKey.time));
        sampleData.putData(DataType.DataKey.receiveTime, clone.get(DataType.DataKey.time));
        sampleData.putData(DataType.DataKey.flash, false);
        sampleData.putData(DataType.DataKey.rssi, device.getRssi());
        sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(device.getExtras()));
        sampleData.addExtras(clone);

        SampleData sampleDate2SDK = new SampleData(sampleData);
        if (listener != null) {
            // The listener gets the renamed map plus the SampleData under "data"; with no listener
            // the record is built and then discarded.
            clone.put("data", sampleDate2SDK);
            listener.onReceiveData(device, clone);
        }
    }

}
