/*
 * Reads and writes the v1 sample record table, which holds device identity, timing, sensor arrays,
 * vital-sign numbers and an optional nested ETE result. Readers resolve each slot through the
 * vtable and fall back to 0, false or null when the slot is missing. Writing has two phases: first
 * the strings, int vectors, FBS_Motion tables and FBS_ETEResult are built, then the caller opens
 * the table, calls the add methods with those offsets and the scalars, and closes it with
 * endFBS_SampleData. The returned offset becomes either the buffer root or an entry of
 * FBS_SampleDataArray's datas vector.
 */
package com.brirotro.sdk.model.proto.flatbuffer.v1;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.IntVector;
import com.google.flatbuffers.Table;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The first (v1) layout of one sample record, read and written by V1_FBS_SampleDataUtils. The
 * slots are those of the v2 table from 0 (id) to 50 (displayBodyTemperature), but the optional
 * numbers and flags are inline scalars here, not wrapper tables: an absent one reads back as 0 or
 * false. Slot n is at vtable offset 4 + 2 * n.
 */
public final class FBS_SampleData extends Table {
    public static FBS_SampleData getRootAsFBS_SampleData(ByteBuffer _bb) {
        // Sets the byte order the format requires; this changes the order of the caller's own
        // ByteBuffer.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The first four bytes at the buffer's position hold the root's offset relative to that
        // position, so a buffer at position 16 whose first int is 12 gives a table at absolute
        // index 28.
        return new FBS_SampleData().__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    /**
     * Reuses this object for the table at absolute index _i; the root reader and
     * FBS_SampleDataArray.datas call it with positions they have already resolved.
     */
    public FBS_SampleData __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public long id() {
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    /**
     * A string slot holds an offset to UTF-8 data, and a new String is decoded on every call, so
     * callers that read it often can keep the result.
     */
    public String deviceId() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String deviceName() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String deviceSN() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int deviceModel() {
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * time and receiveTime are 64-bit values returned as stored; no unit conversion happens here.
     */
    public long time() {
        int o = __offset(14);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public long receiveTime() {
        int o = __offset(16);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    /**
     * A flag is one byte and any nonzero byte reads as true; addLeadOn never writes false because
     * false equals the default, so an absent flag and a false flag look the same.
     */
    public boolean leadOn() {
        int o = __offset(18);
        return o != 0 ? 0 != bb.get(o + bb_pos) : false;
    }

    public boolean crc() {
        int o = __offset(20);
        return o != 0 ? 0 != bb.get(o + bb_pos) : false;
    }

    public boolean flash() {
        int o = __offset(22);
        return o != 0 ? 0 != bb.get(o + bb_pos) : false;
    }

    public boolean activity() {
        int o = __offset(24);
        return o != 0 ? 0 != bb.get(o + bb_pos) : false;
    }

    public int activityState() {
        int o = __offset(26);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public double activityScore() {
        int o = __offset(28);
        return o != 0 ? bb.getDouble(o + bb_pos) : 0.0;
    }

    public int magnification() {
        int o = __offset(30);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * Returns null only when no vector was added; an empty array given to createEcgArrayVector
     * still yields a zero-length vector.
     */
    public IntVector ecgArrayVector() {
        int o = __offset(32);
        return o != 0 ? new IntVector().__assign(__vector(o), bb) : null;
    }

    /**
     * The element size is 4 because each entry is an offset to an FBS_Motion table, not the x, y
     * and z values themselves; get(j) on the result follows that offset.
     */
    public FBS_Motion.Vector accArrayVector() {
        int o = __offset(34);
        return o != 0 ? new FBS_Motion.Vector().__assign(__vector(o), 4, bb) : null;
    }

    public FBS_Motion.Vector accMinorArrayVector() {
        int o = __offset(36);
        return o != 0 ? new FBS_Motion.Vector().__assign(__vector(o), 4, bb) : null;
    }

    /**
     * Vtable offset 40 is slot 18, the rriArray slot that addRriArray fills.
     */
    public IntVector rriArrayVector() {
        int o = __offset(40);
        return o != 0 ? new IntVector().__assign(__vector(o), bb) : null;
    }

    public IntVector rwlArrayVector() {
        int o = __offset(42);
        return o != 0 ? new IntVector().__assign(__vector(o), bb) : null;
    }

    public int rr() {
        int o = __offset(44);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int hr() {
        int o = __offset(46);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int rmssd() {
        int o = __offset(48);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * bp is kept as a string, not a number; an absent one reads as null.
     */
    public String bp() {
        int o = __offset(50);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int avRR() {
        int o = __offset(52);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * temperature is slot 25 at offset 54; a temperature of exactly 0.0f is stored as absent and
     * reads back the same.
     */
    public float temperature() {
        int o = __offset(54);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    /**
     * The slot holds an offset to a separate FBS_ETEResult table; __indirect turns it into that
     * table's absolute position, and a new reader object is made on each call.
     */
    public FBS_ETEResult eteResult() {
        int o = __offset(56);
        return o != 0 ? new FBS_ETEResult().__assign(__indirect(o + bb_pos), bb) : null;
    }

    public int accAccuracy() {
        int o = __offset(58);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int ecgFrequency() {
        int o = __offset(60);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int accFrequency() {
        int o = __offset(62);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String protocol() {
        int o = __offset(64);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String hwVer() {
        int o = __offset(66);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String fwVer() {
        int o = __offset(68);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int battery() {
        int o = __offset(70);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * battery and deviceBattery are separate slots, 33 and 34, and each reads 0 when absent.
     */
    public int deviceBattery() {
        int o = __offset(72);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String deviceInfo() {
        int o = __offset(74);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public float accTemperature() {
        int o = __offset(76);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public float chipTemperature() {
        int o = __offset(78);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public int accActivity() {
        int o = __offset(80);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int accStepOffset() {
        int o = __offset(82);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int accStepTotal() {
        int o = __offset(84);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int rssi() {
        int o = __offset(86);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * dataStreamMode is slot 42; as with the other ints, 0 is both the default and the absent
     * value.
     */
    public int dataStreamMode() {
        int o = __offset(88);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public float tempCompensation() {
        int o = __offset(90);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public float tempInCompensation() {
        int o = __offset(92);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public IntVector denoiseEcgArrayVector() {
        int o = __offset(94);
        return o != 0 ? new IntVector().__assign(__vector(o), bb) : null;
    }

    public double snr() {
        int o = __offset(96);
        return o != 0 ? bb.getDouble(o + bb_pos) : 0.0;
    }

    public int noise() {
        int o = __offset(98);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int posture() {
        int o = __offset(100);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public float rawSkinTemperature() {
        int o = __offset(102);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    /**
     * Slot 50 at offset 104 is the highest slot, which is why the table is opened with 51 slots.
     */
    public float displayBodyTemperature() {
        int o = __offset(104);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    /**
     * Every add method must run between builder.startTable(51) and endFBS_SampleData, and only
     * after the strings, vectors and tables it points to are finished, because the builder cannot
     * create those while a table is open.
     */
    public static void addId(FlatBufferBuilder builder, long id) {
        // An id of 0 equals the default and is not written, so id() reads 0 either way.
        builder.addLong(0, id, 0L);
    }

    public static void addDeviceId(FlatBufferBuilder builder, int deviceIdOffset) {
        // An offset of 0 counts as the default, so passing 0 leaves deviceId absent and deviceId()
        // returns null.
        builder.addOffset(1, deviceIdOffset, 0);
    }

    public static void addDeviceName(FlatBufferBuilder builder, int deviceNameOffset) {
        builder.addOffset(2, deviceNameOffset, 0);
    }

    public static void addDeviceSN(FlatBufferBuilder builder, int deviceSNOffset) {
        builder.addOffset(3, deviceSNOffset, 0);
    }

    public static void addDeviceModel(FlatBufferBuilder builder, int deviceModel) {
        builder.addInt(4, deviceModel, 0);
    }

    /**
     * Scalars can be added in any order within the open table; the builder records where each slot
     * was written in the vtable.
     */
    public static void addTime(FlatBufferBuilder builder, long time) {
        builder.addLong(5, time, 0L);
    }

    public static void addReceiveTime(FlatBufferBuilder builder, long receiveTime) {
        builder.addLong(6, receiveTime, 0L);
    }

    public static void addLeadOn(FlatBufferBuilder builder, boolean leadOn) {
        builder.addBoolean(7, leadOn, false);
    }

    public static void addCrc(FlatBufferBuilder builder, boolean crc) {
        builder.addBoolean(8, crc, false);
    }

    public static void addFlash(FlatBufferBuilder builder, boolean flash) {
        builder.addBoolean(9, flash, false);
    }

    public static void addActivity(FlatBufferBuilder builder, boolean activity) {
        builder.addBoolean(10, activity, false);
    }

    public static void addActivityState(FlatBufferBuilder builder, int activityState) {
        builder.addInt(11, activityState, 0);
    }

    public static void addActivityScore(FlatBufferBuilder builder, double activityScore) {
        builder.addDouble(12, activityScore, 0.0);
    }

    public static void addMagnification(FlatBufferBuilder builder, int magnification) {
        builder.addInt(13, magnification, 0);
    }

    public static void addEcgArray(FlatBufferBuilder builder, int ecgArrayOffset) {
        builder.addOffset(14, ecgArrayOffset, 0);
    }

    public static void addAccArray(FlatBufferBuilder builder, int accArrayOffset) {
        // accArrayOffset, like accMinorArrayOffset, comes from createAccArrayVector.
        builder.addOffset(15, accArrayOffset, 0);
    }

    public static void addAccMinorArray(FlatBufferBuilder builder, int accMinorArrayOffset) {
        builder.addOffset(16, accMinorArrayOffset, 0);
    }

    public static void addAccTimeOffsetArray(FlatBufferBuilder builder, int accTimeOffsetArrayOffset) {
        builder.addOffset(17, accTimeOffsetArrayOffset, 0);
    }

    public static void addRriArray(FlatBufferBuilder builder, int rriArrayOffset) {
        builder.addOffset(18, rriArrayOffset, 0);
    }

    public static void addRwlArray(FlatBufferBuilder builder, int rwlArrayOffset) {
        builder.addOffset(19, rwlArrayOffset, 0);
    }

    public static void addRr(FlatBufferBuilder builder, int rr) {
        builder.addInt(20, rr, 0);
    }

    public static void addHr(FlatBufferBuilder builder, int hr) {
        builder.addInt(21, hr, 0);
    }

    public static void addRmssd(FlatBufferBuilder builder, int rmssd) {
        builder.addInt(22, rmssd, 0);
    }

    public static void addBp(FlatBufferBuilder builder, int bpOffset) {
        // bpOffset comes from builder.createString, called before the table was started.
        builder.addOffset(23, bpOffset, 0);
    }

    public static void addAvRR(FlatBufferBuilder builder, int avRR) {
        builder.addInt(24, avRR, 0);
    }

    public static void addTemperature(FlatBufferBuilder builder, float temperature) {
        builder.addFloat(25, temperature, 0.0f);
    }

    public static void addEteResult(FlatBufferBuilder builder, int eteResultOffset) {
        // eteResultOffset must come from FBS_ETEResult.createFBS_ETEResult on this same builder,
        // made before this table was started.
        builder.addOffset(26, eteResultOffset, 0);
    }

    public static void addAccAccuracy(FlatBufferBuilder builder, int accAccuracy) {
        builder.addInt(27, accAccuracy, 0);
    }

    public static void addEcgFrequency(FlatBufferBuilder builder, int ecgFrequency) {
        builder.addInt(28, ecgFrequency, 0);
    }

    public static void addAccFrequency(FlatBufferBuilder builder, int accFrequency) {
        builder.addInt(29, accFrequency, 0);
    }

    public static void addProtocol(FlatBufferBuilder builder, int protocolOffset) {
        builder.addOffset(30, protocolOffset, 0);
    }

    public static void addHwVer(FlatBufferBuilder builder, int hwVerOffset) {
        builder.addOffset(31, hwVerOffset, 0);
    }

    public static void addFwVer(FlatBufferBuilder builder, int fwVerOffset) {
        builder.addOffset(32, fwVerOffset, 0);
    }

    public static void addBattery(FlatBufferBuilder builder, int battery) {
        builder.addInt(33, battery, 0);
    }

    public static void addDeviceBattery(FlatBufferBuilder builder, int deviceBattery) {
        builder.addInt(34, deviceBattery, 0);
    }

    public static void addDeviceInfo(FlatBufferBuilder builder, int deviceInfoOffset) {
        builder.addOffset(35, deviceInfoOffset, 0);
    }

    public static void addAccTemperature(FlatBufferBuilder builder, float accTemperature) {
        builder.addFloat(36, accTemperature, 0.0f);
    }

    public static void addChipTemperature(FlatBufferBuilder builder, float chipTemperature) {
        builder.addFloat(37, chipTemperature, 0.0f);
    }

    public static void addAccActivity(FlatBufferBuilder builder, int accActivity) {
        builder.addInt(38, accActivity, 0);
    }

    public static void addAccStepOffset(FlatBufferBuilder builder, int accStepOffset) {
        builder.addInt(39, accStepOffset, 0);
    }

    public static void addAccStepTotal(FlatBufferBuilder builder, int accStepTotal) {
        builder.addInt(40, accStepTotal, 0);
    }

    public static void addRssi(FlatBufferBuilder builder, int rssi) {
        builder.addInt(41, rssi, 0);
    }

    public static void addDataStreamMode(FlatBufferBuilder builder, int dataStreamMode) {
        builder.addInt(42, dataStreamMode, 0);
    }

    public static void addTempCompensation(FlatBufferBuilder builder, float tempCompensation) {
        builder.addFloat(43, tempCompensation, 0.0f);
    }

    public static void addTempInCompensation(FlatBufferBuilder builder, float tempInCompensation) {
        builder.addFloat(44, tempInCompensation, 0.0f);
    }

    public static void addDenoiseEcgArray(FlatBufferBuilder builder, int denoiseEcgArrayOffset) {
        builder.addOffset(45, denoiseEcgArrayOffset, 0);
    }

    public static void addSnr(FlatBufferBuilder builder, double snr) {
        // snr is a double slot like activityScore and takes 8 bytes when written.
        builder.addDouble(46, snr, 0.0);
    }

    public static void addNoise(FlatBufferBuilder builder, int noise) {
        builder.addInt(47, noise, 0);
    }

    public static void addPosture(FlatBufferBuilder builder, int posture) {
        builder.addInt(48, posture, 0);
    }

    public static void addRawSkinTemperature(FlatBufferBuilder builder, float rawSkinTemperature) {
        builder.addFloat(49, rawSkinTemperature, 0.0f);
    }

    public static void addDisplayBodyTemperature(FlatBufferBuilder builder, float displayBodyTemperature) {
        builder.addFloat(50, displayBodyTemperature, 0.0f);
    }

    /**
     * Ints pushed last-first, so data[0] reads back at index 0.
     */
    private static int createIntVector(FlatBufferBuilder builder, int[] data) {
        // With data {7, 8, 9} the loop adds 9, 8, 7 and the vector reads 7, 8, 9 from index 0; an
        // empty array still makes a valid zero-length vector, and data must not be null.
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        // endVector returns the vector's offset, which is passed to the matching add method, such
        // as addEcgArray.
        return builder.endVector();
    }

    /**
     * The five int-vector creators share one body and differ only in which add method their result
     * is meant for.
     */
    public static int createEcgArrayVector(FlatBufferBuilder builder, int[] data) {
        return createIntVector(builder, data);
    }

    public static int createDenoiseEcgArrayVector(FlatBufferBuilder builder, int[] data) {
        return createIntVector(builder, data);
    }

    public static int createAccTimeOffsetArrayVector(FlatBufferBuilder builder, int[] data) {
        return createIntVector(builder, data);
    }

    public static int createRriArrayVector(FlatBufferBuilder builder, int[] data) {
        return createIntVector(builder, data);
    }

    public static int createRwlArrayVector(FlatBufferBuilder builder, int[] data) {
        return createIntVector(builder, data);
    }

    /**
     * The values are FBS_Motion table offsets from this builder, pushed last-first.
     */
    public static int createAccArrayVector(FlatBufferBuilder builder, int[] data) {
        // Same layout as createIntVector, but addOffset stores each entry relative to its own
        // position, so the ints must be FBS_Motion offsets from this builder rather than raw
        // values.
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    /**
     * Closes the table the caller opened with builder.startTable(51).
     */
    public static int endFBS_SampleData(FlatBufferBuilder builder) {
        // The returned sample offset is either given to builder.finish for a single record or
        // collected for FBS_SampleDataArray.createDatasVector.
        return builder.endTable();
    }
}
