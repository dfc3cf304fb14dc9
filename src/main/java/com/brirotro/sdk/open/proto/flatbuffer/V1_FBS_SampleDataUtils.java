/*
 * Converts SampleData records to and from FlatBuffers bytes through the generated FBS_SampleData,
 * FBS_SampleDataArray, FBS_ETEResult and FBS_Motion types. Serialization first builds every nested
 * object: the ETE result table, the int and motion vectors, and the strings. Only then does it
 * open the FBS_SampleData table and add the fields that hasData reports, because a FlatBuffers
 * builder cannot create child objects while a table is open. Deserialization copies the fixed
 * fields straight into a new SampleData and puts every other field into its extras map through
 * toMap, which rebuilds ETE results and motions with the small converters. Single records and
 * record arrays share one per-record offset method, so one builder can hold many records.
 */
package com.brirotro.sdk.open.proto.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.IntVector;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;
import com.brirotro.sdk.model.proto.flatbuffer.v1.FBS_SampleData;
import com.brirotro.sdk.model.proto.flatbuffer.v1.FBS_SampleDataArray;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and keeps no state; each byte-producing call makes its own builder, so
 * calls do not share buffers.
 */
public class V1_FBS_SampleDataUtils {

    /**
     * Copies each FBS_ETEResult field into a new ETEResult, pairing fields by name. Under
     * FlatBuffers rules, a scalar missing from the buffer reads back as its schema default, so
     * absent and default-valued fields look the same here.
     */
    public static ETEResult deserializeEteResult(FBS_ETEResult eteResult) {
        ETEResult result = new ETEResult();
        result.dataTimeStamp = eteResult.dataTimeStamp();
        result.ETEcorrectedHr = eteResult.etecorrectedHr();
        result.ETEartifactPercent = eteResult.eteartifactPercent();
        result.ETEminimalHr = eteResult.eteminimalHr();
        result.ETEmaximalHr = eteResult.etemaximalHr();
        result.ETEepoc = eteResult.eteepoc();
        result.ETEtrainingLoadPeak = eteResult.etetrainingLoadPeak();
        result.ETEtrainingEffect = eteResult.etetrainingEffect();
        result.ETEenergyExpenditure = eteResult.eteenergyExpenditure();
        result.ETEenergyExpenditureCumulative = eteResult.eteenergyExpenditureCumulative();
        result.ETEmaximalMET = eteResult.etemaximalMet();
        result.ETEmaximalMETminutes = eteResult.etemaximalMetminutes();
        result.ETErelaxStressIntensity = eteResult.eterelaxStressIntensity();
        result.ETEcurrentState = eteResult.etecurrentState();
        result.ETEstressBalance = eteResult.etestressBalance();
        result.ETErespirationRate = eteResult.eterespirationRate();
        result.ETEactivityScore = eteResult.eteactivityScore();
        result.ETEsleepQualityIndex = eteResult.etesleepQualityIndex();
        result.ETEmaxSleepQualityIndex = eteResult.etemaxSleepQualityIndex();
        result.ETEsleepStart = eteResult.etesleepStart();
        result.ETEsleepEnd = eteResult.etesleepEnd();
        result.ETEmaximalMETpercentage = eteResult.etemaximalMetpercentage();
        result.ETEmeanMAD = eteResult.etemeanMad();
        result.ETEsleepEndCandidate = eteResult.etesleepEndCandidate();

        return result;
    }

    /**
     * Reads the three axis values out of the buffer into a new Motion, so the result no longer
     * depends on the buffer.
     */
    public static Motion deserializeMotion(FBS_Motion motion) {
        return new Motion(motion.x(), motion.y(), motion.z());
    }

    /**
     * The bytes must be a finished FBS_SampleData buffer, such as serializeSampleData returns.
     * ByteBuffer.wrap does not copy the array, so the array must stay unchanged until decoding
     * ends.
     */
    public static SampleData deserializeSampleData(byte[] serializedBytes) {
        FBS_SampleData serializedData = FBS_SampleData.getRootAsFBS_SampleData(ByteBuffer.wrap(serializedBytes));
        return deserializeSampleData(serializedData);
    }

