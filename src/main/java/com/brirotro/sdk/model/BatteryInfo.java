/*
 * Decodes a battery report from a device (a charge-status byte and a two-byte big-endian voltage)
 * into a charge status, a level from 1 to 5 and a readable summary string. The constructor must
 * parse the voltage first, because both the level and, from firmware "2.2.2" on, the charge status
 * depend on it. The firmware version is read from the Device through DeviceInfoUtils. The level
 * then drives the capability checks and the text helpers, where a lower level means a higher
 * voltage.
 */
package com.brirotro.sdk.model;

import androidx.annotation.Keep;

import com.brirotro.sdk.common.utils.VersionUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Fields are public and also have accessors. equals and hashCode cover status, level, voltage,
 * percent and notifyStr, but not temperature.
 */
@Keep
public class BatteryInfo implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2856538838259227820L;

    /**
     * Ranges from 1 (voltage at or above 3790) to 5 (below 3100), as assigned by parseLevel.
     */
    public int level;
    public ChargeStatus status;
    public int voltage;
    /**
     * The constructor never assigns this, so it stays 0 unless setPercent is called.
     */
    public int percent;
    @Deprecated
    public Integer temperature;
    /**
     * Built once in the constructor; setLevel, setStatus and setVoltage do not rebuild it, so it
     * can describe old values.
     */
    public String notifyStr;

    /**
     * voltageBytes needs at least two elements. For example, bytes 0x0E, 0xD8 give voltage 3800
     * and level 1; with status byte 0x01 on firmware "2.2.2" or later the status is
     * INCHARGING_STOPPED.
     */
    public BatteryInfo(Device device, byte batteryStatus, byte batteryLevel, byte[] voltageBytes) {
        voltage = parseVoltage(voltageBytes);

        // Must follow parseVoltage, since the newer status table splits status 0x01 by voltage.
        status = parseStatusWithDevice(device, batteryStatus, voltage);
        level = parseLevel(status, voltage, batteryLevel);

        // For level 1 this begins "V3≤V, ", then the charger text, then "Can OTA, can ADC/ACC
        // sampling, can BLE transmission".
        notifyStr =
                getLevelString(level) + ", " + getChargeStatusString(status, voltage) + ", " + getLevelDescription(level);
    }

    /**
     * Reads this object's level field, not the level passed to getLevelDescription, so a
     * description asked for another level still reports this object's OTA ability.
     */
    private String getOTAString() {
        return canOTA() ? "Can OTA" : "Can not OTA";
    }

    public String getNotifyStr() {
        return notifyStr;
    }

    public void setNotifyStr(String notifyStr) {
        this.notifyStr = notifyStr;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public ChargeStatus getStatus() {
        return status;
    }

    public void setStatus(ChargeStatus status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    /**
     * True for levels 3 to 5, that is, a voltage below 3600.
     */
    public boolean isLowBattery() {
        return level >= 3;
    }

    @Deprecated
    public boolean needWarming() {
        return isLowBattery();
    }

    /**
     * True for levels 1 to 3, that is, a voltage of at least 3400.
     */
    public boolean canSampling() {
        return level <= 3;
    }

    /**
     * True for levels 1 to 4, that is, a voltage of at least 3100.
     */
    public boolean canBleTransmission() {
        return level <= 4;
    }

    /**
     * True only at level 1, that is, a voltage of at least 3790 as set by the constructor.
     */
    public boolean canOTA() {
        return level <= 1;
    }

    @Override
    public String toString() {
        // Unlike toShortString, this also includes the level's capability description.
        return "BatteryInfo{" + "status=" + status + ", " + "level=" + level + "(" + getLevelString(level) + ")" + ", " + getLevelDescription(level) + ", percent=" + percent + ", "
                + "voltage=" + voltage + '}';
    }

    public String toShortString() {
        return "BatteryInfo{" + "status=" + status + ", " + "level=" + level + "(" + getLevelString(level) + ")" + ", " + "percent=" + percent + ", " + "voltage=" + voltage + '}';
    }

    /**
     * A null status throws NullPointerException at the switch. Every current constant has a case,
     * so the trailing empty string is returned only for a constant added later without one.
     */
    public String getChargeStatusString(ChargeStatus status, int voltage) {
        String outChargeStr = "Charger is not connected";
        String completeStr = "Charger is connected, charging is complete";
        String notCompleteStr = "Charger is connected, in charging";
        String abnormalStr = "Charger is connected but charging is abnormal, please try again";
        String unknownStr = "unknown charger status";
        String notStarted = "Charger is connected, charging is not started, please try again";
        String stopped = "Charger is connected, charging is stopped, please try again";

        switch (status) {
            case INCHARGING_NOT_COMPLETE:
                return notCompleteStr;
            case INCHARGING_COMPLETE:
                return completeStr;
            case NOT_INCHARGING:
                return outChargeStr;
            case INCHARGING_ABNORMAL:
                return abnormalStr;
            case INCHARGING_STOPPED:
                return stopped;
            case INCHARGING_NOT_STARTED:
                return notStarted;
            case UNKNOWN:
                return unknownStr;
        }
        return "";
    }

    /**
     * Levels outside 1 to 5, for example after setLevel(0), yield an empty string.
     */
    public String getLevelString(int level) {

        String str = "";
        switch (level) {
            case 5:
                str = "V<V0";
                break;
            case 4:
                str = "V0≤V<V1";
                break;
            case 3:
                str = "V1≤V<V2";
                break;
            case 2:
                str = "V2≤V<V3";
                break;
            case 1:
                str = "V3≤V";
                break;
        }

        return str;
    }

    /**
     * Levels outside 1 to 5 yield an empty string. Levels 1 to 4 start with the OTA text taken
     * from this object's own level.
     */
    public String getLevelDescription(int level) {

        String str = "";
        switch (level) {
            case 5:
                str = "Cannot do anything, low battery warning";
                break;
            case 4:
                str =
                        getOTAString() + ", can not ADC/ACC sampling, " + "can BLE transmission, low battery " + "warning";
                break;
            case 3:
                str = getOTAString() + ", can ADC/ACC sampling, can BLE transmission, low battery " + "warning";
                break;
            case 2:
                str = getOTAString() + ", can ADC/ACC sampling, can BLE transmission, no low battery warning";
                break;
            case 1:
                str = getOTAString() + ", can ADC/ACC sampling, can BLE transmission";
                break;
        }

        return str;
    }

    // ===== parse byte =====

    private static ChargeStatus parseStatus(byte status) {
        // Masking gives an unsigned value from 0 to 255. Only 0x00 to 0x03 have meanings and
        // everything else is UNKNOWN; this table is used for firmware before "2.2.2".
        ChargeStatus chargeStatus;
        switch (status & 0xff) {
            case 0x00:
                chargeStatus = ChargeStatus.INCHARGING_NOT_COMPLETE;
                break;
            case 0x01:
                chargeStatus = ChargeStatus.INCHARGING_COMPLETE;
                break;
            case 0x02:
                chargeStatus = ChargeStatus.NOT_INCHARGING;
                break;
            case 0x03:
                chargeStatus = ChargeStatus.INCHARGING_ABNORMAL;
                break;
            default:
                chargeStatus = ChargeStatus.UNKNOWN;
        }
        return chargeStatus;
    }

    /**
     * Status 0x01 is split by voltage: below 3500 it is INCHARGING_NOT_STARTED, from 3500 to 4099
     * INCHARGING_STOPPED, and from 4100 INCHARGING_COMPLETE. For example, 3800 gives
     * INCHARGING_STOPPED.
     */
    private static ChargeStatus parseStatusAfter_v2_2_2(byte status, int voltage) {
        ChargeStatus chargeStatus;
        switch (status & 0xff) {
            case 0x00:
                chargeStatus = ChargeStatus.INCHARGING_NOT_COMPLETE;
                break;
            case 0x01:
                if (voltage < 3500) {
                    chargeStatus = ChargeStatus.INCHARGING_NOT_STARTED;
                } else if (voltage < 4100) {
                    chargeStatus = ChargeStatus.INCHARGING_STOPPED;
                } else {
                    chargeStatus = ChargeStatus.INCHARGING_COMPLETE;
                }
                break;
            case 0x02:
                chargeStatus = ChargeStatus.NOT_INCHARGING;
                break;
            case 0x03:
                chargeStatus = ChargeStatus.INCHARGING_ABNORMAL;
                break;
            default:
                chargeStatus = ChargeStatus.UNKNOWN;
        }
        return chargeStatus;
    }

    public static ChargeStatus parseStatusWithDevice(Device device, byte status, int voltage) {
        // A negative compareVersion result against "2.2.2" selects the older table. Otherwise the
        // voltage-aware table is used.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "2.2.2") < 0) {
            return parseStatus(status);
        } else {
            return parseStatusAfter_v2_2_2(status, voltage);
        }
    }

    /**
     * Returns the value unchanged.
     */
    public static int parseVoltage(int voltage) {
        return voltage;
    }

    public static int parseVoltage(byte voltageByte1, byte voltageByte2) {
        return parseVoltage(new byte[]{voltageByte1, voltageByte2});
    }

    public static int parseVoltage(byte[] buffer) {
        // Big-endian: the first byte is the high byte. Masking stops sign extension, so 0xFF, 0xFF
        // gives 65535 rather than a negative number. Fewer than two bytes throws
        // ArrayIndexOutOfBoundsException.
        return (buffer[0] & 0xff) << 8 | (buffer[1] & 0xff);
    }

    /**
     * The level depends only on voltage. For example, 3099 gives 5, 3399 gives 4, 3400 gives 3,
     * 3789 gives 2 and 3790 gives 1.
     */
    public static int parseLevel(ChargeStatus status, int voltage, byte level) {
        if (voltage < 3100) return 5;
        if (3100 <= voltage && voltage < 3400) return 4;
        if (3400 <= voltage && voltage < 3600) return 3;
        if (3600 <= voltage && voltage < 3790) return 2;
        return 1;
    }

    public static int parseTemperature(byte temp) {
        // Reads the byte as unsigned, so 0xFF gives 255, not -1.
        return temp & 0xff;
    }

    public enum ChargeStatus {
        INCHARGING_NOT_COMPLETE,
        INCHARGING_COMPLETE,
        NOT_INCHARGING,
        INCHARGING_ABNORMAL,
        INCHARGING_STOPPED,
        INCHARGING_NOT_STARTED,
        UNKNOWN;

        /**
         * Maps by declaration order, so reordering the constants changes which number yields which
         * status. Negative numbers and numbers of 7 or more give UNKNOWN.
         */
        public static ChargeStatus fromNum(int num) {
            for (ChargeStatus status : ChargeStatus.values()) {
                if (status.ordinal() == num) {
                    return status;
                }
            }

            return UNKNOWN;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BatteryInfo that = (BatteryInfo) o;
        // Temperature is left out here and in hashCode, which keeps the two consistent.
        return level == that.level && voltage == that.voltage && percent == that.percent && status == that.status && Objects.equals(notifyStr, that.notifyStr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, level, voltage, percent, notifyStr);
    }
}
