/*
 * Holds one vital-sign record from a device. Identity fields sit behind abstract accessors, and
 * every measured value sits in a string-keyed extras map. Typed getters and setters wrap getData
 * and putData, and they return -1 or false when a value is absent. The add methods append to array
 * channels such as ECG, RR intervals and acceleration. initWithFormated fills the record from a
 * parsed file object, and format turns it back into an ordered map that toSimpleString renders as
 * JSON. equals and hashCode use device ID, SN, name, model and extras, but not getId or getTime.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.datakey.DataKeys.SensorKeys;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import static com.brirotro.sdk.model.common.DataType.DataKey.*;

public abstract class IVitalData implements Serializable {

    public abstract long getId();

    public abstract void setId(long id);

    public abstract String getDeviceID();

    public abstract void setDeviceID(String deviceID);

    public abstract String getDeviceSN();

    public abstract void setDeviceSN(String deviceSN);

    public abstract String getDeviceName();

    public abstract void setDeviceName(String deviceName);

    public abstract DeviceModel getDeviceModel();

    public abstract void setDeviceModel(DeviceModel deviceModel);

    public abstract Long getTime();

    public abstract void setTime(Long time);

    public abstract Map<String, Object> getExtras();

    public abstract void addExtras(Map<String, Object> extras);

    public abstract void setExtras(Map<String, Object> extras);


    /************************
     *基础方法
     */
    public <T> T getData(String key) {
        // Returns null both when the key is absent and when it maps to null. The cast is unchecked
        // and erased, so a wrong T shows up as a ClassCastException where the caller assigns the
        // result, not inside this method.
        if (getExtras().isEmpty() || getExtras().get(key) == null) {
            return null;
        }
        return (T) getExtras().get(key);
    }

    public boolean hasData(String key) {
        // A key stored with a null value counts as absent, which matches what getData returns for
        // it. This method also checks the extras map itself for null before using it.
        return (getExtras() != null && !getExtras().isEmpty() && getExtras().containsKey(key)
                && getExtras().get(key) != null);
    }

    public <T> void putData(String key, T value) {
        // Writes into whatever map getExtras returns, so the value is kept only if that is the
        // record's own map and not a copy.
        getExtras().put(key, value);
    }

    public <T> void removeData(String key) {
        // A null extras map is tolerated, and removing a key that is not present does nothing.
        if (getExtras() != null) {
            getExtras().remove(key);
        }
    }

    /**
     * 是否来自同一设备（按设备ID比较）
     */
    public boolean isFromSameDevice(IVitalData data) {
        if (data == null) return false;
        // Both IDs must be non-empty (as judged by StringUtils.isEmpty) and are compared case-insensitively, so
        // two records with no ID never count as the same device.
        return !(StringUtils.isEmpty(data.getDeviceID()) || StringUtils.isEmpty(getDeviceID())) && (getDeviceID().equalsIgnoreCase(data.getDeviceID()));
    }


    /**************************
     * 以下为常用数值的setter和Getter以及事件是否开启
     */
    public Integer getHR() {
        // -1 marks an absent heart rate, so a caller cannot tell a missing value from a stored -1.
        // getAverageRR, getRR and getRMSSD use the same convention, and getTemperature uses -1f.
        if (getData(hr) == null) {
            return -1;
        }
        return getData(hr);
    }

    public void setHR(Integer HR) {
        putData(hr, HR);
    }

    public Integer getAverageRR() {
        if (getData(avRR) == null) {
            return -1;
        }
        return getData(avRR);
    }

    public void setAverageRR(Integer averageRR) {
        putData(avRR, averageRR);
    }

    public Integer getRR() {
        if (getData(rr) == null) {
            return -1;
        }
        return getData(rr);
    }

    public void setRR(Integer RR) {
        putData(rr, RR);
    }

    public Integer getRMSSD() {
        if (getData(rmssd) == null) {
            return -1;
        }
        return getData(rmssd);
    }

    public void setRmssd(Integer rmssd) {
        putData(DataKey.rmssd, rmssd);
    }

    public Boolean isActivity() {
        // Unlike isLeadOn and isFlash, this returns null when activity was never set.
        return getData(activity);
    }

    public void setActivity(Boolean activity) {
        putData(DataKey.activity, activity);
    }

    public Boolean isLeadOn() {
        Boolean result = getData(DataKey.leadOn);
        // An absent or null flag reads as false, and isFlash does the same.
        return result == null ? false : result;
    }

    public void setLeadOn(Boolean isLeadOn) {
        putData(DataKey.leadOn, isLeadOn);
    }

    public Boolean isFlash() {
        Boolean result = getData(DataKey.flash);
        return result == null ? false : result;
    }

    public void setFlash(Boolean isFlash) {
        putData(DataKey.flash, isFlash);
    }

    public Float getTemperature() {
        if (getData(temperature) == null) {
            return -1f;
        }
        return getData(temperature);
    }

    public void setTemperature(Float temperature) {
        putData(DataKey.temperature, temperature);
    }

    public int[] getECG() {
        return getData(ecg);
    }

    public void setRRI(int[] rri) {
        // Null or empty arrays are ignored, so this cannot clear the channel; removeData with the
        // rri key does that. setRWL, setECG, setACC and setACCOffset follow the same rule.
        if (rri == null || rri.length <= 0) return;
        putData(DataKey.rri, rri);
    }

    public int getMagnification() {
        return getData(DataKey.magnification);
    }

    /**
     * Unit: mV
     */
    public float[] getEcgInMillivolt() {
        if (getData(ecg) == null) {
            return null;
        }

        // A missing, zero or negative magnification falls back to a divisor of 3776, so the
        // division below never uses zero or a negative scale.
        Integer fit = getData(DataType.DataKey.magnification);
        fit = fit != null && fit > 0 ? fit : 3776;

        int[] ecgs = getData(ecg);

        float[] mvEcgs = new float[ecgs.length];
        for (int i = 0; i < ecgs.length; i++) {
            // Each raw sample is divided as a float. With the default divisor, a sample of 3776
            // becomes 1.0 mV and -1888 becomes -0.5 mV.
            mvEcgs[i] = ecgs[i] / (fit * 1f);
        }

        return mvEcgs;
    }

    public int[] getRRI() {
        return getData(rri);
    }

    public void setRWL(int[] rwl) {
        if (rwl == null || rwl.length <= 0) return;
        putData(DataKey.rwl, rwl);
    }

    public int[] getRWL() {
        return getData(DataKey.rwl);
    }

    public void addRRI(int... rri) {
        if (rri == null) return;
        // Appending builds a new array with ArrayUtils.addAll instead of growing the old one:
        // stored {800, 810} plus addRRI(820) becomes {800, 810, 820}. A call with no arguments
        // stores an empty array when nothing was there yet. addECG, addRWL and addACC work the
        // same way.
        int[] originRRI = getData(DataKey.rri);
        if (originRRI == null) {
            putData(DataKey.rri, rri);
        } else {
            putData(DataKey.rri, ArrayUtils.addAll(originRRI, rri));
        }
    }

    public void addECG(int... ecg) {
        if (ecg == null) return;
        int[] originECG = getData(DataKey.ecg);
        if (originECG == null) {
            putData(DataKey.ecg, ecg);
        } else {
            putData(DataKey.ecg, ArrayUtils.addAll(originECG, ecg));
        }
    }

    public void addRWL(int... rwl) {
        if (rwl == null) return;
        int[] originRWL = getData(DataKey.rwl);
        if (originRWL == null) {
            putData(DataKey.rwl, rwl);
        } else {
            putData(DataKey.rwl, ArrayUtils.addAll(originRWL, rwl));
        }
    }

    public void setECG(int[] ecg) {
        if (ecg == null || ecg.length <= 0) return;
        putData(DataKey.ecg, ecg);
    }

    public Motion[] getACC() {
        return getData(acc);
    }

    public void addACC(Motion... accs) {
        if (accs == null) return;
        Motion[] originACC = getData(acc);
        if (originACC == null) {
            putData(DataKey.acc, accs);
        } else {
            putData(DataKey.acc, ArrayUtils.addAll(originACC, accs));
        }
    }

    public void setACC(Motion[] acc) {
        if (acc == null || acc.length <= 0) return;
        putData(DataKey.acc, acc);
    }

    public int[] getACCOffset() {
        return getData(accOffset);
    }

    public void setACCOffset(int[] accOffset) {
        if (accOffset == null || accOffset.length <= 0) return;
        putData(DataKey.accOffset, accOffset);
    }

    public int getAccAccuracy() {
        return getData(accAccuracy);
    }

    public void setAccAccuracy(int accAccuracy) {
        putData(DataKey.accAccuracy, accAccuracy);
    }


    /**
     * 根据json存储的数据
     * 给IVitalData各个属性赋值
     */
    public void initWithFormated(DataJsonConverter.DataFormatedFile data) {
        // Copies every field of the parsed file object across without checks, so fields that are
        // null in the source are still passed to putData and not skipped.
        setDeviceID(data.deviceID);
        setDeviceSN(data.deviceSN);
        setDeviceName(data.deviceName);
        setDeviceModel(data.deviceModel);
        putData(deviceType, data.deviceType);
        // Time is kept both through setTime and under the time extras key. format falls back to
        // the extras copy when getTime returns null.
        setTime(data.time);
        putData(time, data.time);
        putData(DataKey.receiveTime, data.receiveTime);


        putData(leadOn, data.leadOn);
        putData(crc, data.crc);
        putData(flash, data.flash);

        putData(DataKey.activity, data.activity);
        putData(DataKey.activityState, data.activityState);
        putData(DataKey.activityScore, data.activityScore);
        putData(DataKey.posture, data.posture);
        putData(magnification, data.magnification);

        putData(acc, data.acc);
        putData(accMinor, data.acc_minor);
        putData(DataKey.accOffset, data.accOffset);

        putData(ecg, data.ecg);
        putData(rri, data.rri);
        putData(rwl, data.rwl);

        putData(rr, data.rr);
        putData(hr, data.hr);
        putData(rmssd, data.rmssd);
        putData(snr, data.snr);
        putData(DataKey.noise, data.noise);

        putData(temperature, data.temperature);
        putData(accTemperature, data.accTemperature);
        putData(chipTemperature, data.chipTemperature);
        putData(rawSkinTemperature, data.rawSkinTemperature);
        putData(displayBodyTemperature, data.displayBodyTemperature);

        putData(accActivity, data.accActivity);
        putData(DataKey.accStepOffset, data.accStepOffset);
        putData(DataKey.accStepTotal, data.accStepTotal);

        putData(bp, data.bp);
        putData(DataKey.avRR, data.avRR);
        putData(DataKey.accAccuracy, data.accAccuracy);
        putData(accFrequency, data.accFrequency);
        putData(ecgFrequency, data.ecgFrequency);

        putData(DataKey.rssi, data.rssi);
        putData(DataKey.battery, data.battery);

        // Firmware and the two sensor temperature readings are stored under SensorKeys names, not
        // DataKey names.
        putData(SensorKeys.firmwareKey, data.fw);
        putData(SensorKeys.displayTempKey, data.displayTemp);
        putData(SensorKeys.rawTempKey, data.rawTemp);

        putData(CheckmeO2Constants.DataKeys.spo2, data.spo2);
        putData(CheckmeO2Constants.DataKeys.pi, data.pi);
        putData(CheckmeO2Constants.DataKeys.pr, data.pr);
        putData(CheckmeO2Constants.DataKeys.steps, data.steps);
        putData(CheckmeO2Constants.DataKeys.accVectorSum, data.accVectorSum);
        putData(CheckmeO2Constants.DataKeys.chargerStatus, data.chargerStatus);
        putData(CheckmeO2Constants.DataKeys.waveForm, data.waveForm);
        putData(CheckmeO2Constants.DataKeys.fileLength, data.fileLength);
        putData(CheckmeO2Constants.DataKeys.leadOnCheckMe, data.leadOnCheckMe);


        /**血压 **/
        putData(BP5SConstant.DataKeys.sys, data.sys);
        putData(BP5SConstant.DataKeys.dia, data.dia);
        putData(BP5SConstant.DataKeys.dia, data.dia);
        putData(BP5SConstant.DataKeys.heartRate, data.heartRate);
        putData(BP5SConstant.DataKeys.hsdValue, data.hsdValue);
        putData(BP5SConstant.DataKeys.arrhythmia, data.arrhythmia);

        /*****ble glucose****/
        putData(BleSigGlucoseConstants.DataKeys.unit, data.unit);
        putData(BleSigGlucoseConstants.DataKeys.glucose, data.glucose);
        putData(BleSigGlucoseConstants.DataKeys.bgmLocation, data.bgmLocation);
        putData(BleSigGlucoseConstants.DataKeys.bgmType, data.bgmType);
        putData(BleSigGlucoseConstants.DataKeys.sequenceNumber, data.sequenceNumber);
        putData(BleSigGlucoseConstants.DataKeys.productType, data.productType);
        putData(BleSigGlucoseConstants.DataKeys.manufacturer, data.manufacturer);
        putData(BleSigGlucoseConstants.DataKeys.context, data.context);
        putData(BleSigGlucoseConstants.DataKeys.status, data.status);


        /*****ble bp****/
        putData(BleSigBPConstants.DataKeys.productType, data.productType);
        putData(BleSigBPConstants.DataKeys.userId, data.userId);
    }

    @Override
    public int hashCode() {
        // Leaves out getId and getTime, matching equals. Two records from the same device with
        // equal extras therefore hash alike even when their ids differ.
        return Objects.hash(getDeviceID(), getDeviceSN(), getDeviceName(), getDeviceModel(), extrasHashCode(getExtras()));
    }

    private static int extrasHashCode(Map<String, Object> extras) {
        if (extras == null) return 0;
        int h = 0;
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            // Wrapping the value in a one-element array lets deepHashCode hash arrays such as
            // int[] by content. Summing the per-entry hashes makes the result independent of map
            // iteration order.
            h += Objects.hashCode(e.getKey()) ^ Arrays.deepHashCode(new Object[]{e.getValue()});
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any two IVitalData subclasses can be equal, because only the shared accessors are
        // compared.
        if (!(obj instanceof IVitalData)) return false;

        IVitalData that = (IVitalData) obj;

        // DeviceModel is compared with != (reference identity), while extras go through
        // ObjectUtils.mapDeepEquals. Neither id nor getTime is compared.
        return !(!Objects.equals(getDeviceID(), that.getDeviceID())
                || !Objects.equals(getDeviceSN(), that.getDeviceSN())
                || !Objects.equals(getDeviceName(), that.getDeviceName())
                || getDeviceModel() != that.getDeviceModel()
                || !ObjectUtils.mapDeepEquals(getExtras(), that.getExtras())
        );
    }

    @Override
    public String toString() {
        // Object.toString builds its hex suffix from hashCode(), so with the override above the
        // suffix depends on the record's contents.
        return super.toString();
    }

    public Map<String, Object> format() {
        // LinkedHashMap insertion order is the output order: header fields, a fixed group of
        // common measurements, the remaining DataType keys sorted by name, fbAlgo, then
        // device-specific keys. A later put on an existing key replaces its value but keeps its
        // first position.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("deviceId", getDeviceID());
        map.put("deviceName", getDeviceName());
        map.put("deviceModel", getDeviceModel());
        long time = getTime() == null ? (long) getData(DataType.DataKey.time) : getTime();
        map.put("recordTime", time);
        map.put("recordDateTime", DateFormat.format(time, DateFormat.sPattern));

        // containsKey is used here, so a key stored with a null value is still emitted, unlike
        // with hasData.
        if (getExtras().containsKey(flash))
            map.put("flash", getData(DataKey.flash));
        if (getExtras().containsKey(leadOn))
            map.put("leadOn", getData(DataKey.leadOn));

        if (getExtras().containsKey(DataKey.hr))
            map.put("hr", getData(DataKey.hr));

        if (getExtras().containsKey(DataKey.rmssd))
            map.put("rmssd", getData(DataKey.rmssd));

        if (getExtras().containsKey(DataKey.rr))
            map.put("rr", getData(DataKey.rr));

        if (getExtras().containsKey(rri))
            map.put("rri", getData(DataKey.rri));
        if (getExtras().containsKey(rwl))
            map.put("rwl", getData(rwl));
        if (getExtras().containsKey(acc))
            map.put("acc", getData(DataKey.acc));
        if (getExtras().containsKey(DataKey.ecg))
            map.put("ecg", getData(DataKey.ecg));
        if (getExtras().containsKey(snr))
            map.put("snr", getData(DataKey.snr));
        if (getExtras().containsKey(noise))
            map.put("noise", getData(DataKey.noise));

        List<String> dataKeys = DataType.getKeyNameList();
        // 忽略输出字段
        TreeMap<String, Object> treeMap = new TreeMap<>();
        // Keys already written above, plus fbAlgo, which is appended last, are skipped
        // case-insensitively. The rest go into a TreeMap so they come out in alphabetical order.
        for (String key : dataKeys) {
            if (key.equalsIgnoreCase("deviceID")
                    || key.equalsIgnoreCase("deviceName")
                    || key.equalsIgnoreCase("deviceModel")
                    || key.equalsIgnoreCase("time")
                    || key.equalsIgnoreCase(DataKey.hr)
                    || key.equalsIgnoreCase(DataKey.rmssd)
                    || key.equalsIgnoreCase(DataKey.rr)
                    || key.equalsIgnoreCase(acc)
                    || key.equalsIgnoreCase(ecg)
                    || key.equalsIgnoreCase(rri)
                    || key.equalsIgnoreCase(rwl)
                    || key.equalsIgnoreCase(leadOn)
                    || key.equalsIgnoreCase(flash)
                    || key.equalsIgnoreCase(snr)
                    || key.equalsIgnoreCase(noise)
                    || key.equalsIgnoreCase(DataKey.fbAlgo)

            ) continue;
            else if(key.equalsIgnoreCase("BP") && getExtras().containsKey(key)) {
                // The BP entry is emitted as lower-case bp and ecgFrequency as sf; every other key
                // keeps its own name.
                treeMap.put("bp", getData(DataKey.bp));
            } else if ( key.equalsIgnoreCase(DataKey.ecgFrequency) && getExtras().containsKey(key)) {
                treeMap.put("sf", getData(DataKey.ecgFrequency));
            }else if (getExtras().containsKey(key)) {
                treeMap.put(key, getData(key));
            }
        }
        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        if (getExtras().containsKey(DataKey.fbAlgo)) {
            map.put("fbAlgo", getData(DataKey.fbAlgo));
        }

        dataKeys = CheckmeO2Constants.DataKeys.getKeyNameList();
        // Keys shared with DataType are dropped so they are not written twice. Each device list is
        // handled the same way, in the order CheckmeO2, BP5S, BLE glucose, BLE blood pressure.
        dataKeys.removeAll(DataType.getKeyNameList());
        for (String key : dataKeys) {
            if (getExtras().containsKey(key)) {
                map.put(key, getData(key));
            }
        }
        dataKeys = BP5SConstant.DataKeys.getKeyNameList();
        dataKeys.removeAll(DataType.getKeyNameList());
        for (String key : dataKeys) {
            if (getExtras().containsKey(key)) {
                map.put(key, getData(key));
            }
        }
        dataKeys = BleSigGlucoseConstants.DataKeys.getKeyNameList();
        dataKeys.removeAll(DataType.getKeyNameList());
        for (String key : dataKeys) {
            if (getExtras().containsKey(key)) {
                map.put(key, getData(key));
            }
        }
        dataKeys = BleSigBPConstants.DataKeys.getKeyNameList();
        dataKeys.removeAll(DataType.getKeyNameList());
        for (String key : dataKeys) {
            if (getExtras().containsKey(key)) {
                map.put(key, getData(key));
            }
        }
        return map;
    }

    public String toSimpleString() {

        // Serializes the map built by format(), so the JSON uses its key names, such as deviceId
        // and recordTime, not the accessor names.
        return DataJsonConverter.toSimpleFileJson(format());
    }


}