    /**
     * The output has exactly as many slots as the datas vector, in the same order; an empty vector
     * gives a zero-length array. Each element is decoded on its own through the table overload of
     * deserializeSampleData.
     */
    public static SampleData[] deserializeSampleDataArray(byte[] serializedBytes) {
        FBS_SampleDataArray serializedDataArray = FBS_SampleDataArray.getRootAsFBS_SampleDataArray(ByteBuffer.wrap(serializedBytes));
        SampleData[] list = new SampleData[serializedDataArray.datasLength()];
        for (int i = 0; i < serializedDataArray.datasLength(); i++) {
            list[i] = deserializeSampleData(serializedDataArray.datas(i));
        }
        return list;
    }

    /**
     * Creates a table, so it must run before the enclosing FBS_SampleData table is started. The
     * returned offset is valid only inside this builder. The arguments are positional: swapping
     * two fields of the same type would still compile but would store values in the wrong slots.
     */
    public static int serializeEteResult(FlatBufferBuilder builder, ETEResult eteResult) {

        return FBS_ETEResult.createFBS_ETEResult(builder,
                eteResult.dataTimeStamp,
                eteResult.ETEcorrectedHr,
                eteResult.ETEartifactPercent,
                eteResult.ETEminimalHr,
                eteResult.ETEmaximalHr,
                eteResult.ETEepoc,
                eteResult.ETEtrainingLoadPeak,
                eteResult.ETEtrainingEffect,
                eteResult.ETEenergyExpenditure,
                eteResult.ETEenergyExpenditureCumulative,
                eteResult.ETEmaximalMET,
                eteResult.ETEmaximalMETminutes,
                eteResult.ETErelaxStressIntensity,
                eteResult.ETEcurrentState,
                eteResult.ETEstressBalance,
                eteResult.ETErespirationRate,
                eteResult.ETEactivityScore,
                eteResult.ETEsleepQualityIndex,
                eteResult.ETEmaxSleepQualityIndex,
                eteResult.ETEsleepStart,
                eteResult.ETEsleepEnd,
                eteResult.ETEmaximalMETpercentage,
                eteResult.ETEmeanMAD,
                eteResult.ETEsleepEndCandidate);
    }

