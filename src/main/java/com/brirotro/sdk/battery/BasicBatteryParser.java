/*
 * Turns 10-byte battery frames into BatteryInfo objects and reports each one without smoothing.
 * onDataReceived picks the status, level, voltage and temperature bytes out of the frame,
 * createBatteryInfo decodes them, and notifyBatteryChange records the voltage, reports to the
 * device connection and calls the listener. parseBatteryInfo decodes the same way for direct
 * callers and reports the result, but it neither notifies the listener nor updates voltage.
 */
package com.brirotro.sdk.battery;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class BasicBatteryParser implements BatteryParser {

    /**
     * Voltage of the last notified reading; reset puts it back to 0.
     */
    public volatile int voltage = 0;

    public DeviceConnection deviceMaster;

    public Device device;

    public DataReceiveListener listener;


    public BasicBatteryParser(DeviceConnection deviceMaster, Device device, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void reset() {
        voltage = 0;
    }

    @Override
    public void destroy() {

    }

    /**
     * The listener receives the info wrapped in a map under the key "data"; a null listener is
     * skipped, but the voltage and the device report are still updated.
     */
    public final void notifyBatteryChange(Device device, DataReceiveListener listener, BatteryInfo batteryInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", batteryInfo);

        voltage = batteryInfo.getVoltage();
        deviceMaster.reportBattery(batteryInfo);
        VitalLog.printI("handleDataReceived -- onBatteryChange: name = " + device.getName() + ", data = " + map);
        if (listener != null) {
            listener.onBatteryChange(device, map);
        }
    }


    @Override
    public void onDataReceived(byte[] value) {
        // Null frames and frames of any length other than 10 are dropped silently; byte 3 is the
        // status, byte 4 the level, bytes 5 and 6 the voltage and byte 7 the temperature.
        if (value != null && value.length == 10) {
            BatteryInfo batteryInfo = createBatteryInfo(value[3], value[4], new byte[]{value[5], value[6], value[7]});
            // createBatteryInfo returns null when decoding throws, so that frame produces no
            // notification.
            if (batteryInfo == null) {
                return;
            }
            notifyBatteryChange(device, listener, batteryInfo);
        }
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte charge_status, byte level, byte[] voltages) {
        BatteryInfo batteryInfo = createBatteryInfo(charge_status, level, voltages);
        deviceMaster.reportBattery(batteryInfo);
        return batteryInfo;
    }

    /**
     * Any exception during decoding is logged and yields null; for example, a voltages array
     * shorter than two bytes ends that way. Temperature is set only when exactly three bytes are
     * given.
     */
    public final BatteryInfo createBatteryInfo(byte charge_status, byte level, byte[] voltages) {
        BatteryInfo batteryInfo = null;
        try {
            int voltage = BatteryInfo.parseVoltage(voltages[0], voltages[1]);
            BatteryInfo.ChargeStatus status = BatteryInfo.parseStatusWithDevice(device, charge_status, voltage);
            BatteryInfo.parseLevel(status, voltage, level);
            batteryInfo = new BatteryInfo(device, charge_status, level, voltages);
            if (voltages.length == 3) {
                byte temperature = voltages[2];
                batteryInfo.setTemperature(BatteryInfo.parseTemperature(temperature));
            }
            batteryInfo.setStatus(status);
            batteryInfo.setVoltage(voltage);
            int product = DeviceInfoUtils.getProductType(device);
            int percentage = BrirotroLibrary.calculatePercentage(voltage, batteryInfo.getStatus(), product);
            // The percentage is forced to 100 when charging is abnormal and the voltage exceeds
            // 4100; INCHARGING_ABNORMAL at 4150 gives 100, while at exactly 4100 the computed
            // value is kept.
            batteryInfo.setPercent(status == BatteryInfo.ChargeStatus.INCHARGING_ABNORMAL && voltage > 4100 ? 100 : percentage);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return batteryInfo;
    }

}
