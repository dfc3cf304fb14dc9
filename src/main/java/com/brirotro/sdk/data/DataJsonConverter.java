/*
 * Converts device readings between JSON and typed records. A single static Gson, configured once
 * in the static initializer, writes booleans as 1/0, reads them from either numbers or true/false,
 * encodes Motion arrays as nested [x, y, z] triples and hands SampleData parsing to
 * SampleDataDeserializer; fromFileJson, toSampleData, toFileJson and toSimpleFileJson all go
 * through it. The two map writers strip keys from the caller's map before serializing, so that map
 * is changed as a side effect. The nested DataFormatedNet classes are built from a VitalData
 * record: their constructors copy the device identity fields and pull values out of the record by
 * key. Some values are reshaped on the way into a flat object whose field names become JSON keys:
 * temperatures become rounded strings, pi becomes one-decimal text, and fields such as steps get
 * defaults.
 */
package com.brirotro.sdk.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.brirotro.no.nordicsemi.android.nrftoolbox.gls.GlucoseRecord;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.datakey.DataKeys;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.SampleDataDeserializer;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataJsonConverter {

    /**
     * Shared by every static method here and built once in the static block below, so the adapters
     * registered there apply to every read and write made through this class.
     */
    private static Gson gson;

    static {
        // Both Boolean.class and Boolean.TYPE are registered so that boxed and primitive boolean
        // fields get the same 1/0 treatment; registering only one would leave the other type on
        // Gson's default true/false form.
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanSerializer())
                .registerTypeAdapter(Boolean.TYPE, new BooleanSerializer())
                .registerTypeAdapter(Motion[].class, new MotionArraySerializer())
                .registerTypeAdapter(SampleData.class, new SampleDataDeserializer())
                .create();
    }

    /**
     * The class has only static members; the private constructor prevents instances.
     */
    private DataJsonConverter() {

    }

    /**
     * Parses a stored file record. Because of the adapters registered above, Boolean fields accept
     * 1/0 or true/false, and acc and acc_minor must be arrays of [x, y, z] triples.
     */
    public static DataFormatedFile fromFileJson(String json) {
        return gson.fromJson(json, DataFormatedFile.class);
    }


    /**
     * Removes the millivolt ECG and device info entries from the passed map itself, not from a
     * copy, so the caller's map loses them; pass a copy if the originals are still needed
     * afterwards.
     */
    public static String toFileJson(Map<String, Object> formated) {
        formated.remove(DataType.DataKey.ecgInMillivolt);
        formated.remove(DataType.DataKey.deviceInfo);
        return gson.toJson(formated);
    }

    /**
     * SampleData is parsed by the registered SampleDataDeserializer rather than by Gson's field
     * reflection.
     */
    public static SampleData toSampleData(String json) {
        return gson.fromJson(json, SampleData.class);
    }

    /**
     * Does the same in-place removal as toFileJson but also drops acc, accMinor, rri, ecg,
     * denoiseEcg, rwl, accOffset and fbAlgo, giving a smaller JSON; keys that are absent are
     * simply skipped by remove.
     */
    public static String toSimpleFileJson(Map<String, Object> formated) {
        formated.remove(DataType.DataKey.acc);
        formated.remove(DataType.DataKey.accMinor);
        formated.remove(DataType.DataKey.rri);
        formated.remove(DataType.DataKey.ecg);
        formated.remove(DataType.DataKey.denoiseEcg);
        formated.remove(DataType.DataKey.rwl);
        formated.remove(DataType.DataKey.accOffset);
        formated.remove(DataType.DataKey.ecgInMillivolt);
        formated.remove(DataType.DataKey.fbAlgo);
        formated.remove(DataType.DataKey.deviceInfo);
        return gson.toJson(formated);
    }

    /**
     * Rounds half up to newSize decimals. BigDecimal.valueOf uses the double's shortest decimal
     * text, so 2.675 becomes 2.68 rather than 2.67. The result then passes through floatValue, so
     * the returned double carries only float precision.
     */
    public static double scale(int newSize, double value) {
        return BigDecimal.valueOf(value).setScale(newSize, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The float is widened to double before BigDecimal.valueOf, so its binary value is what gets
     * rounded: 36.5678f widens to a double near 36.56780, which rounds at three places to 36.568
     * and comes back as 36.568f.
     */
    public static float scale(int newSize, float value) {
        return BigDecimal.valueOf(value).setScale(newSize, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Maps booleans to and from the numeric 1/0 form and is registered for both boxed and
     * primitive booleans.
     */
    public static class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            // Numbers are checked first: 1 gives true and any other integer (0, 2, -1) gives
            // false. A numeric string such as "1" also parses as 1 and gives true.
            try {
                return json.getAsInt() == 1;
            } catch (Throwable throwable) {
                // Reached when the element cannot be read as an int, for example the literal true
                // or false. getAsBoolean then reads it, and a string such as "yes" yields false.
                return json.getAsBoolean();
            }
        }

        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the
         * specified type.
         *
         * <p>In the implementation of this call-back method, you should consider invoking
         * {@link JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any
         * non-trivial field of the {@code src} object. However, you should never invoke it on the
         * {@code src} object itself since that will cause an infinite loop (Gson will call your
         * call-back method again).</p>
         *
         * @param src       the object that needs to be converted to Json.
         * @param typeOfSrc the actual type (fully genericized version) of the source object.
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes null as JSON null and otherwise 1 or 0, which is the form deserialize reads
            // back.
            if (src == null) {
                return JsonNull.INSTANCE;
            }
            return new JsonPrimitive(src.equals(Boolean.TRUE) ? 1 : 0);
        }
    }

    /**
     * Encodes each Motion as a compact three-element array [x, y, z] instead of an object with
     * named fields.
     */
    public static class MotionArraySerializer implements JsonSerializer<Motion[]>, JsonDeserializer<Motion[]> {

        @Override
        public Motion[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects an array of arrays: [[1,2,3],[4,5,6]] becomes two Motions, one with x=1,
            // y=2, z=3 and one with x=4, y=5, z=6. Elements after the third in an inner array are
            // ignored. An inner array with fewer than three elements, or an element that is not an
            // array, makes get or getAsJsonArray throw.
            JsonArray array = json.getAsJsonArray();
            List<Motion> motionList = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonArray items = array.get(i).getAsJsonArray();
                motionList.add(new Motion(items.get(0).getAsInt(), items.get(1).getAsInt(), items.get(2).getAsInt()));
            }
            // Copies the list into an exactly sized array, so an empty JSON array yields an empty
            // Motion array.
            Motion[] motions = new Motion[motionList.size()];
            motionList.toArray(motions);
            return motions;
        }

        @Override
        public JsonElement serialize(Motion[] src, Type typeOfSrc, JsonSerializationContext context) {
            // A null array becomes JSON null. Otherwise the order is kept, so the output reads
            // back through deserialize into the same x, y, z values.
            if (src == null) {
                return JsonNull.INSTANCE;
            }
            JsonArray array = new JsonArray();
            for (int i = 0; i < src.length; i++) {
                JsonArray items = new JsonArray();
                items.add(src[i].getX());
                items.add(src[i].getY());
                items.add(src[i].getZ());
                array.add(items);
            }
            return array;
        }
    }

    /**
     * Read-side shape for a stored file record, filled by fromFileJson. JSON keys follow the field
     * names, except deviceId, recordTime and sf, which map to deviceID, time and ecgFrequency; any
     * key missing from the JSON leaves its boxed field null.
     */
    public static class DataFormatedFile implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;


        public String deviceType;
        public String manufacturer;
        public String productType;
        public String fw;
        public Integer fileLength;
        public Integer status;
        public Boolean leadOn;
        public Boolean crc;
        public Integer battery;
        public Integer rssi;
        public Double snr;
        public Integer heartRate;
        @SerializedName("sf")
        public Integer ecgFrequency;
        public Float temperature;
        public Float rawSkinTemperature;
        public Float displayBodyTemperature;
        public Float accTemperature;
        public Float chipTemperature;
        public Integer hr;
        public Integer rr;
        public Integer rmssd;
        public Integer noise;
        public Integer avRR;
        public Float pi;
        public Integer spo2;
        public String rawTemp;
        public String displayTemp;
        public int[] rri;
        public int[] ecg;
        public int[] rwl;
        /**
         * acc and acc_minor go through MotionArraySerializer, so the file holds them as [[x,y,z],
         * ...].
         */
        public Motion[] acc;
        public Motion[] acc_minor;
        public Integer accFrequency;
        public Integer sequenceNumber;
        public Integer glucose;
        public Integer bgmType;
        public Integer bgmLocation;
        public Integer accActivity;
        public String unit;
        public GlucoseRecord.Context context;
        public Integer accStepOffset;
        public Integer accStepTotal;
        public Integer accAccuracy;
        public int[] accOffset;
        public Boolean activity;
        public Integer activityState;
        public Double activityScore;
        public String bp;
        public Boolean hsdValue;
        public Boolean arrhythmia;
        public Integer posture;
        public Integer magnification;
        public Integer chargerStatus;
        public Integer pr;
        public Integer dia;
        public Integer sys;
        public Integer steps;
        public int[] waveForm;
        public Integer accVectorSum;
        public Integer leadOnCheckMe;
        public Long receiveTime;
        public String userId;

    }

    /**
     * Flattened copy of an Event for serialization; the device id and name are taken from the
     * event's device.
     */
    public static class DataEvent implements Serializable {
        public String deviceId;
        public String deviceName;
        public Event.EventType eventType;
        public Event.Tag eventTag;
        public long eventId;
        public boolean flash;
        public long startTime;
        public long endTime;

        /**
         * event.device must be non-null, since its id and name are read directly from it.
         */
        public DataEvent(Event event) {
            this.deviceId = event.device.getId();
            this.deviceName = event.device.getName();
            this.eventId = event.getEventId();
            this.eventType = event.getEventType();
            this.flash = event.flash;
            this.startTime = event.getStartTime();
            this.endTime = event.getEndTime();
        }
    }

    /**
     * ECG network payload built from VitalData. deviceModel is written under the key deviceType,
     * time under recordTime and ecgFrequency under sf.
     */
    public static class DataFormatedNetECG implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean leadOn;
        public Boolean crc;
        public Boolean flash;
        public Boolean activity;
        public Integer activityState;
        public Integer activityScore;
        public Integer posture;
        public Integer magnification;
        public Motion[] acc;
        public Motion[] acc_minor;
        public int[] accOffset;
        public int[] ecg;
        public int[] rri;
        public int[] rwl;
        public Integer hr;
        public Integer rmssd;
        public String temperature;
        public String accTemperature;
        public String chipTemperature;
        public String rawSkinTemperature;
        public String displayBodyTemperature;
        public Integer accActivity;
        public Integer accStepOffset;
        public Integer accStepTotal;
        public String bp;
        public Integer rr;
        public Integer avRR;
        public Integer accAccuracy;
        public Integer accFrequency;
        @SerializedName("sf")
        public Integer ecgFrequency;
        public Integer rssi;
        public Integer battery;
        public Double snr;
        public Integer noise;
        public ETEResult fbAlgo;

        /**
         * Copies the identity fields straight from VitalData and reads each measurement by its
         * DataType key; the null checks below cover temperatures for which getData returns null.
         */
        public DataFormatedNetECG(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;

            time = vitalData.getData(DataType.DataKey.time);
            leadOn = vitalData.getData(DataType.DataKey.leadOn);
            crc = vitalData.getData(DataType.DataKey.crc);
            flash = vitalData.getData(DataType.DataKey.flash);
            activity = vitalData.getData(DataType.DataKey.activity);
            activityState = vitalData.getData(DataType.DataKey.activityState);
            activityScore = vitalData.getData(DataType.DataKey.activityScore);
            posture = vitalData.getData(DataType.DataKey.posture);
            magnification = vitalData.getData(DataType.DataKey.magnification);
            acc = vitalData.getData(DataType.DataKey.acc);
            acc_minor = vitalData.getData(DataType.DataKey.accMinor);
            accOffset = vitalData.getData(DataType.DataKey.accOffset);
            ecg = vitalData.getData(DataType.DataKey.ecg);
            rri = vitalData.getData(DataType.DataKey.rri);
            rwl = vitalData.getData(DataType.DataKey.rwl);
            hr = vitalData.getData(DataType.DataKey.hr);
            rmssd = vitalData.getData(DataType.DataKey.rmssd);

            // Temperatures are sent as text, rounded half up to three decimals by scale.
            // Float.toString then drops trailing zeros, so 36.6f is sent as "36.6" and 36.5678f as
            // "36.568".
            Float tempValue = vitalData.getData(DataType.DataKey.temperature);
            temperature = tempValue == null ? null : "" + scale(3, tempValue);
            tempValue = vitalData.getData(DataType.DataKey.accTemperature);
            accTemperature = tempValue == null ? null : "" + scale(3, tempValue);
            tempValue = vitalData.getData(DataType.DataKey.chipTemperature);
            chipTemperature = tempValue == null ? null : "" + scale(3, tempValue);
            tempValue = vitalData.getData(DataType.DataKey.rawSkinTemperature);
            rawSkinTemperature = tempValue == null ? null : "" + scale(3, tempValue);
            tempValue = vitalData.getData(DataType.DataKey.displayBodyTemperature);
            displayBodyTemperature = tempValue == null ? null : "" + scale(3, tempValue);

            accActivity = vitalData.getData(DataType.DataKey.accActivity);
            accStepOffset = vitalData.getData(DataType.DataKey.accStepOffset);
            accStepTotal = vitalData.getData(DataType.DataKey.accStepTotal);

            bp = vitalData.getData(DataType.DataKey.bp);
            // rr may be stored as an Integer or a Float. If the Integer assignment throws, the
            // value is read again as a Float and rounded with Math.round, so 15.5 becomes 16 and
            // 15.4 becomes 15.
            try {
                rr = vitalData.getData(DataType.DataKey.rr);
            } catch (Exception exception) {
                rr = Math.round((Float)vitalData.getData(DataType.DataKey.rr));
            }
            // Uses the same Integer-or-Float fallback as rr.
            try {
                avRR = vitalData.getData(DataType.DataKey.avRR);
            } catch (Exception exception) {
                avRR = Math.round((Float) vitalData.getData(DataType.DataKey.avRR));
            }
            accAccuracy = vitalData.getData(DataType.DataKey.accAccuracy);
            accFrequency = vitalData.getData(DataType.DataKey.accFrequency);
            ecgFrequency = vitalData.getData(DataType.DataKey.ecgFrequency);
            rssi = vitalData.getData(DataType.DataKey.rssi);
            battery = vitalData.getData(DataType.DataKey.battery);
            snr = vitalData.getData(DataType.DataKey.snr);
            noise = vitalData.getData(DataType.DataKey.noise);
            fbAlgo = vitalData.getData(DataType.DataKey.fbAlgo);
        }

    }

    /**
     * SpO2 payload. Unlike the ECG payload, it takes flash from isFlash() rather than from the
     * flash data key.
     */
    public static class DataFormatedNetSpO2 implements Serializable {
        /**
         * Formats pi with exactly one decimal and US symbols, so the separator is a dot whatever
         * the device locale: 1.26 gives "1.3" and 3 gives "3.0".
         */
        public static DecimalFormat piFloatFormat = new DecimalFormat("0.0",
                new DecimalFormatSymbols(Locale.US));
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public String pi;
        public Integer pr;
        public Integer spo2;
        public int[] waveform;
        public Integer battery;
        /**
         * Defaults to -1, and that value is sent when the record has no steps key.
         */
        public Integer steps = -1;
        public Integer chargerStatus;
        public Integer leadOn;

        public DataFormatedNetSpO2(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;
            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();

            // pi, steps, waveform and battery are read only when their key exists, so absent keys
            // keep the field defaults (null, or -1 for steps). pr, spo2, chargerStatus and leadOn
            // are read unconditionally.
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pi)) {
                Float piValue = vitalData.getData(CheckmeO2Constants.DataKeys.pi);
                pi = piValue == null ? null : piFloatFormat.format(piValue);
            }

            pr = vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            spo2 = vitalData.getData(CheckmeO2Constants.DataKeys.spo2);
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.steps)) {
                steps = vitalData.getData(CheckmeO2Constants.DataKeys.steps);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.waveform)) {
                waveform = vitalData.getData(CheckmeO2Constants.DataKeys.waveform);
            }
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                battery = vitalData.getData(DataType.DataKey.battery);
            }
            chargerStatus = vitalData.getData(CheckmeO2Constants.DataKeys.chargerStatus);
            // leadOn comes from the leadOnCheckMe key and is an Integer here, unlike the Boolean
            // leadOn of the ECG payload.
            leadOn = vitalData.getData(CheckmeO2Constants.DataKeys.leadOnCheckMe);
        }

    }

    /**
     * Flash-record variant of the SpO2 payload, which adds accVectorSum with a default of 0.
     */
    public static class DataFormatedNetSpO2Flash implements Serializable {
        public static DecimalFormat piFloatFormat = new DecimalFormat("0.0",
                new DecimalFormatSymbols(Locale.US));
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public String pi;
        public Integer pr;
        public Integer spo2;
        public int[] waveform;
        public Integer battery;
        public Integer steps = -1;
        public Integer chargerStatus;
        public Integer leadOn;
        public Integer accVectorSum = 0;

        public DataFormatedNetSpO2Flash(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;
            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();

            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pi)) {
                Float piValue = vitalData.getData(CheckmeO2Constants.DataKeys.pi);
                pi = piValue == null ? null : piFloatFormat.format(piValue);
            }

            pr = vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            spo2 = vitalData.getData(CheckmeO2Constants.DataKeys.spo2);
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.steps)) {
                steps = vitalData.getData(CheckmeO2Constants.DataKeys.steps);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.waveform)) {
                waveform = vitalData.getData(CheckmeO2Constants.DataKeys.waveform);
            }
            // accVectorSum keeps its default of 0 when the key is absent, in the same way steps
            // keeps -1.
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.accVectorSum)) {
                accVectorSum = vitalData.getData(CheckmeO2Constants.DataKeys.accVectorSum);
            }
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                battery = vitalData.getData(DataType.DataKey.battery);
            }
            chargerStatus = vitalData.getData(CheckmeO2Constants.DataKeys.chargerStatus);
            // Set to -1 unconditionally; no lead-on value is read from the record for this
            // payload.
            leadOn = -1;

        }

    }

    /**
     * Reduced payload with pulse rate, SpO2, battery and receive time; pr and spo2 are read with
     * the CheckmeO2 keys.
     */
    public static class DataFormatedNetC208S implements Serializable {
        public static DecimalFormat piFloatFormat = new DecimalFormat("0.0",
                new DecimalFormatSymbols(Locale.US));
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public Integer pr;
        public Integer spo2;
        public Integer battery;
        public Long receiveTime;

        public DataFormatedNetC208S(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;
            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();
            pr = vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            spo2 = vitalData.getData(CheckmeO2Constants.DataKeys.spo2);
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                battery = vitalData.getData(DataType.DataKey.battery);
            }
            // receiveTime is read from its own key, separate from time, so both timestamps are
            // sent.
            receiveTime = vitalData.getData(DataType.DataKey.receiveTime);
        }

    }

    /**
     * Blood pressure payload whose measurement values come from BP5SConstant keys, while time and
     * battery use the common DataType keys.
     */
    public static class DataFormatedNetBPRaw implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public Integer sys;
        public Integer dia;
        public Integer heartRate;
        public Boolean hsdValue;
        public Boolean arrhythmia;
        public Integer battery;

        public DataFormatedNetBPRaw(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;

            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();

            sys = vitalData.getData(BP5SConstant.DataKeys.sys);
            dia = vitalData.getData(BP5SConstant.DataKeys.dia);
            heartRate = vitalData.getData(BP5SConstant.DataKeys.heartRate);
            hsdValue = vitalData.getData(BP5SConstant.DataKeys.hsdValue);
            arrhythmia = vitalData.getData(BP5SConstant.DataKeys.arrhythmia);
            battery = vitalData.getData(DataType.DataKey.battery);
        }

    }

    /**
     * Blood pressure payload that uses BleSigBPConstants keys and adds productType, unit and a
     * numeric userId to the fields of DataFormatedNetBPRaw.
     */
    public static class DataFormatedNetBleSigBPRaw implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public Integer sys;
        public Integer dia;
        public Integer heartRate;
        public Boolean hsdValue;
        public Boolean arrhythmia;
        public Integer battery;
        public String productType;
        public String unit;
        public Integer userId;

        public DataFormatedNetBleSigBPRaw(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;

            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();

            sys = vitalData.getData(BleSigBPConstants.DataKeys.sys);
            dia = vitalData.getData(BleSigBPConstants.DataKeys.dia);
            heartRate = vitalData.getData(BleSigBPConstants.DataKeys.heartRate);
            hsdValue = vitalData.getData(BleSigBPConstants.DataKeys.hsdValue);
            arrhythmia = vitalData.getData(BleSigBPConstants.DataKeys.arrhythmia);
            battery = vitalData.getData(DataType.DataKey.battery);
            productType = vitalData.getData(BleSigBPConstants.DataKeys.productType);
            unit = vitalData.getData(BleSigBPConstants.DataKeys.unit);
            userId = vitalData.getData(BleSigBPConstants.DataKeys.userId);
        }

    }

    /**
     * Glucose payload built from BleSigGlucoseConstants keys plus the common time, receive time,
     * battery and magnification keys.
     */
    public static class DataFormatNetBleSigGlucoseRaw implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;

        public String unit;
        public Integer glucose;
        public Integer bgmLocation;
        public Integer bgmType;
        public Integer sequenceNumber;
        public GlucoseRecord.Context context;
        public Integer status;
        public Long receiveTime;
        public String productType;
        public Integer battery;
        public Integer magnification;
        public String manufacturer;

        public DataFormatNetBleSigGlucoseRaw(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;
            time = vitalData.getData(DataType.DataKey.time);
            flash = vitalData.isFlash();

            unit = vitalData.getData(BleSigGlucoseConstants.DataKeys.unit);
            glucose = vitalData.getData(BleSigGlucoseConstants.DataKeys.glucose);
            bgmLocation = vitalData.getData(BleSigGlucoseConstants.DataKeys.bgmLocation);
            bgmType = vitalData.getData(BleSigGlucoseConstants.DataKeys.bgmType);
            sequenceNumber = vitalData.getData(BleSigGlucoseConstants.DataKeys.sequenceNumber);

            // the measurement context is stored as a JSON object
            Object contextObject = vitalData.getData(BleSigGlucoseConstants.DataKeys.context);
            // The stored value must be a JsonObject, or the cast throws ClassCastException. It is
            // turned into a GlucoseRecord.Context through the GSON helper, and an absent context
            // leaves the field null.
            if (contextObject != null) {
                JsonObject jsonObject = (JsonObject) contextObject;
                context = GSON.fromJson(jsonObject, GlucoseRecord.Context.class);
            }
            status = vitalData.getData(BleSigGlucoseConstants.DataKeys.status);
            receiveTime = vitalData.getData(DataType.DataKey.receiveTime);
            productType = vitalData.getData(BleSigGlucoseConstants.DataKeys.productType);
            battery = vitalData.getData(DataType.DataKey.battery);
            magnification = vitalData.getData(DataType.DataKey.magnification);
            manufacturer = vitalData.getData(BleSigGlucoseConstants.DataKeys.manufacturer);
        }

    }

    /**
     * Thermometer payload. Firmware, raw temperature and display temperature come from
     * DataKeys.SensorKeys and are sent as the strings stored there, whereas the ECG payload rounds
     * float temperatures.
     */
    public static class DataFormatedNetTemp implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public DeviceModel deviceModel;
        @SerializedName("recordTime")
        public Long time;
        public String fw;
        public Integer rssi;
        public Integer battery;
        public String rawTemp;
        public String displayTemp;
        public Boolean flash;

        public DataFormatedNetTemp(VitalData vitalData) {
            deviceID = vitalData.deviceID;
            deviceSN = vitalData.deviceSN;
            deviceName = vitalData.deviceName;
            deviceModel = vitalData.deviceModel;
            time = vitalData.getData(DataType.DataKey.time);

            fw = vitalData.getData(DataKeys.SensorKeys.firmwareKey);
            rssi = vitalData.getData(DataType.DataKey.rssi);
            battery = vitalData.getData(DataType.DataKey.battery);
            rawTemp = vitalData.getData(DataKeys.SensorKeys.rawTempKey);
            displayTemp = vitalData.getData(DataKeys.SensorKeys.displayTempKey);
            // flash is read from the flash data key here, not through isFlash() as in the SpO2, BP
            // and glucose payloads.
            flash = vitalData.getData(DataType.DataKey.flash);
        }

    }

}
