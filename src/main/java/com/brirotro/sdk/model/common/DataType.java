/*
 * Declares the string keys that name values in a device data packet, and a registry that maps each
 * key to the Java class its value should have. The static initializer fills an insertion-ordered
 * map once, when the class loads. getDataType answers lookups against that map, which callers can
 * also read or replace wholesale. getKeyNameList lazily builds a list from the fields of DataKey
 * through ObjectUtils and caches it, independent of the map.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.no.nordicsemi.android.nrftoolbox.gls.GlucoseRecord;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.utils.ObjectUtils;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataType {

    /**
     * Keys of the values carried in a data packet
     */
    public static class DataKey {

        /**
         * Registered as String, and registered a second time among the glucose entries with the
         * same class.
         */
        public static String deviceType = "deviceType";

        /**
         * Data time
         */
        public static String time = "time";

        /**
         * Data receive time
         */
        public static String receiveTime = "receiveTime";

        /**
         * The state of the lead, true for plug in, false for plug out
         */
        public static String leadOn = "leadOn";

        /**
         * Registered as a Boolean flag, not a checksum value.
         */
        public static String crc = "crc";

        /**
         * Is it data read from the device storage
         */
        public static String flash = "flash";

        /**
         * Whether activityState and activityScore are present in the data
         */
        public static String activity = "activity";

        /**
         * posture, activityState and activityScore are all registered as Integer.
         */
        public static String posture = "posture";
        public static String activityState = "activityState";
        public static String activityScore = "activityScore";

        /**
         * Multiple of data amplification (int)
         */
        public static String magnification = "magnification";

        /**
         * ECG's Original Data Packet (int[])
         */
        public static String ecg = "ecg";

        /**
         * Still registered as float[], so lookups for this deprecated key keep resolving.
         */
        @Deprecated
        public static String ecgInMillivolt = "ecgInMillivolt";

        @Deprecated
        public static String smoothEcgInMillivolt = "smoothEcgInMillivolt";

        /**
         * Array of motions
         */
        public static String acc = "acc";

        /**
         * Shares the Motion[] value type of acc.
         */
        public static String accMinor = "accMinor";

        /**
         * Registered as int[], not Motion[].
         */
        public static String accOffset = "accOffset";

        /**
         * Intervals between heartbeats (int[])
         */
        public static String rri = "rri";

        /**
         * Registered as int[], the same as rri.
         */
        public static String rwl = "rwl";

        /**
         * rr and the deprecated RR hold the same string, so both reach one Integer entry; changing
         * one string without the other would split them.
         */
        public static String rr = "rr";
        @Deprecated
        public static String RR = "rr";
        /**
         * Heart rate (int)
         */
        public static String hr = "hr";
        /**
         * Alias of hr: the same string, so the same Integer entry.
         */
        @Deprecated
        public static String HR = "hr";
        public static String rmssd = "rmssd";

        public static String bp = "bp";
        /**
         * Alias of bp, whose value is registered as a String rather than a number.
         */
        @Deprecated
        public static String BP = "bp";

        public static String avRR = "avRR";

        public static String temperature = "temperature";

        /**
         * Its value is registered as an ETEResult object.
         */
        public static String fbAlgo = "fbAlgo";

        /**
         * original name "fbAlgo"
         */
        @Deprecated
        public static String eteResult = "fbAlgo";

        public static String accAccuracy = "accAccuracy";

        public static String ecgFrequency = "ecgFrequency";

        public static String accFrequency = "accFrequency";

        public static String fwVer = "fwVer";
        public static String hwVer = "hwVer";
        public static String fwError = "fwError";

        public static String battery = "battery";

        public static String deviceBattery = "deviceBattery";

        public static String accTemperature = "accTemperature";

        public static String chipTemperature = "chipTemperature";

        public static String accActivity = "accActivity";

        /**
         * Step count offset
         */
        public static String accStepOffset = "accStepOffset";
        /**
         * Total step number
         */
        public static String accStepTotal = "accStepTotal";

        /**
         * Display body temperature
         */
        public static String displayBodyTemperature = "displayBodyTemperature";

        /**
         * rawSkinTemperature, displayBodyTemperature, tempCompensation and tempInCompensation have
         * no entry in the map, so getDataType returns null for them.
         */
        public static String rawSkinTemperature = "rawSkinTemperature";

        public static String tempCompensation = "tempCompensation";

        public static String tempInCompensation = "tempInCompensation";

        /**
         * Device information
         */
        public static String deviceInfo = "deviceInfo";

        public static String rssi = "rssi";

        public static String noise = "noise";

        /**
         * Registered as Double, unlike the Integer-typed rssi and noise.
         */
        public static String snr = "snr";

        /**
         * {@link DataStreamMode}
         */
        public static String dataStreamMode = "dataStreamMode";
        /**
         * timeZone and denoiseEcg are not registered either, so their lookups also return null.
         */
        public static String timeZone = "timeZone";

        public static String protocol = "protocol";

        public static String denoiseEcg = "denoiseEcg";


    }


    /**
     * Public and non-final; setDataTypeMap can swap it, and the entries put here are gone unless
     * the new map carries them.
     */
    public static Map<String, Class> sDataTypeMap;
    /**
     * Cache for getKeyNameList, null until that method first runs.
     */
    public static List<String> dataKeyFields;

    static {
        // A LinkedHashMap keeps put order for anyone iterating getDataTypeMap. A repeated put for
        // an existing key, such as deviceType or snr, overwrites only the value, and the key keeps
        // its first position.
        sDataTypeMap = new LinkedHashMap<String, Class>();

        sDataTypeMap.put(DataKey.deviceType, String.class);
        sDataTypeMap.put(DataKey.time, Long.class);
        sDataTypeMap.put(DataKey.receiveTime, Long.class);
        sDataTypeMap.put(DataKey.leadOn, Boolean.class);
        sDataTypeMap.put(DataKey.crc, Boolean.class);
        sDataTypeMap.put(DataKey.flash, Boolean.class);
        sDataTypeMap.put(DataKey.activity, Boolean.class);
        sDataTypeMap.put(DataKey.posture, Integer.class);
        sDataTypeMap.put(DataKey.activityState, Integer.class);
        sDataTypeMap.put(DataKey.activityScore, Integer.class);
        sDataTypeMap.put(DataKey.magnification, Integer.class);

        sDataTypeMap.put(DataKey.ecg, int[].class);

        sDataTypeMap.put(DataKey.ecgInMillivolt, float[].class);

        sDataTypeMap.put(DataKey.smoothEcgInMillivolt, float[].class);

        sDataTypeMap.put(DataKey.acc, Motion[].class);

        sDataTypeMap.put(DataKey.accMinor, Motion[].class);

        sDataTypeMap.put(DataKey.accOffset, int[].class);

        sDataTypeMap.put(DataKey.rri, int[].class);

        sDataTypeMap.put(DataKey.rwl, int[].class);

        sDataTypeMap.put(DataKey.rr, Integer.class);

        sDataTypeMap.put(DataKey.hr, Integer.class);

        sDataTypeMap.put(DataKey.rmssd, Integer.class);

        sDataTypeMap.put(DataKey.bp, String.class);

        sDataTypeMap.put(DataKey.avRR, Integer.class);

        sDataTypeMap.put(DataKey.temperature, Float.class);

        sDataTypeMap.put(DataKey.fbAlgo, ETEResult.class);

        sDataTypeMap.put(DataKey.accAccuracy, Integer.class);

        sDataTypeMap.put(DataKey.ecgFrequency, Integer.class);

        sDataTypeMap.put(DataKey.accFrequency, Integer.class);

        sDataTypeMap.put(DataKey.protocol, String.class);

        sDataTypeMap.put(DataKey.hwVer, String.class);

        sDataTypeMap.put(DataKey.fwVer, String.class);

        sDataTypeMap.put(DataKey.fwError, Boolean.class);

        sDataTypeMap.put(DataKey.battery, Integer.class);

        sDataTypeMap.put(DataKey.deviceBattery, Integer.class);

        sDataTypeMap.put(DataKey.deviceInfo, String.class);

        sDataTypeMap.put(DataKey.accTemperature, Float.class);

        sDataTypeMap.put(DataKey.chipTemperature, Float.class);

        sDataTypeMap.put(DataKey.accActivity, Integer.class);

        sDataTypeMap.put(DataKey.accStepOffset, Integer.class);

        sDataTypeMap.put(DataKey.accStepTotal, Integer.class);

        sDataTypeMap.put(DataKey.rssi, Integer.class);

        sDataTypeMap.put(DataKey.dataStreamMode, DataStreamMode.class);

        sDataTypeMap.put(DataKey.noise, Integer.class);

        sDataTypeMap.put(DataKey.snr, Double.class);

        sDataTypeMap.put(DataKey.snr, Double.class);

        /*glucose*/
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.unit, String.class);
        // Same key and class as the first deviceType put, so the map is unchanged and deviceType
        // stays first in iteration.
        sDataTypeMap.put(DataKey.deviceType, String.class);
        // Glucose keys come from BleSigGlucoseConstants. If one equals a DataKey string, this
        // later put replaces that key's class.
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.glucose, Integer.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.bgmLocation, Integer.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.bgmType, Integer.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.sequenceNumber, Integer.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.productType, String.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.manufacturer, String.class);
        // Its value is a GlucoseRecord.Context object, not a primitive wrapper.
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.context, GlucoseRecord.Context.class);
        sDataTypeMap.put(BleSigGlucoseConstants.DataKeys.status, Integer.class);

        // Leaves the cache empty, so the first getKeyNameList call builds the list.
        dataKeyFields = null;
    }

    /**
     * Plain map lookup against whatever map is current. A key with no entry, such as "timeZone",
     * yields null, so callers must handle a null class.
     */
    public static Class getDataType(String key) {
        return sDataTypeMap.get(key);
    }

    /**
     * Returns the live map, not a copy, so puts through it change the result of every later
     * getDataType call.
     */
    public static Map<String, Class> getDataTypeMap() {
        return sDataTypeMap;
    }

    /**
     * Not synchronized. Passing null would make later getDataType calls throw
     * NullPointerException.
     */
    public static void setDataTypeMap(Map<String, Class> dataTypeMap) {
        DataType.sDataTypeMap = dataTypeMap;
    }

    /**
     * Synchronized on the class, so concurrent first calls build the list only once. Later calls
     * return the same shared list. It comes from DataKey's fields, not from sDataTypeMap, so
     * setDataTypeMap does not change it.
     */
    public synchronized static List<String> getKeyNameList() {
        if (dataKeyFields == null) {
            dataKeyFields = ObjectUtils.getFieldsNameList(DataKey.class);
        }
        return dataKeyFields;
    }
}
