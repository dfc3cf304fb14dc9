/*
 * Decodes 10-byte battery frames and smooths the voltage before reporting it. onDataReceived drops
 * a reading whose percentage is 15 or more points from the last reported voltage's. It then adds
 * the reading to a 20-entry history, averages that history, clamps the average to the battery's
 * range and holds it monotonic: no rise while not charging, no fall otherwise. notifyBatteryChange
 * stores lastVoltage and chargeStatus, which the next frame's checks read, and reports only when
 * the info differs from lastBatteryInfo. reset clears all of this state.
 */
package com.brirotro.sdk.battery;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.dataparser.battery.Battery;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SmoothingBatteryParser implements BatteryParser {
    public Device device;
    public DataReceiveListener listener;
    /**
     * Last reported info, compared with equals so that an identical consecutive reading is not
     * reported twice.
     */
    public volatile BatteryInfo lastBatteryInfo;

    public DeviceConnection deviceMaster;

    /**
     * Sliding window of at most 20 voltages, in the units parseVoltage returns.
     */
    public ArrayList<Double> voltageHistory = new ArrayList<>();



    /**
     * 0 means no reading yet; while it is 0, the stability check and the monotonic hold let every
     * value through.
     */
    public volatile int lastVoltage = 0;
    /**
     * Status of the latest built or notified info; resolveChargeStatus reads it to keep a complete
     * charge sticky.
     */
    public volatile BatteryInfo.ChargeStatus chargeStatus;

    public SmoothingBatteryParser(DeviceConnection deviceMaster, Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.deviceMaster = deviceMaster;
    }

    @Override
    public void reset() {
        lastVoltage = 0;
        chargeStatus = BatteryInfo.ChargeStatus.NOT_INCHARGING;
        lastBatteryInfo = null;
        voltageHistory.clear();
    }

    @Override
    public void destroy() {

    }

    /**
     * An empty list gives 0.0 / 0, which is NaN; onDataReceived averages only after the list has
     * been filled.
     */
    public final double average(ArrayList<Double> arrayList) {
        double sum = 0.0;
        for (Double i : arrayList) {
            sum = sum + i;
        }
        return sum / arrayList.size();
    }

    @Override
    public void onDataReceived(byte[] value) {
        if (value == null || value.length != 10) {
            return;
        }
        int voltage = BatteryInfo.parseVoltage(value[5], value[6]);
        BatteryInfo.ChargeStatus status = BatteryInfo.parseStatusWithDevice(device, value[3], voltage);
        BatteryInfo.parseLevel(status, voltage, value[4]);
        BrirotroLibrary.calculatePercentage(voltage, status);

        //判断电量上报是否准确，如果满足跳变条件，则忽略该条上报值，不使用用作电量的判定。
        if (!isPercentStable(voltage, status)) {
            LogUtils.e("invalid voltage : " + voltage + ", preVoltage = " + lastVoltage);
            return;
        }
        BatteryInfo batteryInfo = createBatteryInfo(value[3], value[4], new byte[]{value[5], value[6], value[7]});
        if (batteryInfo == null) {
            return;
        }
        if (voltageHistory.size() == 0) {
            // 首次收到时用当前电压填满20个，使均值从当前值开始
            for (int i = 0; i < 20; i++) {
                voltageHistory.add((double) voltage);
            }
        } else {
            voltageHistory.add((double) voltage);
        }

        // Trims the oldest entries to keep the window at 20. With 20 copies of 4000 in the window,
        // a new 3800 averages to (19×4000+3800)/20 = 3990, so each reading moves the mean by one
        // twentieth of its difference.
        while (voltageHistory.size() > 20) {
            voltageHistory.remove(0);
        }

        // The int cast truncates the average before it is clamped and held.
        voltage = smoothVoltage(batteryInfo, (int) average(voltageHistory));

        batteryInfo.setVoltage(voltage);
        // Recomputes the percentage from the smoothed voltage, replacing the raw one that
        // createBatteryInfo set.
        int per = BrirotroLibrary.calculatePercentage(voltage, batteryInfo.getStatus());
        batteryInfo.setPercent(per);
        notifyBatteryChange(device, listener, batteryInfo);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte charge_status, byte level, byte[] voltages) {
        BatteryInfo batteryInfo = createBatteryInfo(charge_status, level, voltages);
        // Direct callers get the unsmoothed result reported, even a null one.
        deviceMaster.reportBattery(batteryInfo);
        return batteryInfo;
    }

    /**
     * Clamps to VOLTAGE_MIN×1000..VOLTAGE_MAX×1000. Once a previous voltage exists, it holds that
     * value when the new one moves the wrong way: not charging, last 3900 and new 3950 returns
     * 3900; any other status, last 3900 and new 3880 also returns 3900.
     */
    public final int smoothVoltage(BatteryInfo batteryInfo, int newVoltage) {
        double batteryMax = Battery.VOLTAGE_MAX * 1000;
        double batteryMin = Battery.VOLTAGE_MIN * 1000;
        if (newVoltage < batteryMin || newVoltage > batteryMax) {
            newVoltage = (int) Math.max(batteryMin, Math.min(newVoltage, batteryMax));
        }


        // 未充电时电压不上升，充电时电压不下降
        int result = newVoltage;
        // The loop body runs once; each break simply leaves it.
        while (true) {
            if (lastVoltage == 0) {
                break;
            }
            if (batteryInfo.getStatus() == BatteryInfo.ChargeStatus.NOT_INCHARGING) {
                if (newVoltage >= lastVoltage) {
                    result = lastVoltage;
                }
            } else {
                if (newVoltage <= lastVoltage) {
                    result = lastVoltage;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Reads the byte as unsigned: 0 is not complete, 1 complete, 2 not charging, 3 abnormal, and
     * anything else unknown. Neither device nor voltage is consulted.
     */
    public final BatteryInfo.ChargeStatus toChargeStatus(byte input) {
        BatteryInfo.ChargeStatus status;
        switch (input & 0xFF) {
            case 0:
                status = BatteryInfo.ChargeStatus.INCHARGING_NOT_COMPLETE;
                break;
            case 1:
                status = BatteryInfo.ChargeStatus.INCHARGING_COMPLETE;
                break;
            case 2:
                status = BatteryInfo.ChargeStatus.NOT_INCHARGING;
                break;
            case 3:
                status = BatteryInfo.ChargeStatus.INCHARGING_ABNORMAL;
                break;
            default:
                status = BatteryInfo.ChargeStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * A previous INCHARGING_COMPLETE wins when the voltage is at least VOLTAGE_MAX×1000, so any
     * incoming status other than NOT_INCHARGING becomes complete; NOT_INCHARGING always passes
     * through unchanged.
     */
    public final BatteryInfo.ChargeStatus resolveChargeStatus(BatteryInfo.ChargeStatus status, int voltage) {
        BatteryInfo.ChargeStatus result = status;
        if (status != BatteryInfo.ChargeStatus.NOT_INCHARGING) {
            if (chargeStatus == BatteryInfo.ChargeStatus.INCHARGING_COMPLETE
                    && voltage >= Battery.VOLTAGE_MAX * 1000) {
                result = BatteryInfo.ChargeStatus.INCHARGING_COMPLETE;
            }
        }
        return result;
    }

    public final void notifyBatteryChange(Device device, DataReceiveListener listener, BatteryInfo batteryInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", batteryInfo);

        // Both fields update on every call, even when the report below is skipped as a duplicate.
        lastVoltage = batteryInfo.getVoltage();
        chargeStatus = batteryInfo.getStatus();
        if (lastBatteryInfo == null || !lastBatteryInfo.equals(batteryInfo)) {
            VitalLog.printI("handleDataReceived -- onBatteryChange: name = " + device.getName() + ", data = " + map);
            lastBatteryInfo = batteryInfo;
            deviceMaster.reportBattery(batteryInfo);
            if (listener != null) {
                listener.onBatteryChange(device, map);
            }
        }
    }

    /**
     * Converts the last and new voltages to percentages with Battery.getPercent; a gap of 15
     * points or more fails, and with no previous voltage the check passes.
     */
    public final boolean isVoltageStable(int newVoltage) {
        if (lastVoltage == 0) {
            return true;
        }
        //拿上一条电量值与当前代比较的时候，使用两个电量值计算电池百分比，比较，从而确保计算的电池百分比一致性。
        int lastPercent = (int) (Battery.getPercent(lastVoltage / 1000.0) * 100.0);
        int newPercent = (int) (Battery.getPercent(newVoltage / 1000.0) * 100.0);
        int priorVoltage = Math.abs(lastPercent - newPercent);
        if (priorVoltage >= 15) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same 15-point rule, but computes both percentages with calculatePercentage and the
     * new status; 80 then 62 gives 18 and the frame is dropped, while 80 then 70 gives 10 and
     * passes.
     */
    public final boolean isPercentStable(int newVoltage, BatteryInfo.ChargeStatus status) {
        if (lastVoltage == 0) {
            return true;
        }
        int lastPercent = BrirotroLibrary.calculatePercentage(lastVoltage, status);
        int newPercent = BrirotroLibrary.calculatePercentage(newVoltage, status);
        int priorVoltage = Math.abs(lastPercent - newPercent);
        if (priorVoltage >= 15) {
            return false;
        }
        return true;
    }

    /**
     * Errors are logged and give null. The method also writes chargeStatus, so a direct
     * parseBatteryInfo call affects the next resolveChargeStatus.
     */
    public BatteryInfo createBatteryInfo(byte charge_status, byte level, byte[] voltages) {
        BatteryInfo batteryInfo = null;
        try {
            BatteryInfo.ChargeStatus status = toChargeStatus(charge_status);
            int voltage = BatteryInfo.parseVoltage(voltages[0], voltages[1]);
            BatteryInfo.parseLevel(status, voltage, level);
            batteryInfo = new BatteryInfo(device, charge_status, level, voltages);
            if (voltages.length == 3) {
                byte temperature = voltages[2];
                batteryInfo.setTemperature(BatteryInfo.parseTemperature(temperature));
            }
            batteryInfo.setStatus(resolveChargeStatus(status, voltage));
            batteryInfo.setVoltage(voltage);
            int percentage = BrirotroLibrary.calculatePercentage(voltage, batteryInfo.getStatus());
            batteryInfo.setPercent(percentage);
            chargeStatus = batteryInfo.getStatus();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return batteryInfo;
    }
}
