/*
 * Converts SampleData readings to FlatBuffers bytes and back, either one record per buffer or many
 * under a single FBS_SampleDataArray root. Writing goes through serializeSampleDataForOffset. It
 * first builds every string, vector, wrapper table and nested ETEResult table into the shared
 * FlatBufferBuilder, and only then opens the sample table and links those offsets in. Optional
 * scalars are each boxed in a small one-value table such as FBS_Integer or FBS_Boolean, so a
 * missing value reads back as a null sub-table rather than as zero. Reading wraps the bytes,
 * copies the fixed fields onto a new SampleData and rebuilds the rest as an extras map keyed by
 * DataType.DataKey names.
 */
package com.brirotro.sdk.open.proto.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Boolean;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Double;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Float;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Integer;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Long;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_SampleData;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_SampleDataArray;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state. Each byte-array serializer makes its own builder, while
 * serializeSampleDataForOffset and serializeEteResult write into a builder the caller passes and
 * return an offset that only has meaning inside that builder.
 */
public class V2_FBS_SampleDataUtils {

    /**
     * Copies all 24 scalar fields of the ETE table onto a new ETEResult by direct field
     * assignment. It mirrors serializeEteResult, which passes the same 24 fields in the same
     * order, so a field added to one side must be added to the other.
     */
    public static ETEResult deserializeEteResult(FBS_ETEResult fbsEteResult) {
        ETEResult eteResult = new ETEResult();

        eteResult.dataTimeStamp = fbsEteResult.dataTimeStamp();
        eteResult.ETEcorrectedHr = fbsEteResult.etecorrectedHr();
        eteResult.ETEartifactPercent = fbsEteResult.eteartifactPercent();
        eteResult.ETEminimalHr = fbsEteResult.eteminimalHr();
        eteResult.ETEmaximalHr = fbsEteResult.etemaximalHr();
        eteResult.ETEepoc = fbsEteResult.eteepoc();
        eteResult.ETEtrainingLoadPeak = fbsEteResult.etetrainingLoadPeak();
        eteResult.ETEtrainingEffect = fbsEteResult.etetrainingEffect();
        eteResult.ETEenergyExpenditure = fbsEteResult.eteenergyExpenditure();
        eteResult.ETEenergyExpenditureCumulative = fbsEteResult.eteenergyExpenditureCumulative();
        eteResult.ETEmaximalMET = fbsEteResult.etemaximalMet();
        eteResult.ETEmaximalMETminutes = fbsEteResult.etemaximalMetminutes();
        eteResult.ETErelaxStressIntensity = fbsEteResult.eterelaxStressIntensity();
        eteResult.ETEcurrentState = fbsEteResult.etecurrentState();
        eteResult.ETEstressBalance = fbsEteResult.etestressBalance();
        eteResult.ETErespirationRate = fbsEteResult.eterespirationRate();
        eteResult.ETEactivityScore = fbsEteResult.eteactivityScore();
        eteResult.ETEsleepQualityIndex = fbsEteResult.etesleepQualityIndex();
        eteResult.ETEmaxSleepQualityIndex = fbsEteResult.etemaxSleepQualityIndex();
        eteResult.ETEsleepStart = fbsEteResult.etesleepStart();
        eteResult.ETEsleepEnd = fbsEteResult.etesleepEnd();
        eteResult.ETEmaximalMETpercentage = fbsEteResult.etemaximalMetpercentage();
        eteResult.ETEmeanMAD = fbsEteResult.etemeanMad();
        eteResult.ETEsleepEndCandidate = fbsEteResult.etesleepEndCandidate();
        return eteResult;
    }

    /**
     * Reads the three axis values into a new Motion. No time offset is set here; toExtrasMap
     * attaches that separately from the acc time-offset vector.
     */
    public static Motion deserializeMotion(FBS_Motion fbsMotion) {
        Motion motion = new Motion(fbsMotion.x(), fbsMotion.y(), fbsMotion.z());
        return motion;
    }

    // Serialization methods
    public static byte[] serializeSampleData(SampleData data) {
        // A fresh builder per call keeps this record's offsets apart from any other buffer's.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int offset = serializeSampleDataForOffset(builder, data);
        // finish records the root offset at the head of the buffer, and sizedByteArray must come
        // after it. The builder fills its backing buffer from the end toward the front, and
        // sizedByteArray copies out only the used bytes.
        builder.finish(offset);
        return builder.sizedByteArray();
    }

