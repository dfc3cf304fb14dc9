/*
 * Turns 10-byte battery frames into BatteryInfo updates. handleBatteryData checks the frame and
 * the size of the voltage jump, builds the info through createBatteryInfo and resolveChargeStatus,
 * averages the voltage over a 20-sample history, lets applyVoltage clamp it, and passes it to
 * notifyBatteryChange to report. State carried between calls lives in lastVoltage, chargeStatus,
 * voltageHistory and lastBatteryInfo. A lastVoltage of 0 means no reading has been accepted yet,
 * which turns off both the jump check and the direction hold.
 */
package com.brirotro.sdk.battery2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.dataparser.battery.Battery;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.BatteryInfo.ChargeStatus;
import com.brirotro.sdk.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * BatteryDataHandler handles battery data from the sensor, updating the battery information and
 * notifying the listener when the battery status changes.
 * <p>
 * lastVoltage与充电状态有关。
 * 不充电时，电压只降不升。
 * 充电时，电压只升不降。
 */
public class BatteryDataHandler {

    public DeviceConnection deviceMaster;
    public DataReceiveListener listener;
    public Device device;
    /**
     * Holds 20 samples once the first frame is accepted, with the oldest dropped first.
     */
    public final ArrayList<Double> voltageHistory = new ArrayList<>(); //记录20个电压作平滑预处理
    /**
     * Set only in notifyBatteryChange from the reported info, so it holds the smoothed and held
     * voltage, not the raw frame value.
     */
    public volatile int lastVoltage = 0; //初始电压0
    /**
     * resolveChargeStatus reads this to keep INCHARGING_COMPLETE once it has been reached at full
     * voltage.
     */
    public volatile ChargeStatus chargeStatus;
    public volatile BatteryInfo lastBatteryInfo;
    /**
     * Static, so every handler shares one value; it only keeps identical consecutive frames from
     * being logged again.
     */
    public static String lastRawData = "";

    public BatteryDataHandler(DeviceConnection deviceMaster, Device device, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.device = device;
        this.listener = listener;
    }

    public final double average(ArrayList<Double> arrayList) {
        double sum = 0;
        for (Double i : arrayList) {
            sum += i;
        }
        return sum / arrayList.size();
    }

    /**
     * Reports the new info directly, without the frame checks, smoothing and duplicate filter of
     * handleBatteryData; the info may be null if creation threw.
     */
    public BatteryInfo parseBatteryInfo(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        BatteryInfo info = createBatteryInfo(chargeState, voltageLevel, voltageByteArray);
        deviceMaster.reportBattery(info);
        return info;
    }

    public interface BatteryStatusListener {
        void onChargeStatusChanged(ChargeStatus status, BatteryInfo info);
    }


    /**
     * Makes the next frame count as the first one; lastBatteryInfo is kept, so the duplicate check
     * still compares against the reading from before the reset.
     */
    public void reset() {
        lastVoltage = 0;
        chargeStatus = ChargeStatus.NOT_INCHARGING;
        voltageHistory.clear();
    }

    public final void notifyBatteryChange(DataReceiveListener listener, BatteryInfo info) {
        Map<String, Object> data = new HashMap<>();
        data.put("data", info);
        lastVoltage = info.getVoltage();// 记录上次电压值
        chargeStatus = info.getStatus();// 记录充电状态
        // lastVoltage and chargeStatus above are updated even when this info equals the last one
        // and nothing is reported.
        if (lastBatteryInfo == null || !lastBatteryInfo.equals(info)) {// 防止重复回调
            VitalLog.printI("handleDataReceived -- onBatteryChange: name = " + device.getName() + ", data = " + data);
            lastBatteryInfo = info;
            deviceMaster.reportBattery(info);
            if (listener != null) {
                listener.onBatteryChange(device, data);
            }
        }
    }

    /**
     * Resolves the charge status based on the battery info.
     *
     * @param info The battery info to resolve the charge status from.
     */
    public final void resolveChargeStatus(BatteryInfo info) {
        // A reported COMPLETE below Battery.VOLTAGE_MAX * 1000 becomes INCHARGING_NOT_COMPLETE;
        // otherwise a previous COMPLETE at or above that limit is kept; any other status passes
        // through, and NOT_INCHARGING is never changed.
        if (info.getStatus() != ChargeStatus.NOT_INCHARGING) {
            // 充电完成但电压未达最大值时，修正为未充满
            info.setStatus(info.getStatus() == ChargeStatus.INCHARGING_COMPLETE && info.getVoltage() < Battery.VOLTAGE_MAX * 1000 ? ChargeStatus.INCHARGING_NOT_COMPLETE : (chargeStatus == ChargeStatus.INCHARGING_COMPLETE && info.getVoltage() >= Battery.VOLTAGE_MAX * 1000 ? ChargeStatus.INCHARGING_COMPLETE : info.getStatus()));
        }
    }

