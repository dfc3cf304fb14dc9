/*
 * Turns one JSON sample object into a map of typed Java values, for use by a Gson deserializer
 * that implements this interface. deserializeSampleData checks a fixed list of known keys one by
 * one, and for each key that is present it converts the value to a fixed Java type. Array values
 * go through the three parse helpers at the end. Nested objects (ETEResult, Motion) are handed
 * back to the Gson context so that registered adapters handle them. Keys the code does not list
 * are dropped, and map order follows the order of the checks, not the JSON order.
 */
package com.brirotro.sdk.model.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.datakey.DataKeys;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only default methods and no abstract ones, so a class gets all the parsing just by
 * implementing the interface, and can override a single helper to change how one kind of array is
 * read.
 */
public interface IDataDeserializer {

    /**
     * Returns an empty map for an object with none of the listed keys. A key that is present but
     * holds the wrong shape, or holds JSON null (has() is still true for it), makes the Gson
     * getter throw, and that exception leaves this method. Battery is the one exception to this.
     * Keys from the device constant classes go into the same flat map, so if two constants share
     * the same text, the later put overwrites the earlier value.
     */
    default Map<String, Object> deserializeSampleData(JsonObject jsonObject, Type typeOfT, JsonDeserializationContext context) {
        // LinkedHashMap keeps keys in the order of the checks below. A key that is put a second
        // time keeps its first position and takes the new value.
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();
        if (jsonObject.has(DataKey.time)) {
            // getAsLong on a fractional number truncates it, so 1.9 becomes 1. A non-numeric
            // string throws NumberFormatException.
            dataMap.put(DataKey.time, jsonObject.get(DataKey.time).getAsLong());
        }
        if (jsonObject.has(DataKey.receiveTime)) {
            dataMap.put(DataKey.receiveTime, jsonObject.get(DataKey.receiveTime).getAsLong());
        }
        if (jsonObject.has(DataKey.leadOn)) {
            // Gson's getAsBoolean also accepts a string primitive and parses it with
            // Boolean.parseBoolean. So "true" gives true, while "1" or "yes" quietly give false.
            dataMap.put(DataKey.leadOn, jsonObject.get(DataKey.leadOn).getAsBoolean());
        }
        if (jsonObject.has(DataKey.crc)) {
            dataMap.put(DataKey.crc, jsonObject.get(DataKey.crc).getAsBoolean());
        }
        if (jsonObject.has(DataKey.flash)) {
            dataMap.put(DataKey.flash, jsonObject.get(DataKey.flash).getAsBoolean());
        }
        if (jsonObject.has(DataKey.activity)) {
            dataMap.put(DataKey.activity, jsonObject.get(DataKey.activity).getAsBoolean());
        }
        if (jsonObject.has(DataKey.activityState)) {
            // Integer fields like this one truncate fractions through getAsInt: 2.7 is stored as
            // 2, not rounded.
            dataMap.put(DataKey.activityState, jsonObject.get(DataKey.activityState).getAsInt());
        }
        if (jsonObject.has(DataKey.activityScore)) {
            dataMap.put(DataKey.activityScore, jsonObject.get(DataKey.activityScore).getAsInt());
        }
        if (jsonObject.has(DataKey.posture)) {
            dataMap.put(DataKey.posture, jsonObject.get(DataKey.posture).getAsInt());
        }
        if (jsonObject.has(DataKey.magnification)) {
            dataMap.put(DataKey.magnification, jsonObject.get(DataKey.magnification).getAsInt());
        }
        if (jsonObject.has(DataKey.acc)) {
            // getAsJsonArray throws IllegalStateException when the member is a number or an object
            // rather than an array.
            JsonArray jsonArray = jsonObject.get(DataKey.acc).getAsJsonArray();
            // Each element is deserialized into a Motion object through the context. The resulting
            // array has the same length and order as the JSON array.
            Motion[] accArray = parseMotionJsonArray(jsonArray, context);
            dataMap.put(DataKey.acc, accArray);
        }
        if (jsonObject.has(DataKey.accOffset)) {
            JsonArray jsonArray = jsonObject.get(DataKey.accOffset).getAsJsonArray();
            // An empty JSON array gives an empty int[], not null, so readers of this key can rely
            // on an array whenever the key is present.
            int[] accOffsetArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(DataKey.accOffset, accOffsetArray);
        }
        if (jsonObject.has(DataKey.ecg)) {
            JsonArray jsonArray = jsonObject.get(DataKey.ecg).getAsJsonArray();
            int[] ecgArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(DataKey.ecg, ecgArray);
        }
        if (jsonObject.has(DataKey.denoiseEcg)) {
            JsonArray jsonArray = jsonObject.get(DataKey.denoiseEcg).getAsJsonArray();
            int[] denoiseEcgArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(DataKey.denoiseEcg, denoiseEcgArray);
        }
        if (jsonObject.has(DataKey.ecgInMillivolt)) {
            JsonArray jsonArray = jsonObject.get(DataKey.ecgInMillivolt).getAsJsonArray();
            // Millivolt samples are kept as float[], unlike the raw ecg samples, which are int[].
            // A reader must cast the map value to the matching primitive array type.
            float[] ecgInMillivoltArray = parseFloatJsonArray(jsonArray, context);
            dataMap.put(DataKey.ecgInMillivolt, ecgInMillivoltArray);
        }
        if (jsonObject.has(DataKey.smoothEcgInMillivolt)) {
            JsonArray jsonArray = jsonObject.get(DataKey.smoothEcgInMillivolt).getAsJsonArray();
            float[] smoothEcgInMillivolt = parseFloatJsonArray(jsonArray, context);
            dataMap.put(DataKey.smoothEcgInMillivolt, smoothEcgInMillivolt);
        }
        
        if (jsonObject.has(DataKey.rri)) {
            JsonArray jsonArray = jsonObject.get(DataKey.rri).getAsJsonArray();
            int[] rriArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(DataKey.rri, rriArray);
        }
        if (jsonObject.has(DataKey.rwl)) {
            JsonArray jsonArray = jsonObject.get(DataKey.rwl).getAsJsonArray();
            int[] rwlArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(DataKey.rwl, rwlArray);
        }

        if (jsonObject.has(DataKey.hr)) {
            // getAsInt truncates: a stored 72.9 becomes 72. Compare rr and avRR below, which round
            // instead.
            Integer hr = jsonObject.get(DataKey.hr).getAsInt();
            dataMap.put(DataKey.hr, hr);
        }
        if (jsonObject.has(DataKey.rmssd)) {
            Integer rmssd = jsonObject.get(DataKey.rmssd).getAsInt();
            dataMap.put(DataKey.rmssd, rmssd);
        }
        if (jsonObject.has(DataKey.rssi)) {
            // The same key is read again further down with the same conversion. The second put
            // stores an equal value and does not move the entry.
            dataMap.put(DataKey.rssi, jsonObject.get(DataKey.rssi).getAsInt());
        }

        if (jsonObject.has(DataKey.accTemperature)) {
            // Temperatures are boxed as Float, so single-precision rounding applies. For example,
            // 36.6 comes back as the nearest float, 36.6000023...
            Float accTemperature = jsonObject.get(DataKey.accTemperature).getAsFloat();
            dataMap.put(DataKey.accTemperature, accTemperature);
        }
        if (jsonObject.has(DataKey.rawSkinTemperature)) {
            Float temperatureSkin = jsonObject.get(DataKey.rawSkinTemperature).getAsFloat();
            dataMap.put(DataKey.rawSkinTemperature, temperatureSkin);
        }
        if (jsonObject.has(DataKey.displayBodyTemperature)) {
            Float temperatureBody = jsonObject.get(DataKey.displayBodyTemperature).getAsFloat();
            dataMap.put(DataKey.displayBodyTemperature, temperatureBody);
        }
        if (jsonObject.has(DataKey.chipTemperature)) {
            Float temperatureChip = jsonObject.get(DataKey.chipTemperature).getAsFloat();
            dataMap.put(DataKey.chipTemperature, temperatureChip);
        }
        if (jsonObject.has(DataKey.accActivity)) {
            Integer accActivity = jsonObject.get(DataKey.accActivity).getAsInt();
            dataMap.put(DataKey.accActivity, accActivity);
        }
        if (jsonObject.has(DataKey.accStepOffset)) {
            Integer accStepOffset = jsonObject.get(DataKey.accStepOffset).getAsInt();
            dataMap.put(DataKey.accStepOffset, accStepOffset);
        }
        if (jsonObject.has(DataKey.accStepTotal)) {
            Integer accStepTotal = jsonObject.get(DataKey.accStepTotal).getAsInt();
            dataMap.put(DataKey.accStepTotal, accStepTotal);
        }

        if (jsonObject.has(DataKey.bp)) {
            // Kept as the raw string. No splitting into separate numbers happens here.
            String bp = jsonObject.get(DataKey.bp).getAsString();
            dataMap.put(DataKey.bp, bp);
        }

        if (jsonObject.has(DataKey.rr)) {
            // rr may have been stored as an integer or as a fractional number. The value is read
            // as a float and rounded, so the map holds an Integer.
            Float rr = jsonObject.get(DataKey.rr).getAsFloat();
            // Math.round(float) returns an int that is boxed as Integer. For example, 15.5 becomes
            // 16, 15.4 becomes 15, and -0.5 becomes 0, because ties round toward positive
            // infinity.
            dataMap.put(DataKey.rr, Math.round(rr));
        }
        if (jsonObject.has(DataKey.avRR)) {
            // Same rule as rr: the map ends up with an Integer for avRR, rounded from a float.
            Float avRR = jsonObject.get(DataKey.avRR).getAsFloat();
            // With an avRR of 12.5 the map holds 13, while the same value under an integer-only
            // key such as hr would be truncated to 12.
            dataMap.put(DataKey.avRR, Math.round(avRR));
        }

        // temperature
        if (jsonObject.has(DataKey.temperature)) {
            Float temperature = jsonObject.get(DataKey.temperature).getAsFloat();
            dataMap.put(DataKey.temperature, temperature);
        }
        // fbAlgo
        if (jsonObject.has(DataKey.fbAlgo)) {
            // The nested object goes through the context, so any adapter registered for ETEResult
            // applies. A non-object value makes getAsJsonObject throw IllegalStateException.
            ETEResult eteResult = context.deserialize(jsonObject.get(DataKey.fbAlgo).getAsJsonObject(), ETEResult.class);
            dataMap.put(DataKey.fbAlgo, eteResult);
        }
        if (jsonObject.has(DataKey.accAccuracy)) {
            dataMap.put(DataKey.accAccuracy, jsonObject.get(DataKey.accAccuracy).getAsInt());
        }
        if (jsonObject.has(DataKey.accFrequency)) {
            dataMap.put(DataKey.accFrequency, jsonObject.get(DataKey.accFrequency).getAsInt());
        }
        if (jsonObject.has(DataKey.ecgFrequency)) {
            dataMap.put(DataKey.ecgFrequency, jsonObject.get(DataKey.ecgFrequency).getAsInt());
        }
        if (jsonObject.has(DataKey.protocol)) {
            dataMap.put(DataKey.protocol, jsonObject.get(DataKey.protocol).getAsString());
        }
        if (jsonObject.has(DataKey.hwVer)) {
            dataMap.put(DataKey.hwVer, jsonObject.get(DataKey.hwVer).getAsString());
        }
        if (jsonObject.has(DataKey.fwVer)) {
            dataMap.put(DataKey.fwVer, jsonObject.get(DataKey.fwVer).getAsString());
        }
        if (jsonObject.has(DataKey.snr)) {
            // snr is the only numeric field kept at double precision. Code that reads it must cast
            // to Double, not Float.
            dataMap.put(DataKey.snr, jsonObject.get(DataKey.snr).getAsDouble());
        }
        if (jsonObject.has(DataKey.noise)) {
            dataMap.put(DataKey.noise, jsonObject.get(DataKey.noise).getAsInt());
        }

        if (jsonObject.has(DataKey.battery)) {
            // Battery is the only field whose conversion errors are caught. Everywhere else, a bad
            // value aborts the whole sample.
            try {
                // Gson's getAsInt already parses a numeric string primitive, so a stored "85"
                // succeeds on this first attempt.
                dataMap.put(DataKey.battery, jsonObject.get(DataKey.battery).getAsInt());
            } catch (Exception ignored) {
                // battery value may be saved as a String: try to parse it into integer
                try {
                    // Second attempt: read the raw text and parse it as a decimal integer. If this
                    // also throws, battery is simply missing from the map rather than set to a
                    // default.
                    String battery = jsonObject.get(DataKey.battery).getAsString();
                    dataMap.put(DataKey.battery, Integer.parseInt(battery));
                } catch (Exception ignor) {
                    // unparsable battery value is left out
                }
            }
        }
        if (jsonObject.has(DataKey.timeZone)) {
            dataMap.put(DataKey.timeZone, jsonObject.get(DataKey.timeZone).getAsInt());
        }
        if (jsonObject.has(DataKey.deviceInfo)) {
            dataMap.put(DataKey.deviceInfo, jsonObject.get(DataKey.deviceInfo).getAsString());
        }

        /** CheckmeO2. **/
        if (jsonObject.has(CheckmeO2Constants.DataKeys.pi)) {
            // Perfusion index is the one float among the CheckmeO2 fields. All the others read
            // here are ints.
            dataMap.put(CheckmeO2Constants.DataKeys.pi, jsonObject.get(CheckmeO2Constants.DataKeys.pi).getAsFloat());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.spo2)) {
            dataMap.put(CheckmeO2Constants.DataKeys.spo2, jsonObject.get(CheckmeO2Constants.DataKeys.spo2).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.pr)) {
            dataMap.put(CheckmeO2Constants.DataKeys.pr, jsonObject.get(CheckmeO2Constants.DataKeys.pr).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.steps)) {
            dataMap.put(CheckmeO2Constants.DataKeys.steps, jsonObject.get(CheckmeO2Constants.DataKeys.steps).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.chargerStatus)) {
            dataMap.put(CheckmeO2Constants.DataKeys.chargerStatus, jsonObject.get(CheckmeO2Constants.DataKeys.chargerStatus).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.accVectorSum)) {
            dataMap.put(CheckmeO2Constants.DataKeys.accVectorSum, jsonObject.get(CheckmeO2Constants.DataKeys.accVectorSum).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.leadOnCheckMe)) {
            // Stored as an int, unlike DataKey.leadOn, which is read as a boolean, so the two keys
            // cannot be read the same way.
            dataMap.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, jsonObject.get(CheckmeO2Constants.DataKeys.leadOnCheckMe).getAsInt());
        }
        if (jsonObject.has(CheckmeO2Constants.DataKeys.waveform)) {
            JsonArray jsonArray = jsonObject.get(CheckmeO2Constants.DataKeys.waveform).getAsJsonArray();
            // The waveform shares the int-array helper with ecg, so fractional samples are
            // truncated element by element.
            int[] waveformArray = parseIntJsonArray(jsonArray, context);
            dataMap.put(CheckmeO2Constants.DataKeys.waveform, waveformArray);
        }
        /** End of CheckmeO2. **/

        if (jsonObject.has(DataKeys.SensorKeys.firmwareKey)) {
            // The firmware value is read under a different constant from DataKey.fwVer. Both are
            // kept as strings.
            dataMap.put(DataKeys.SensorKeys.firmwareKey, jsonObject.get(DataKeys.SensorKeys.firmwareKey).getAsString());
        }
        if (jsonObject.has(DataKey.rssi)) {
            // Same member and conversion as the earlier rssi check. The entry keeps its first
            // position in the map.
            dataMap.put(DataKey.rssi, jsonObject.get(DataKey.rssi).getAsInt());
        }
        if (jsonObject.has(DataKeys.SensorKeys.displayTempKey)) {
            // Read as a String here, whereas displayBodyTemperature above is a Float. Callers must
            // know which key they asked for before casting.
            dataMap.put(DataKeys.SensorKeys.displayTempKey, jsonObject.get(DataKeys.SensorKeys.displayTempKey).getAsString());
        }
        if (jsonObject.has(DataKeys.SensorKeys.rawTempKey)) {
            dataMap.put(DataKeys.SensorKeys.rawTempKey, jsonObject.get(DataKeys.SensorKeys.rawTempKey).getAsString());
        }

        /** BP5S **/
        if (jsonObject.has(BP5SConstant.DataKeys.sys)) {
            // Systolic and diastolic values are read as ints. Fractional input is truncated, not
            // rounded.
            dataMap.put(BP5SConstant.DataKeys.sys, jsonObject.get(BP5SConstant.DataKeys.sys).getAsInt());
        }
        if (jsonObject.has(BP5SConstant.DataKeys.dia)) {
            dataMap.put(BP5SConstant.DataKeys.dia, jsonObject.get(BP5SConstant.DataKeys.dia).getAsInt());
        }
        if (jsonObject.has(BP5SConstant.DataKeys.arrhythmia)) {
            // Flags use Gson's boolean parsing, so a string value other than "true" (ignoring
            // case) becomes false instead of failing.
            dataMap.put(BP5SConstant.DataKeys.arrhythmia, jsonObject.get(BP5SConstant.DataKeys.arrhythmia).getAsBoolean());
        }
        if (jsonObject.has(BP5SConstant.DataKeys.heartRate)) {
            dataMap.put(BP5SConstant.DataKeys.heartRate, jsonObject.get(BP5SConstant.DataKeys.heartRate).getAsInt());
        }
        if (jsonObject.has(BP5SConstant.DataKeys.hsdValue)) {
            dataMap.put(BP5SConstant.DataKeys.hsdValue, jsonObject.get(BP5SConstant.DataKeys.hsdValue).getAsBoolean());
        }
        /** End of BP5S **/

        /** Glucose **/
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.unit)) {
            // The unit stays as text, and the glucose value is not converted according to it.
            dataMap.put(BleSigGlucoseConstants.DataKeys.unit,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.unit).getAsString());
        }
        if (jsonObject.has(DataType.DataKey.deviceType)) {
            dataMap.put(DataType.DataKey.deviceType,
                    jsonObject.get(DataType.DataKey.deviceType).getAsString());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.glucose)) {
            // The glucose reading is stored as an Integer, so a fractional concentration such as
            // 5.6 is cut to 5.
            dataMap.put(BleSigGlucoseConstants.DataKeys.glucose,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.glucose).getAsInt());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.bgmLocation)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.bgmLocation,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.bgmLocation).getAsInt());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.bgmType)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.bgmType,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.bgmType).getAsInt());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.sequenceNumber)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.sequenceNumber,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.sequenceNumber).getAsInt());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.context)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.context,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.context).getAsJsonObject());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.status)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.status,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.status).getAsInt());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.productType)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.productType,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.productType).getAsString());
        }
        if (jsonObject.has(BleSigGlucoseConstants.DataKeys.manufacturer)) {
            dataMap.put(BleSigGlucoseConstants.DataKeys.manufacturer,
                    jsonObject.get(BleSigGlucoseConstants.DataKeys.manufacturer).getAsString());
        }
        /** End of Glucose. **/

        /** SIG BP. **/
        if (jsonObject.has(BleSigBPConstants.DataKeys.productType)) {
            // If this constant has the same text as the glucose productType key, the put re-reads
            // the same member and stores an equal string.
            dataMap.put(BleSigBPConstants.DataKeys.productType,
                    jsonObject.get(BleSigBPConstants.DataKeys.productType).getAsString());
        }
        if (jsonObject.has(BleSigBPConstants.DataKeys.userId)) {
            // userId is an int, so a string that is not an integer makes this throw and aborts the
            // sample.
            dataMap.put(BleSigBPConstants.DataKeys.userId,
                    jsonObject.get(BleSigBPConstants.DataKeys.userId).getAsInt());
        }
        /** End of SIG BP. **/

        return dataMap;
    }

    /**
     * The output length equals the JSON array length, and an empty array gives an empty float[].
     * For example, [1, 2.5] becomes {1.0f, 2.5f}. An element that is an object, an array or JSON
     * null makes getAsFloat throw, and no partial result is returned.
     */
    default float[] parseFloatJsonArray(JsonArray jsonArray, JsonDeserializationContext context) {
        int size = jsonArray.size();
        float[] result = new float[size];
        for (int i = 0; i < size; i++) {
            result[i] = jsonArray.get(i).getAsFloat();
        }
        return result;
    }

    /**
     * Works like the float helper but fills an int[] using getAsInt. Fractions truncate toward
     * zero, so [1.9, -1.9] becomes {1, -1}. Numbers outside int range do not throw, but they come
     * out altered.
     */
    default int[] parseIntJsonArray(JsonArray jsonArray, JsonDeserializationContext context) {
        int size = jsonArray.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = jsonArray.get(i).getAsInt();
        }
        return result;
    }

    /**
     * Unlike the other two helpers, this one uses the context for each element. That lets Gson's
     * binding for Motion, or any adapter registered for it, build each entry in array order.
     */
    default Motion[] parseMotionJsonArray(JsonArray jsonArray, JsonDeserializationContext context) {
        int size = jsonArray.size();
        Motion[] result = new Motion[size];
        for (int i = 0; i < size; i++) {
            result[i] = context.deserialize(jsonArray.get(i), Motion.class);
        }
        return result;
    }
}