    /**
     * Packs every sample into one buffer under a single FBS_SampleDataArray root. An empty input
     * gives a root with a zero-length datas vector, which deserializeSampleDataArray turns back
     * into an empty array.
     */
    public static byte[] serializeSampleDataArray(SampleData[] dataList) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] offsets = new int[dataList.length];
        // Each sample table must be fully ended before the vector is made, because a FlatBuffers
        // vector of tables can only hold offsets of tables already written. Offsets are kept in
        // input order, so datas(i) on read matches dataList[i].
        for (int i = 0; i < dataList.length; i++) {
            offsets[i] = serializeSampleDataForOffset(builder, dataList[i]);
        }
        int dataArrayOffset = FBS_SampleDataArray.createDatasVector(builder, offsets);
        // The vector is created before startFBS_SampleDataArray because no other object may be
        // built while a table is open.
        FBS_SampleDataArray.startFBS_SampleDataArray(builder);
        FBS_SampleDataArray.addDatas(builder, dataArrayOffset);
        int root = FBS_SampleDataArray.endFBS_SampleDataArray(builder);
        builder.finish(root);
        return builder.sizedByteArray();
    }

    /**
     * Builds the ETE sub-table in one call and returns its offset. Like every nested object, it
     * must be built before the enclosing sample table is started, so serializeSampleDataForOffset
     * calls it during its preparation phase.
     */
    public static int serializeEteResult(FlatBufferBuilder builder, ETEResult data) {
        return FBS_ETEResult.createFBS_ETEResult(builder,
                data.dataTimeStamp,
                data.ETEcorrectedHr,
                data.ETEartifactPercent,
                data.ETEminimalHr,
                data.ETEmaximalHr,
                data.ETEepoc,
                data.ETEtrainingLoadPeak,
                data.ETEtrainingEffect,
                data.ETEenergyExpenditure,
                data.ETEenergyExpenditureCumulative,
                data.ETEmaximalMET,
                data.ETEmaximalMETminutes,
                data.ETErelaxStressIntensity,
                data.ETEcurrentState,
                data.ETEstressBalance,
                data.ETErespirationRate,
                data.ETEactivityScore,
                data.ETEsleepQualityIndex,
                data.ETEmaxSleepQualityIndex,
                data.ETEsleepStart,
                data.ETEsleepEnd,
                data.ETEmaximalMETpercentage,
                data.ETEmeanMAD,
                data.ETEsleepEndCandidate);
    }


    /**
     * Serializes a SampleData instance into FBS_SampleData Offset.
     *
     * @param builder The builder to use.
     * @param data    The SampleData instance.
     * @return Offset for the serialized FBS_SampleData.
     */
    public static int serializeSampleDataForOffset(FlatBufferBuilder builder, SampleData data) {
        // Phase one creates every string, vector and sub-table up front, because FlatBuffers
        // forbids creating objects between startTable and the matching end call. The device ID is
        // always written. Name and SN are skipped when null or empty, since StringUtils.isEmpty is
        // true for both, so an empty name reads back as absent.
        int deviceIdOffset = builder.createString(data.deviceID);
        Integer deviceNameOffset = StringUtils.isEmpty(data.deviceName) ?
                null : builder.createString(data.deviceName);
        Integer deviceSnOffset = StringUtils.isEmpty(data.deviceSN) ?
                null : builder.createString(data.deviceSN);

        // Prepare values that may be null
        Integer receiveTime = data.hasData(DataType.DataKey.receiveTime) ? FBS_Long.createFBS_Long(builder, (Long) data.getData(DataType.DataKey.receiveTime)) : null;
        // Each optional scalar becomes its own one-field wrapper table, and its offset is held in
        // a nullable Integer. Null means the key was not in the sample, and the matching add call
        // in phase two is then skipped. Each cast must match the stored type, for example Boolean
        // for leadOn and Integer for activityState, or the cast throws ClassCastException.
        Integer leadOn = data.hasData(DataType.DataKey.leadOn) ? FBS_Boolean.createFBS_Boolean(builder, (Boolean) data.getData(DataType.DataKey.leadOn)) : null;
        Integer crc = data.hasData(DataType.DataKey.crc) ? FBS_Boolean.createFBS_Boolean(builder, (Boolean) data.getData(DataType.DataKey.crc)) : null;
        Integer flash = data.hasData(DataType.DataKey.flash) ? FBS_Boolean.createFBS_Boolean(builder, (Boolean) data.getData(DataType.DataKey.flash)) : null;
        Integer activity = data.hasData(DataType.DataKey.activity) ? FBS_Boolean.createFBS_Boolean(builder, (Boolean) data.getData(DataType.DataKey.activity)) : null;
        Integer activityState = data.hasData(DataType.DataKey.activityState) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.activityState)) : null;
        Integer activityScore = null;
        // Accepts a score stored either as a Double or as an Integer and writes it as an integer.
        // A Double is cut toward zero by intValue, so 87.9 becomes 87 and -3.7 becomes -3. The
        // reader returns the integer value, not the Double that went in.
        if (data.hasData(DataType.DataKey.activityScore)) {
            Object score = data.getData(DataType.DataKey.activityScore);
            activityScore = FBS_Integer.createFBS_Integer(builder,
                    score instanceof Double ? ((Double) score).intValue()
                    : score instanceof Integer ? (Integer) score : null);
        }
        Integer magnification = data.hasData(DataType.DataKey.magnification) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.magnification)) : null;
        int[] ecgArray = data.hasData(DataType.DataKey.ecg) ? (int[]) data.getData(DataType.DataKey.ecg) : null;
        // Sample arrays are written only when present and non-empty. An empty int[] leaves the
        // field out, and toExtrasMap also skips empty vectors, so it returns no ecg key rather
        // than an empty array.
        Integer ecgArrayOffset = ecgArray != null && ecgArray.length > 0 ? FBS_SampleData.createEcgArrayVector(builder, ecgArray) : null;
        Integer accArrayOffset = null;
        // Each Motion is first written as its own FBS_Motion, and the collected offsets then form
        // the vector. Only x, y and z are stored, not the per-sample offset a Motion can carry;
        // time offsets travel in the separate accOffset vector.
        if (data.hasData(DataType.DataKey.acc) && data.getData(DataType.DataKey.acc) != null) {
            Motion[] array = (Motion[]) data.getData(DataType.DataKey.acc);
            if (array.length > 0) {
                int[] accArray = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    Motion item = array[i];
                    int tempOffset = FBS_Motion.createFBS_Motion(builder, item.getX(), item.getY(), item.getZ());
                    accArray[i] = tempOffset;
                }
                accArrayOffset = FBS_SampleData.createAccArrayVector(builder, accArray);
            }
        }
        Integer accMinorArrayOffset = null;
        // Same conversion as acc, using the acc vector helper. On read, accMinor is rebuilt
        // without time offsets.
        if (data.hasData(DataType.DataKey.accMinor) && data.getData(DataType.DataKey.accMinor) != null) {
            Motion[] array = (Motion[]) data.getData(DataType.DataKey.accMinor);
            if (array.length > 0) {
                int[] accArray = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    Motion item = array[i];
                    int tempOffset = FBS_Motion.createFBS_Motion(builder, item.getX(), item.getY(), item.getZ());
                    accArray[i] = tempOffset;
                }
                accMinorArrayOffset = FBS_SampleData.createAccArrayVector(builder, accArray);
            }
        }
        // Time offsets for the acc samples are stored as a plain int vector. On read they are
        // matched to the acc motions by index.
        int[] accOffsetArray = data.hasData(DataType.DataKey.accOffset) ? (int[]) data.getData(DataType.DataKey.accOffset) : null;
        Integer accOffsetOffset = accOffsetArray != null && accOffsetArray.length > 0 ? FBS_SampleData.createAccTimeOffsetArrayVector(builder, accOffsetArray) : null;
        int[] rriArray = data.hasData(DataType.DataKey.rri) ? (int[]) data.getData(DataType.DataKey.rri) : null;
        Integer rriArrayOffset = rriArray != null && rriArray.length > 0 ? FBS_SampleData.createRriArrayVector(
                builder,
                rriArray) : null;
        int[] rwlArray = data.hasData(DataType.DataKey.rwl) ? (int[]) data.getData(DataType.DataKey.rwl) : null;
        Integer rwlArrayOffset = rwlArray != null && rwlArray.length > 0 ?
                FBS_SampleData.createRwlArrayVector(builder,
                        rwlArray) : null;

        // The heart-related integers follow the same wrapper pattern.
        Integer rr = data.hasData(DataType.DataKey.rr) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.rr)) : null;
        Integer hr = data.hasData(DataType.DataKey.hr) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.hr)) : null;
        Integer rmssd = data.hasData(DataType.DataKey.rmssd) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.rmssd)) : null;
        // bp is the exception: it is written as a bare string offset rather than a wrapper table.
        Integer bp = data.hasData(DataType.DataKey.bp) ? builder.createString((String) data.getData(DataType.DataKey.bp)) : null;
        Integer av_rr = data.hasData(DataType.DataKey.avRR) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.avRR)) : null;
        Integer temperature = data.hasData(DataType.DataKey.temperature) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.temperature)) : null;
        // An fbAlgo entry whose value is null is treated as absent. Otherwise the whole ETEResult
        // becomes a nested table, linked below through addEteResult.
        Integer fb_algo = null;
        if (data.hasData(DataType.DataKey.fbAlgo)) {
            ETEResult eteResult = (ETEResult) data.getData(DataType.DataKey.fbAlgo);
            if (eteResult != null) {
                fb_algo = serializeEteResult(builder, eteResult);
            }
        }
        Integer accAccuracy = data.hasData(DataType.DataKey.accAccuracy) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.accAccuracy)) : null;
        Integer ecgFrequency = data.hasData(DataType.DataKey.ecgFrequency) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.ecgFrequency)) : null;
        Integer accFrequency = data.hasData(DataType.DataKey.accFrequency) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.accFrequency)) : null;
        // The version and info strings are written only when their keys exist. toExtrasMap, by
        // contrast, puts these keys unconditionally.
        Integer protocol = data.hasData(DataType.DataKey.protocol) ? builder.createString((String) data.getData(DataType.DataKey.protocol)) : null;
        Integer hwVer = data.hasData(DataType.DataKey.hwVer) ? builder.createString((String) data.getData(DataType.DataKey.hwVer)) : null;
        Integer fwVer = data.hasData(DataType.DataKey.fwVer) ? builder.createString((String) data.getData(DataType.DataKey.fwVer)) : null;
        Integer battery = data.hasData(DataType.DataKey.battery) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.battery)) : null;
        Integer deviceBattery = data.hasData(DataType.DataKey.deviceBattery) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.deviceBattery)) : null;
        Integer deviceInfo = data.hasData(DataType.DataKey.deviceInfo) ? builder.createString((String) data.getData(DataType.DataKey.deviceInfo)) : null;
        Integer accTemperature = data.hasData(DataType.DataKey.accTemperature) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.accTemperature)) : null;
        Integer chipTemperature = data.hasData(DataType.DataKey.chipTemperature) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.chipTemperature)) : null;
        Integer accActivity = data.hasData(DataType.DataKey.accActivity) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.accActivity)) : null;
        Integer accStepOffset = data.hasData(DataType.DataKey.accStepOffset) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.accStepOffset)) : null;
        Integer accStepTotal = data.hasData(DataType.DataKey.accStepTotal) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.accStepTotal)) : null;
        Integer rssi = data.hasData(DataType.DataKey.rssi) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.rssi)) : null;
        // The stream mode needs no sub-table. Only the enum is kept here, and its number is
        // written inline in phase two, so it reads back as a bare scalar where 0 stands for not
        // set.
        DataStreamMode dataStreamMode = data.hasData(DataType.DataKey.dataStreamMode) ? (DataStreamMode) data.getData(DataType.DataKey.dataStreamMode) : null;
        Integer tempCompensation = data.hasData(DataType.DataKey.tempCompensation) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.tempCompensation)) : null;
        Integer tempInCompensation = data.hasData(DataType.DataKey.tempInCompensation) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.tempInCompensation)) : null;
        int[] denoiseEcgArray = data.hasData(DataType.DataKey.denoiseEcg) ? (int[]) data.getData(DataType.DataKey.denoiseEcg) : null;
        Integer denoiseEcg = denoiseEcgArray != null && denoiseEcgArray.length > 0 ? FBS_SampleData.createDenoiseEcgArrayVector(builder, denoiseEcgArray) : null;
        // snr is the only field boxed as a Double.
        Integer snr = data.hasData(DataType.DataKey.snr) ? FBS_Double.createFBS_Double(builder, (Double) data.getData(DataType.DataKey.snr)) : null;
        Integer noise = data.hasData(DataType.DataKey.noise) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.noise)) : null;
        Integer posture = data.hasData(DataType.DataKey.posture) ? FBS_Integer.createFBS_Integer(builder, (Integer) data.getData(DataType.DataKey.posture)) : null;
        Integer rawSkinTemperature = data.hasData(DataType.DataKey.rawSkinTemperature) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.rawSkinTemperature)) : null;
        Integer displayBodyTemperature = data.hasData(DataType.DataKey.displayBodyTemperature) ? FBS_Float.createFBS_Float(builder, (Float) data.getData(DataType.DataKey.displayBodyTemperature)) : null;


        // Phase two calls startTable directly with 51 slots instead of through a generated start
        // method. Each add call below writes one slot, so this count has to cover the highest
        // field index that FBS_SampleData's add methods use.
        builder.startTable(51);
        // id and deviceId are added without a presence check, so every sample carries them.
        FBS_SampleData.addId(builder, data.id);
        FBS_SampleData.addDeviceId(builder, deviceIdOffset);
        if (deviceNameOffset != null) {
            FBS_SampleData.addDeviceName(builder, deviceNameOffset);
        }
        if (deviceSnOffset != null) {
            FBS_SampleData.addDeviceSn(builder, deviceSnOffset);
        }
        if (data.deviceModel != null) {
            // The model is stored by enum ordinal, which ties the written number to the
            // declaration order of DeviceModel. Reordering its constants changes what earlier
            // buffers decode to.
            FBS_SampleData.addDeviceModel(builder, data.deviceModel.ordinal());
        }
        if (data.time != null) {
            // time is a boxed value on SampleData; when it is null the field is left out.
            FBS_SampleData.addTime(builder, data.time);
        }
        // From here on, each add is guarded by the null check set up in phase one, so absent keys
        // leave their slot empty.
        if (receiveTime != null) {
            FBS_SampleData.addReceiveTime(builder, receiveTime);
        }
        if (leadOn != null) {
            FBS_SampleData.addLeadOn(builder, leadOn);
        }
        if (crc != null) {
            FBS_SampleData.addCrc(builder, crc);
        }
        if (flash != null) {
            FBS_SampleData.addFlash(builder, flash);
        }
        if (activity != null) {
            FBS_SampleData.addActivity(builder, activity);
        }
        if (activityState != null) {
            FBS_SampleData.addActivityState(builder, activityState);
        }
        if (activityScore != null) {
            FBS_SampleData.addActivityScore(builder, activityScore);
        }
        if (magnification != null) {
            FBS_SampleData.addMagnification(builder, magnification);
        }
        if (ecgArrayOffset != null) {
            FBS_SampleData.addEcgArray(builder, ecgArrayOffset);
        }
        if (accArrayOffset != null) {
            FBS_SampleData.addAccArray(builder, accArrayOffset);
        }
        if (accMinorArrayOffset != null) {
            FBS_SampleData.addAccMinorArray(builder, accMinorArrayOffset);
        }
        if (accOffsetOffset != null) {
            FBS_SampleData.addAccTimeOffsetArray(builder, accOffsetOffset);
        }
        if (rriArrayOffset != null) {
            FBS_SampleData.addRriArray(builder, rriArrayOffset);
        }
        if (rwlArrayOffset != null) {
            FBS_SampleData.addRwlArray(builder, rwlArrayOffset);
        }

        if (rr != null) {
            FBS_SampleData.addRr(builder, rr);
        }
        if (hr != null) {
            FBS_SampleData.addHr(builder, hr);
        }
        if (rmssd != null) {
            FBS_SampleData.addRmssd(builder, rmssd);
        }
        if (bp != null) {
            FBS_SampleData.addBp(builder, bp);
        }
        if (av_rr != null) {
            FBS_SampleData.addAvRr(builder, av_rr);
        }
        if (temperature != null) {
            FBS_SampleData.addTemperature(builder, temperature);
        }
        if (fb_algo != null) {
            FBS_SampleData.addEteResult(builder, fb_algo);
        }
        if (accAccuracy != null) {
            FBS_SampleData.addAccAccuracy(builder, accAccuracy);
        }
        if (ecgFrequency != null) {
            FBS_SampleData.addEcgFrequency(builder, ecgFrequency);
        }
        if (accFrequency != null) {
            FBS_SampleData.addAccFrequency(builder, accFrequency);
        }
        if (protocol != null) {
            FBS_SampleData.addProtocol(builder, protocol);
        }
        if (hwVer != null) {
            FBS_SampleData.addHwVer(builder, hwVer);
        }
        if (fwVer != null) {
            FBS_SampleData.addFwVer(builder, fwVer);
        }
        if (battery != null) {
            FBS_SampleData.addBattery(builder, battery);
        }
        if (deviceBattery != null) {
            FBS_SampleData.addDeviceBattery(builder, deviceBattery);
        }
        if (deviceInfo != null) {
            FBS_SampleData.addDeviceInfo(builder, deviceInfo);
        }
        if (accTemperature != null) {
            FBS_SampleData.addAccTemperature(builder, accTemperature);
        }
        if (chipTemperature != null) {
            FBS_SampleData.addChipTemperature(builder, chipTemperature);
        }
        if (accActivity != null) {
            FBS_SampleData.addAccActivity(builder, accActivity);
        }
        if (accStepOffset != null) {
            FBS_SampleData.addAccStepOffset(builder, accStepOffset);
        }
        if (accStepTotal != null) {
            FBS_SampleData.addAccStepTotal(builder, accStepTotal);
        }
        if (rssi != null) {
            FBS_SampleData.addRssi(builder, rssi);
        }
        if (dataStreamMode != null) {
            // getNumber writes the enum's numeric code, and toExtrasMap turns it back into the
            // enum with DataStreamMode.forNumber.
            FBS_SampleData.addDataStreamMode(builder, dataStreamMode.getNumber());
        }
        if (tempCompensation != null) {
            FBS_SampleData.addTempCompensation(builder, tempCompensation);
        }
        if (tempInCompensation != null) {
            FBS_SampleData.addTempInCompensation(builder, tempInCompensation);
        }
        if (denoiseEcg != null) {
            FBS_SampleData.addDenoiseEcgArray(builder, denoiseEcg);
        }
        if (snr != null) {
            FBS_SampleData.addSnr(builder, snr);
        }
        if (noise != null) {
            FBS_SampleData.addNoise(builder, noise);
        }
        if (posture != null) {
            FBS_SampleData.addPosture(builder, posture);
        }
        if (rawSkinTemperature != null) {
            FBS_SampleData.addRawSkinTemperature(builder, rawSkinTemperature);
        }
        if (displayBodyTemperature != null) {
            FBS_SampleData.addDisplayBodyTemperature(builder, displayBodyTemperature);
        }

        // Ends the table and returns its offset. The caller must either finish this offset as the
        // root or place it into an enclosing vector or table of the same builder.
        return FBS_SampleData.endFBS_SampleData(builder);
    }

    /**
     * Rebuilds the variable part of a sample as a map keyed by DataType.DataKey strings. Wrapped
     * scalars are unboxed through value() only when their sub-table exists, so absent fields leave
     * no key. Vectors are copied into fresh arrays, so the map holds no reference into the
     * FlatBuffers bytes.
     */
    public static Map<String, Object> toExtrasMap(FBS_SampleData fbsSampleData) {
        Map<String, Object> extras = new HashMap<>();

        // Unlike the wrapped fields, time is put without a check, so this key is always present.
        extras.put(DataType.DataKey.time, fbsSampleData.time());
        if (fbsSampleData.receiveTime() != null) {
            extras.put(DataType.DataKey.receiveTime, fbsSampleData.receiveTime().value());
        }
        if (fbsSampleData.leadOn() != null) {
            extras.put(DataType.DataKey.leadOn, fbsSampleData.leadOn().value());
        }
        if (fbsSampleData.crc() != null) {
            extras.put(DataType.DataKey.crc, fbsSampleData.crc().value());
        }
        if (fbsSampleData.flash() != null) {
            extras.put(DataType.DataKey.flash, fbsSampleData.flash().value());
        }
        if (fbsSampleData.activity() != null) {
            extras.put(DataType.DataKey.activity, fbsSampleData.activity().value());
        }
        if (fbsSampleData.activityState() != null) {
            extras.put(DataType.DataKey.activityState, fbsSampleData.activityState().value());
        }
        if (fbsSampleData.activityScore() != null) {
            extras.put(DataType.DataKey.activityScore, fbsSampleData.activityScore().value());
        }
        if (fbsSampleData.magnification() != null) {
            extras.put(DataType.DataKey.magnification, fbsSampleData.magnification().value());
        }

        // Copies the vector element by element into a new int[]; an empty vector counts as
        // missing.
        if (fbsSampleData.ecgArrayVector() != null && fbsSampleData.ecgArrayVector().length() > 0) {
            int len = fbsSampleData.ecgArrayVector().length();
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = fbsSampleData.ecgArrayVector().get(i);
            }
            extras.put(DataType.DataKey.ecg, array);
        }


        // Time offsets are read first so they can be attached while the acc motions are built.
        int[] rawOffsetArray = null;

        if (fbsSampleData.accTimeOffsetArrayVector() != null && fbsSampleData.accTimeOffsetArrayVector().length() > 0) {
            int len = fbsSampleData.accTimeOffsetArrayVector().length();
            rawOffsetArray = new int[len];
            for (int i = 0; i < len; i++) {
                rawOffsetArray[i] = fbsSampleData.accTimeOffsetArrayVector().get(i);
            }
        }

        if (fbsSampleData.accArrayVector() != null && fbsSampleData.accArrayVector().length() > 0) {
            int len = fbsSampleData.accArrayVector().length();
            Motion[] array = new Motion[len];
            if (rawOffsetArray != null) {
                // Offsets pair with motions by index, up to the shorter of the two lengths. With
                // 25 motions and 20 offsets, motions 0 to 19 get an offset and motions 20 to 24
                // are left without one.
                int minLen = Math.min(len, rawOffsetArray.length);
                for (int i = 0; i < len; i++) {
                    FBS_Motion fbsMotion = fbsSampleData.accArrayVector().get(i);
                    Motion motion = deserializeMotion(fbsMotion);
                    array[i] = motion;
                    if (i < minLen) {
                        motion.setOffset(rawOffsetArray[i]);
                    }
                }
            } else {
                // Without an offset vector, the motions carry only their axis values.
                for (int i = 0; i < len; i++) {
                    FBS_Motion fbsMotion = fbsSampleData.accArrayVector().get(i);
                    Motion motion = deserializeMotion(fbsMotion);
                    array[i] = motion;
                }
            }

            extras.put(DataType.DataKey.acc, array);
        }

        // accMinor is rebuilt the same way but never receives time offsets.
        if (fbsSampleData.accMinorArrayVector() != null && fbsSampleData.accMinorArrayVector().length() > 0) {
            int len = fbsSampleData.accMinorArrayVector().length();
            Motion[] array = new Motion[len];
            for (int i = 0; i < len; i++) {
                FBS_Motion fbsMotion = fbsSampleData.accMinorArrayVector().get(i);
                Motion motion = deserializeMotion(fbsMotion);
                array[i] = motion;
            }
            extras.put(DataType.DataKey.accMinor, array);
        }


        if (fbsSampleData.rriArrayVector() != null && fbsSampleData.rriArrayVector().length() > 0) {
            int len = fbsSampleData.rriArrayVector().length();
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = fbsSampleData.rriArrayVector().get(i);
            }
            extras.put(DataType.DataKey.rri, array);
        }

        if (fbsSampleData.rwlArrayVector() != null && fbsSampleData.rwlArrayVector().length() > 0) {
            int len = fbsSampleData.rwlArrayVector().length();
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = fbsSampleData.rwlArrayVector().get(i);
            }
            extras.put(DataType.DataKey.rwl, array);
        }

        if (fbsSampleData.rr() != null) {
            extras.put(DataType.DataKey.rr, fbsSampleData.rr().value());
        }
        if (fbsSampleData.hr() != null) {
            extras.put(DataType.DataKey.hr, fbsSampleData.hr().value());
        }
        if (fbsSampleData.rmssd() != null) {
            extras.put(DataType.DataKey.rmssd, fbsSampleData.rmssd().value());
        }
        // bp is a plain string field, so it is put directly without a value() call.
        if (fbsSampleData.bp() != null) {
            extras.put(DataType.DataKey.bp, fbsSampleData.bp());
        }
        if (fbsSampleData.avRr() != null) {
            extras.put(DataType.DataKey.avRR, fbsSampleData.avRr().value());
        }
        if (fbsSampleData.temperature() != null) {
            extras.put(DataType.DataKey.temperature, fbsSampleData.temperature().value());
        }
        // deserializeEteResult turns the nested ETE table into a new ETEResult.
        if (fbsSampleData.eteResult() != null) {
            FBS_ETEResult fbsETEResult = fbsSampleData.eteResult();
            ETEResult eteResult = deserializeEteResult(fbsETEResult);
            extras.put(DataType.DataKey.fbAlgo, eteResult);
        }
        if (fbsSampleData.accAccuracy() != null) {
            extras.put(DataType.DataKey.accAccuracy, fbsSampleData.accAccuracy().value());
        }
        if (fbsSampleData.ecgFrequency() != null) {
            extras.put(DataType.DataKey.ecgFrequency, fbsSampleData.ecgFrequency().value());
        }
        if (fbsSampleData.accFrequency() != null) {
            extras.put(DataType.DataKey.accFrequency, fbsSampleData.accFrequency().value());
        }
        // protocol, hwVer, fwVer and deviceInfo are put unconditionally, so their keys exist even
        // when the field was never written. In that case they hold null, which is what FlatBuffers
        // string accessors return for a missing field.
        extras.put(DataType.DataKey.protocol, fbsSampleData.protocol());
        extras.put(DataType.DataKey.hwVer, fbsSampleData.hwVer());
        extras.put(DataType.DataKey.fwVer, fbsSampleData.fwVer());
        if (fbsSampleData.battery() != null) {
            extras.put(DataType.DataKey.battery, fbsSampleData.battery().value());
        }
        if (fbsSampleData.deviceBattery() != null) {
            extras.put(DataType.DataKey.deviceBattery, fbsSampleData.deviceBattery().value());
        }
        // deviceInfo, like protocol and the version strings, is put even when absent.
        extras.put(DataType.DataKey.deviceInfo, fbsSampleData.deviceInfo());
        if (fbsSampleData.accTemperature() != null) {
            extras.put(DataType.DataKey.accTemperature, fbsSampleData.accTemperature().value());
        }
        if (fbsSampleData.chipTemperature() != null) {
            extras.put(DataType.DataKey.chipTemperature, fbsSampleData.chipTemperature().value());
        }
        if (fbsSampleData.accActivity() != null) {
            extras.put(DataType.DataKey.accActivity, fbsSampleData.accActivity().value());
        }
        if (fbsSampleData.accStepOffset() != null) {
            extras.put(DataType.DataKey.accStepOffset, fbsSampleData.accStepOffset().value());
        }
        if (fbsSampleData.accStepTotal() != null) {
            extras.put(DataType.DataKey.accStepTotal, fbsSampleData.accStepTotal().value());
        }
        if (fbsSampleData.rssi() != null) {
            extras.put(DataType.DataKey.rssi, fbsSampleData.rssi().value());
        }
        // The mode is an inline scalar with no wrapper table, so 0 is the only sign that it was
        // not written. A mode whose number is 0 is therefore left out of the map.
        if (fbsSampleData.dataStreamMode() != 0) {
            extras.put(DataType.DataKey.dataStreamMode, DataStreamMode.forNumber(fbsSampleData.dataStreamMode()));
        }
        if (fbsSampleData.tempCompensation() != null) {
            extras.put(DataType.DataKey.tempCompensation, fbsSampleData.tempCompensation().value());
        }
        if (fbsSampleData.tempInCompensation() != null) {
            extras.put(DataType.DataKey.tempInCompensation, fbsSampleData.tempInCompensation().value());
        }
        // Same copy as for ecg, with the array sized from the vector length.
        if (fbsSampleData.denoiseEcgArrayVector() != null && fbsSampleData.denoiseEcgArrayVector().length() > 0) {
            int[] array = new int[fbsSampleData.denoiseEcgArrayVector().length()];
            for (int i = 0; i < fbsSampleData.denoiseEcgArrayVector().length(); i++) {
                array[i] = fbsSampleData.denoiseEcgArrayVector().get(i);
            }
            extras.put(DataType.DataKey.denoiseEcg, array);
        }
        if (fbsSampleData.snr() != null) {
            extras.put(DataType.DataKey.snr, fbsSampleData.snr().value());
        }
        if (fbsSampleData.noise() != null) {
            extras.put(DataType.DataKey.noise, fbsSampleData.noise().value());
        }
        if (fbsSampleData.posture() != null) {
            extras.put(DataType.DataKey.posture, fbsSampleData.posture().value());
        }
        if (fbsSampleData.rawSkinTemperature() != null) {
            extras.put(DataType.DataKey.rawSkinTemperature, fbsSampleData.rawSkinTemperature().value());
        }
        if (fbsSampleData.displayBodyTemperature() != null) {
            extras.put(DataType.DataKey.displayBodyTemperature, fbsSampleData.displayBodyTemperature().value());
        }
        return extras;
    }

    // Deserialization methods
    public static SampleData deserializeSampleData(byte[] message) {
        // ByteBuffer.wrap shares the caller's array rather than copying it, so the bytes must stay
        // unchanged until decoding returns. After that the result holds only copied values.
        FBS_SampleData fbsSampleData = FBS_SampleData.getRootAsFBS_SampleData(ByteBuffer.wrap(message));
        return deserializeSampleData(fbsSampleData);
    }

    /**
     * Reads the array root and decodes each entry in stored order.
     */
    public static SampleData[] deserializeSampleDataArray(byte[] message) {
        FBS_SampleDataArray fbsSampleDataArray = FBS_SampleDataArray.getRootAsFBS_SampleDataArray(ByteBuffer.wrap(message));
        // An empty datas vector yields a zero-length array, not null.
        SampleData[] dataList = new SampleData[fbsSampleDataArray.datasLength()];
        for (int i = 0; i < fbsSampleDataArray.datasLength(); i++) {
            dataList[i] = deserializeSampleData(fbsSampleDataArray.datas(i));
        }
        return dataList;
    }

    /**
     * The fixed fields (id, device identity, model and time) go straight onto the SampleData.
     * Everything else comes from toExtrasMap and is merged into the extras map, where putAll
     * overwrites any entry with the same key.
     */
    public static SampleData deserializeSampleData(FBS_SampleData fbsSampleData) {
        SampleData sampleData = new SampleData();
        sampleData.setId(fbsSampleData.id());
        sampleData.deviceID = fbsSampleData.deviceId();
        sampleData.deviceName = fbsSampleData.deviceName();
        sampleData.deviceSN = fbsSampleData.deviceSn();
        // The writer stores deviceModel.ordinal(), so DeviceModel.valueOf receives that number
        // here.
        sampleData.deviceModel = DeviceModel.valueOf(fbsSampleData.deviceModel());
        sampleData.setTime(fbsSampleData.time());

        Map<String, Object> extras = toExtrasMap(fbsSampleData);
        sampleData.extras.putAll(extras);

        return sampleData;

    }

}