    /**
     * 通过平滑数据修正电压
     *
     * @param info       battery info
     * @param rawVoltage voltage
     */
    public final void applyVoltage(BatteryInfo info, int rawVoltage) {
        // 防止数据异常
        if (rawVoltage < Battery.VOLTAGE_MIN * 1000 || rawVoltage > Battery.VOLTAGE_MAX * 1000) {
            LogUtils.w("out of battery voltage range: raw = " + rawVoltage);
            // The sample is clamped into the range instead of being dropped.
            rawVoltage = (int) Math.max(Battery.VOLTAGE_MIN * 1000, Math.min(rawVoltage, Battery.VOLTAGE_MAX * 1000));
        }

        // 未充电时电压不升，充电时电压不降；首次（lastVoltage为0）不修正
        if (lastVoltage != 0 && ((info.getStatus() == ChargeStatus.NOT_INCHARGING ? rawVoltage >= lastVoltage : rawVoltage <= lastVoltage))) {
            // Example: not charging, with lastVoltage 3900 and input 3950 or 3900, the value stays
            // 3900; charging with input 3850 also stays 3900.
            rawVoltage = lastVoltage;
        }

        // Replaces the percent set in createBatteryInfo, so the reported percent follows the
        // smoothed voltage.
        int percent = (int) (Battery.getPercent(rawVoltage / 1000.0) * 100);
        info.setPercent(percent);
        info.setVoltage(rawVoltage);
    }


    public void handleBatteryData(byte[] btValues) {
        // [3] charge state, [4] voltage level, [5] voltage high, [6] voltage low

        if (btValues == null || btValues.length != 10) {
            return;
        }


        String rawData = ByteUtils.getRawData(btValues);
        if (!rawData.equals(lastRawData)) {
            LogUtils.w("battery data▌: " + ByteUtils.getRawData(btValues));
            lastRawData = rawData;
        }


        // Bytes 5 and 6 form a big-endian unsigned value, e.g. 0x0F, 0x3C gives 3900.
        int voltage = ((btValues[5] & 0xff) << 8) | (btValues[6] & 0xff);
        if (!isVoltageValid(voltage)) {
            LogUtils.e("invalid voltage : " + voltage);
            return;
        }

        BatteryInfo info = createBatteryInfo(btValues[3], btValues[4], new byte[]{btValues[5], btValues[6]});
        if (info == null) {
            return;
        }
        // Filling all 20 slots with the first sample means each later sample moves the average by
        // only a twentieth.
        if (voltageHistory.size() == 0) {
            for (int i = 0; i < 20; i++) {
                voltageHistory.add((double) voltage);
            }
        } else {
            voltageHistory.add((double) voltage);
        }
        while (voltageHistory.size() > 20) {
            voltageHistory.remove(0);
        }
        // 电压平滑预处理
        voltage = (int) average(voltageHistory);
        applyVoltage(info, voltage);
        notifyBatteryChange(listener, info);

    }


    /**
     * 判断电压是否异常
     */
    public final boolean isVoltageValid(int rawVoltage) {
        boolean valid = true;
        if (lastVoltage != 0) {
            // Truncated percentages are compared, not voltages; a change of 15 points or more in
            // either direction fails, so the frame never enters the history.
            int lastPercentage = (int) (Battery.getPercent(lastVoltage / 1000.0) * 100);
            int voltagePercentage = (int) (Battery.getPercent(rawVoltage / 1000.0) * 100);
            int diff = Math.abs(lastPercentage - voltagePercentage);
            // 电量跳变达到15%视为异常
            valid = diff < 15;
        }

        return valid;

    }


    /**
     * Returns null when construction or status resolution throws.
     */
    public BatteryInfo createBatteryInfo(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        BatteryInfo info = null;
        try {
            info = new BatteryInfo(device, chargeState, voltageLevel, voltageByteArray);
            resolveChargeStatus(info);
            info.setPercent(BrirotroLibrary.calculatePercentage(info.getVoltage(), info.getStatus()));
            chargeStatus = info.getStatus();

        } catch (Exception e) {
            // If construction throws, info stays null; a throw after construction returns the info
            // already built.
            LogUtils.e(e);
        }
        return info;
    }

}