    /**
     * finish writes the root offset so that getRootAsFBS_SampleData can find the table.
     * sizedByteArray returns only the used part of the builder's buffer, which grows from its
     * default size as needed.
     */
    public static byte[] serializeSampleData(SampleData data) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int data_h = serializeSampleDataForOffset(builder, data);
        builder.finish(data_h);
        return builder.sizedByteArray();
    }

    /**
     * The order is fixed: every record table first, then the vector of their offsets, then the
     * root table that points at it. Offsets stay in input order, so decoding returns records in
     * the same order. An empty input gives an empty vector.
     */
    public static byte[] serializeSampleDataArray(SampleData[] dataArray) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] dataArray_h = new int[dataArray.length];
        for (int i = 0; i < dataArray.length; i++) {
            dataArray_h[i] = serializeSampleDataForOffset(builder, dataArray[i]);
        }
        // The offsets vector is created before startFBS_SampleDataArray because no object may be
        // created while that table is open.
        int dataArray_h1 = FBS_SampleDataArray.createDatasVector(builder, dataArray_h);

        FBS_SampleDataArray.startFBS_SampleDataArray(builder);
        FBS_SampleDataArray.addDatas(builder, dataArray_h1);
        int root = FBS_SampleDataArray.endFBS_SampleDataArray(builder);
        builder.finish(root);
        return builder.sizedByteArray();
    }

    /**
     * Returns the offset of a completed but unrooted FBS_SampleData table; the caller either
     * finishes the builder with it or puts it into a vector. The builder must have no table open
     * when this is called, since the method creates child objects before starting its own table.
     */
    public static int serializeSampleDataForOffset(FlatBufferBuilder builder, SampleData data) {
        // A null Integer marks a child object that was not built, so the matching add call further
        // down is skipped.
        Integer eteResult_h = null;
        if (data.hasData(DataKey.fbAlgo)) {
            ETEResult eteResult = data.getData(DataKey.fbAlgo);
            // A present fbAlgo key that holds null is treated like a missing key.
            if (eteResult != null) {
                eteResult_h = serializeEteResult(builder, eteResult);
            }
        }
        Integer rwlArray_h = null;
        if (data.hasData(DataKey.rwl)) {
            int[] rwlArray = data.getData(DataKey.rwl);
            // Empty arrays are skipped like missing ones, so after a round trip the key is absent
            // from extras rather than mapped to an empty array.
            if (rwlArray != null && rwlArray.length > 0) {
                rwlArray_h = FBS_SampleData.createRwlArrayVector(builder, rwlArray);
            }
        }
        Integer rriArray_h = null;
        if (data.hasData(DataKey.rri)) {
            int[] rriArray = data.getData(DataKey.rri);
            if (rriArray != null && rriArray.length > 0) {
                rriArray_h = FBS_SampleData.createRriArrayVector(builder, rriArray);
            }
        }
        Integer accTimeOffsetArray_h = null;
        if (data.hasData(DataKey.accOffset)) {
            int[] accTimeOffsetArray = data.getData(DataKey.accOffset);
            if (accTimeOffsetArray != null && accTimeOffsetArray.length > 0) {
                accTimeOffsetArray_h = FBS_SampleData.createAccTimeOffsetArrayVector(builder, accTimeOffsetArray);
            }
        }
        Integer accMinorArray_h = null;
        if (data.hasData(DataKey.accMinor)) {
            Motion[] accMinorArray = data.getData(DataKey.accMinor);
            if (accMinorArray != null && accMinorArray.length > 0) {
                // Each Motion becomes its own FBS_Motion table, and its offset is collected here.
                // The vector can only be built after every table it points to exists.
                int[] accMinorArray_h2 = new int[accMinorArray.length];
                for (int i = 0; i < accMinorArray.length; i++) {
                    Motion accMinor = accMinorArray[i];
                    accMinorArray_h2[i] = FBS_Motion.createFBS_Motion(builder, accMinor.getX(), accMinor.getY(), accMinor.getZ());
                }
                accMinorArray_h = FBS_SampleData.createAccArrayVector(builder, accMinorArray_h2);
            }
        }

        Integer accArray_h = null;
        if (data.hasData(DataKey.acc)) {
            Motion[] accArrayArray = data.getData(DataKey.acc);
            if (accArrayArray != null && accArrayArray.length > 0) {
                // Same pattern as above: one FBS_Motion per element, then one offsets vector, all
                // before the record table opens.
                int[] accArray_h2 = new int[accArrayArray.length];
                for (int i = 0; i < accArrayArray.length; i++) {
                    Motion accArray = accArrayArray[i];
                    accArray_h2[i] = FBS_Motion.createFBS_Motion(builder, accArray.getX(), accArray.getY(), accArray.getZ());
                }
                accArray_h = FBS_SampleData.createAccArrayVector(builder, accArray_h2);
            }
        }

        Integer ecgArray_h = null;
        if (data.hasData(DataKey.ecg)) {
            int[] ecgArray = data.getData(DataKey.ecg);
            if (ecgArray != null && ecgArray.length > 0) {
                ecgArray_h = FBS_SampleData.createEcgArrayVector(builder, ecgArray);
            }
        }

        Integer denoiseEcgArray_h = null;
        if (data.hasData(DataKey.denoiseEcg)) {
            int[] denoiseEcgArray = data.getData(DataKey.denoiseEcg);
            if (denoiseEcgArray != null && denoiseEcgArray.length > 0) {
                denoiseEcgArray_h = FBS_SampleData.createDenoiseEcgArrayVector(builder, denoiseEcgArray);
            }
        }

        // The three device strings are written for every record, with no hasData check.
        int deviceID_h = builder.createString(data.deviceID);
        int deviceName_h = builder.createString(data.deviceName);
        int deviceSN_h = builder.createString(data.deviceSN);

        // Each optional string is created only when its key is present, and its value is cast to
        // String. The offset is kept until the table is open.
        Integer deviceInfo_h = null;
        if (data.hasData(DataKey.deviceInfo)) {
            deviceInfo_h = builder.createString((String) data.getData(DataKey.deviceInfo));
        }

        Integer fwVer_h = null;
        if (data.hasData(DataKey.fwVer)) {
            fwVer_h = builder.createString((String) data.getData(DataKey.fwVer));
        }

        Integer hwVer_h = null;
        if (data.hasData(DataKey.hwVer)) {
            hwVer_h = builder.createString((String) data.getData(DataKey.hwVer));
        }

        Integer protocol_h = null;
        if (data.hasData(DataKey.protocol)) {
            protocol_h = builder.createString((String) data.getData(DataKey.protocol));
        }

        Integer bp_h = null;
        if (data.hasData(DataKey.bp)) {
            bp_h = builder.createString((String) data.getData(DataKey.bp));
        }

        // From here to endFBS_SampleData, only scalars and offsets created earlier may be added.
        builder.startTable(51);
        FBS_SampleData.addId(builder, data.id);
        FBS_SampleData.addTime(builder, data.time);
        FBS_SampleData.addDeviceId(builder, deviceID_h);
        // Stores the enum's ordinal, so reordering the DeviceModel constants changes the number
        // written for a given model.
        FBS_SampleData.addDeviceModel(builder, data.deviceModel.ordinal());
        FBS_SampleData.addDeviceName(builder, deviceName_h);
        FBS_SampleData.addDeviceSN(builder, deviceSN_h);

        // Each boxed cast needs the stored value to be exactly that type. For example, an Integer
        // stored under receiveTime throws ClassCastException, and a null value throws
        // NullPointerException when it is unboxed.
        if (data.hasData(DataKey.receiveTime)) {
            FBS_SampleData.addReceiveTime(builder, (Long) data.getData(DataKey.receiveTime));
        }

        if (data.hasData(DataKey.dataStreamMode)) {
            DataStreamMode dataStreamMode = (DataStreamMode) data.getData(DataKey.dataStreamMode);
            // Written as the mode's protocol number; toMap maps it back through
            // DataStreamMode.forNumber.
            FBS_SampleData.addDataStreamMode(builder, dataStreamMode.getNumber());
        }

        if (data.hasData(DataKey.rssi)) {
            FBS_SampleData.addRssi(builder, (Integer) data.getData(DataKey.rssi));
        }

        if (data.hasData(DataKey.accStepTotal)) {
            FBS_SampleData.addAccStepTotal(builder, (Integer) data.getData(DataKey.accStepTotal));
        }

        if (data.hasData(DataKey.accStepOffset)) {
            FBS_SampleData.addAccStepOffset(builder, (Integer) data.getData(DataKey.accStepOffset));
        }

        if (data.hasData(DataKey.accActivity)) {
            FBS_SampleData.addAccActivity(builder, (Integer) data.getData(DataKey.accActivity));
        }

        // Temperatures must be stored as Float; a Double here would fail the cast.
        if (data.hasData(DataKey.chipTemperature)) {
            FBS_SampleData.addChipTemperature(builder, (Float) data.getData(DataKey.chipTemperature));
        }

        if (data.hasData(DataKey.accTemperature)) {
            FBS_SampleData.addAccTemperature(builder, (Float) data.getData(DataKey.accTemperature));
        }

        // String offsets built before startTable are added only when their key was present.
        if (deviceInfo_h != null) {
            FBS_SampleData.addDeviceInfo(builder, deviceInfo_h);
        }

        if (data.hasData(DataKey.deviceBattery)) {
            FBS_SampleData.addDeviceBattery(builder, (Integer) data.getData(DataKey.deviceBattery));
        }

        if (data.hasData(DataKey.battery)) {
            FBS_SampleData.addBattery(builder, (Integer) data.getData(DataKey.battery));
        }

        if (fwVer_h != null) {
            FBS_SampleData.addFwVer(builder, fwVer_h);
        }

        if (hwVer_h != null) {
            FBS_SampleData.addHwVer(builder, hwVer_h);
        }

        if (protocol_h != null) {
            FBS_SampleData.addProtocol(builder, protocol_h);
        }

        if (data.hasData(DataKey.accFrequency)) {
            FBS_SampleData.addAccFrequency(builder, (Integer) data.getData(DataKey.accFrequency));
        }

        if (data.hasData(DataKey.ecgFrequency)) {
            FBS_SampleData.addEcgFrequency(builder, (Integer) data.getData(DataKey.ecgFrequency));
        }

        if (data.hasData(DataKey.accAccuracy)) {
            FBS_SampleData.addAccAccuracy(builder, (Integer) data.getData(DataKey.accAccuracy));
        }

        // Attaches the ETE table only if it was built earlier, that is, when fbAlgo held a
        // non-null value.
        if (eteResult_h != null) {
            FBS_SampleData.addEteResult(builder, eteResult_h);
        }

        if (data.hasData(DataKey.temperature)) {
            FBS_SampleData.addTemperature(builder, (Float) data.getData(DataKey.temperature));
        }

        if (data.hasData(DataKey.avRR)) {
            FBS_SampleData.addAvRR(builder, (Integer) data.getData(DataKey.avRR));
        }

        if (bp_h != null) {
            FBS_SampleData.addBp(builder, bp_h);
        }

        if (data.hasData(DataKey.rmssd)) {
            FBS_SampleData.addRmssd(builder, (Integer) data.getData(DataKey.rmssd));
        }

        if (data.hasData(DataKey.hr)) {
            FBS_SampleData.addHr(builder, (Integer) data.getData(DataKey.hr));
        }

        if (data.hasData(DataKey.rr)) {
            FBS_SampleData.addRr(builder, (Integer) data.getData(DataKey.rr));
        }

        // Vector fields are added only when a non-empty array produced an offset earlier.
        if (rwlArray_h != null) {
            FBS_SampleData.addRwlArray(builder, rwlArray_h);
        }

        if (rriArray_h != null) {
            FBS_SampleData.addRriArray(builder, rriArray_h);
        }

        if (accTimeOffsetArray_h != null) {
            FBS_SampleData.addAccTimeOffsetArray(builder, accTimeOffsetArray_h);
        }

        if (accMinorArray_h != null) {
            FBS_SampleData.addAccMinorArray(builder, accMinorArray_h);
        }

        if (accArray_h != null) {
            FBS_SampleData.addAccArray(builder, accArray_h);
        }

        if (ecgArray_h != null) {
            FBS_SampleData.addEcgArray(builder, ecgArray_h);
        }

        if (denoiseEcgArray_h != null) {
            FBS_SampleData.addDenoiseEcgArray(builder, denoiseEcgArray_h);
        }

        if (data.hasData(DataKey.tempCompensation)) {
            FBS_SampleData.addTempCompensation(builder, (Float) data.getData(DataKey.tempCompensation));
        }

        if (data.hasData(DataKey.tempInCompensation)) {
            FBS_SampleData.addTempInCompensation(builder, (Float) data.getData(DataKey.tempInCompensation));
        }


        if (data.hasData(DataKey.rawSkinTemperature)) {
            FBS_SampleData.addRawSkinTemperature(builder, (Float) data.getData(DataKey.rawSkinTemperature));
        }

        if (data.hasData(DataKey.displayBodyTemperature)) {
            FBS_SampleData.addDisplayBodyTemperature(builder, (Float) data.getData(DataKey.displayBodyTemperature));
        }

        if (data.hasData(DataKey.snr)) {
            // snr is the one field here that must be stored as a Double.
            FBS_SampleData.addSnr(builder, (Double) data.getData(DataKey.snr));
        }

        if (data.hasData(DataKey.noise)) {
            FBS_SampleData.addNoise(builder, (Integer) data.getData(DataKey.noise));
        }

        if (data.hasData(DataKey.magnification)) {
            FBS_SampleData.addMagnification(builder, (Integer) data.getData(DataKey.magnification));
        }

        if (data.hasData(DataKey.activity)) {
            FBS_SampleData.addActivity(builder, (Boolean) data.getData(DataKey.activity));
        }

        if (data.hasData(DataKey.activityState)) {
            FBS_SampleData.addActivityState(builder, (Integer) data.getData(DataKey.activityState));
        }

        if (data.hasData(DataKey.activityScore)) {
            // Unlike the other scalars, activityScore accepts any Number and widens it to double.
            // toMap casts it back to int, so a stored 7.9 reads back as 7.
            FBS_SampleData.addActivityScore(builder, ((Number) data.getData(DataKey.activityScore)).doubleValue());
        }

        if (data.hasData(DataKey.posture)) {
            FBS_SampleData.addPosture(builder, (Integer) data.getData(DataKey.posture));
        }

        if (data.hasData(DataKey.flash)) {
            FBS_SampleData.addFlash(builder, (Boolean) data.getData(DataKey.flash));
        }

        if (data.hasData(DataKey.crc)) {
            FBS_SampleData.addCrc(builder, (Boolean) data.getData(DataKey.crc));
        }

        if (data.hasData(DataKey.leadOn)) {
            FBS_SampleData.addLeadOn(builder, (Boolean) data.getData(DataKey.leadOn));
        }
        // Closes the table and returns its offset; nothing has been finished or copied out yet.
        return FBS_SampleData.endFBS_SampleData(builder);
    }

    /**
     * Builds the extras map for one record. Every scalar key is always put, because FlatBuffers
     * getters return the schema default for an absent field, so the map cannot tell a written zero
     * from a field that was never set. Vector keys appear only for present, non-empty vectors.
     * String keys may map to null. fbAlgo appears only when the ETE table exists.
     */
    public static Map<String, Object> toMap(FBS_SampleData message) {
        Map<String, Object> extras = new HashMap<>();
        // time is also set through setTime in deserializeSampleData, so it ends up both in extras
        // and on the record.
        extras.put(DataKey.time, message.time());
        extras.put(DataKey.receiveTime, message.receiveTime());
        extras.put(DataKey.leadOn, message.leadOn());
        extras.put(DataKey.crc, message.crc());
        extras.put(DataKey.flash, message.flash());
        extras.put(DataKey.activity, message.activity());
        extras.put(DataKey.activityState, message.activityState());
        // The double read from the buffer is truncated toward zero, so a stored 3.6 becomes 3.
        extras.put(DataKey.activityScore, (int) message.activityScore());
        extras.put(DataKey.posture, message.posture());
        extras.put(DataKey.magnification, message.magnification());
        extras.put(DataKey.snr, message.snr());
        extras.put(DataKey.noise, message.noise());
        // The vector getter returns null when the field is absent. Values are copied into a plain
        // int[] so that the map does not depend on the buffer.
        if (message.ecgArrayVector() != null) {
            int[] allDatas = null;
            final IntVector vector = message.ecgArrayVector();
            if (vector != null && vector.length() > 0) {
                allDatas = new int[vector.length()];
                for (int i = 0; i < allDatas.length; i++) {
                    allDatas[i] = vector.get(i);
                }
            }
            if (allDatas != null) {
                extras.put(DataKey.ecg, allDatas);
            }
        }
        if (message.denoiseEcgArrayVector() != null) {
            int[] allDatas = null;
            final IntVector vector = message.denoiseEcgArrayVector();
            if (vector != null && vector.length() > 0) {
                allDatas = new int[vector.length()];
                for (int i = 0; i < allDatas.length; i++) {
                    allDatas[i] = vector.get(i);
                }
            }
            if (allDatas != null) {
                extras.put(DataKey.denoiseEcg, allDatas);
            }
        }
        // Each FBS_Motion element is turned into a standalone Motion through deserializeMotion.
        if (message.accArrayVector() != null) {
            Motion[] allDatas = null;
            final FBS_Motion.Vector vector = message.accArrayVector();
            if (vector != null && vector.length() > 0) {
                allDatas = new Motion[vector.length()];
                for (int i = 0; i < allDatas.length; i++) {
                    allDatas[i] = deserializeMotion(vector.get(i));
                }
            }
            if (allDatas != null) {
                extras.put(DataKey.acc, allDatas);
            }
        }
        if (message.accMinorArrayVector() != null) {
            Motion[] allDatas = null;
            final FBS_Motion.Vector vector = message.accMinorArrayVector();
            if (vector != null && vector.length() > 0) {
                allDatas = new Motion[vector.length()];
                for (int i = 0; i < allDatas.length; i++) {
                    // Fetches the vector accessor again on each pass; it reads the same field as
                    // the vector already held above.
                    allDatas[i] = deserializeMotion(message.accMinorArrayVector().get(i));
                }
            }
            if (allDatas != null) {
                extras.put(DataKey.accMinor, allDatas);
            }
        }
        // Same copy pattern as the ECG vectors; a zero-length vector leaves allRRIs null, so no
        // rri key is added.
        if (message.rriArrayVector() != null) {
            int[] allRRIs = null;
            final IntVector vector = message.rriArrayVector();
            if (vector != null && vector.length() > 0) {
                allRRIs = new int[vector.length()];
                for (int i = 0; i < allRRIs.length; i++) {
                    allRRIs[i] = vector.get(i);
                }
            }
            if (allRRIs != null) {
                extras.put(DataKey.rri, allRRIs);
            }
        }
        if (message.rwlArrayVector() != null) {
            int[] allStates = null;
            final IntVector vector = message.rwlArrayVector();
            if (vector != null && vector.length() > 0) {
                allStates = new int[vector.length()];
                for (int i = 0; i < allStates.length; i++) {
                    allStates[i] = vector.get(i);
                }
            }
            if (allStates != null) {
                extras.put(DataKey.rwl, allStates);
            }
        }
        extras.put(DataKey.rr, message.rr());
        extras.put(DataKey.hr, message.hr());
        extras.put(DataKey.rmssd, message.rmssd());
        // bp is a string field, so an absent value is stored in the map as null rather than a
        // default.
        extras.put(DataKey.bp, message.bp());
        extras.put(DataKey.avRR, message.avRR());
        extras.put(DataKey.temperature, message.temperature());

        // The ETE table getter returns null when absent, and only then is fbAlgo left out.
        if (message.eteResult() != null) {
            extras.put(DataKey.fbAlgo, deserializeEteResult(message.eteResult()));
        }
        extras.put(DataKey.accAccuracy, message.accAccuracy());
        extras.put(DataKey.accFrequency, message.accFrequency());
        extras.put(DataKey.ecgFrequency, message.ecgFrequency());
        // The optional string fields below also map to null when they were not written.
        extras.put(DataKey.protocol, message.protocol());
        extras.put(DataKey.hwVer, message.hwVer());
        extras.put(DataKey.fwVer, message.fwVer());
        extras.put(DataKey.battery, message.battery());
        extras.put(DataKey.deviceBattery, message.deviceBattery());
        extras.put(DataKey.deviceInfo, message.deviceInfo());
        extras.put(DataKey.accTemperature, message.accTemperature());
        extras.put(DataKey.chipTemperature, message.chipTemperature());
        extras.put(DataKey.accActivity, message.accActivity());
        extras.put(DataKey.accStepOffset, message.accStepOffset());
        extras.put(DataKey.accStepTotal, message.accStepTotal());
        extras.put(DataKey.rssi, message.rssi());

        extras.put(DataKey.tempCompensation, message.tempCompensation());
        extras.put(DataKey.tempInCompensation, message.tempInCompensation());

        extras.put(DataKey.rawSkinTemperature, message.rawSkinTemperature());
        extras.put(DataKey.displayBodyTemperature, message.displayBodyTemperature());
        // The stored number goes back through DataStreamMode.forNumber, the reverse of getNumber
        // on the write side.
        extras.put(DataKey.dataStreamMode, DataStreamMode.forNumber(message.dataStreamMode()));
        return extras;

    }

    /**
     * Fills the fixed SampleData fields directly from the table and hands all other fields to
     * toMap. putAll replaces any entries the new record already had under the same keys.
     */
    public static SampleData deserializeSampleData(FBS_SampleData serializedData) {
        SampleData data = new SampleData();
        data.id = serializedData.id();
        data.setTime(serializedData.time());
        data.deviceID = serializedData.deviceId();
        data.deviceName = serializedData.deviceName();
        data.deviceSN = serializedData.deviceSN();
        // Passes the stored int, which the serializer wrote as the enum ordinal, to
        // DeviceModel.valueOf.
        data.deviceModel = DeviceModel.valueOf(serializedData.deviceModel());
        Map<String, Object> extras = toMap(serializedData);
        data.extras.putAll(extras);

        return data;
    }

}
