/*
 * Reads and writes one record as a FlatBuffers table with 53 field slots: a read-only view over a
 * ByteBuffer, plus static helpers that append the same record to a FlatBufferBuilder. Reading
 * starts at getRootAsFBS_SampleData, which locates the root table. Each accessor then turns its
 * field slot into a position through the table's vtable and reads from the shared buffer,
 * returning 0, null or a zero length when the slot is absent. Writing runs the other way: strings,
 * vectors and nested tables are built first, then the table is opened, its slots filled, closed
 * with endFBS_SampleData and sealed with a finish method. The nested Vector class reads arrays of
 * these records.
 */
package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.IntVector;
import com.google.flatbuffers.Table;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;
import com.google.flatbuffers.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds no data of its own: the inherited bb and bb_pos point at one table inside a buffer, so one
 * instance can be re-aimed with __assign to walk many records without allocating.
 */
public final class FBS_SampleData extends Table {
    /**
     * Calling this runtime constant method makes a runtime library that lacks it fail here with a
     * linkage error, instead of failing later while reading.
     */
    public static void ValidateVersion() {
        Constants.FLATBUFFERS_1_12_0();
    }

    /**
     * Allocates a fresh view on each call; the two-argument overload lets a caller reuse one
     * object across many buffers.
     */
    public static FBS_SampleData getRootAsFBS_SampleData(ByteBuffer _bb) {
        return getRootAsFBS_SampleData(_bb, new FBS_SampleData());
    }

    public static FBS_SampleData getRootAsFBS_SampleData(ByteBuffer _bb, FBS_SampleData obj) {
        // Switches the caller's own buffer to little-endian, the byte order the format uses; the
        // change stays on the buffer after this returns.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The four bytes at the current position hold the root table's offset relative to that
        // position: with position 0 and a stored value of 12, the table starts at byte 12. The
        // buffer's position is not moved. For a size-prefixed buffer the position must first be
        // moved past the 4-byte length, since nothing here skips it.
        return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    /**
     * Writes the root offset in front of the data so that getRootAsFBS_SampleData can find the
     * table; pass the offset returned by endFBS_SampleData or createFBS_SampleData, once per
     * buffer.
     */
    public static void finishFBS_SampleDataBuffer(FlatBufferBuilder builder, int offset) {
        builder.finish(offset);
    }

    /**
     * Also writes a 4-byte length ahead of the root offset, so a reader must step over those 4
     * bytes before calling getRootAsFBS_SampleData.
     */
    public static void finishSizePrefixedFBS_SampleDataBuffer(FlatBufferBuilder builder, int offset) {
        builder.finishSizePrefixed(offset);
    }

    /**
     * Aims this view at the table that starts at absolute position _i in _bb and returns it for
     * chaining; Vector.get and the root lookup both reuse objects this way.
     */
    public FBS_SampleData __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
    }

    public long id() {
        // A field slot becomes a vtable offset as 4 + 2 × field index, so id (index 0) sits at 4
        // and fwError (index 52) at 108. __offset gives 0 when the entry is empty or lies past the
        // end of a shorter vtable. Because the writer skips values equal to their default, a
        // stored id of 0 also comes back through the 0L branch.
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public String deviceId() {
        int o = __offset(6);
        // Decodes the UTF-8 bytes into a new String on every call, so cache the result when
        // reading it repeatedly; null means the slot was never written.
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer deviceIdAsByteBuffer() {
        // Gives a view of the raw string bytes (element size 1) without decoding, or null when
        // absent; the view shares storage with the table's buffer.
        return __vector_as_bytebuffer(6, 1);
    }

    public ByteBuffer deviceIdInByteBuffer(ByteBuffer _bb) {
        // Instead of slicing, this sets the position and limit of the supplied buffer to frame the
        // bytes; the supplied buffer must hold the same data as this table's buffer for those
        // positions to mean anything.
        return __vector_in_bytebuffer(_bb, 6, 1);
    }

    public String deviceName() {
        // String slot, index 2, vtable offset 8; it is absent (null) when the writer passed offset
        // 0.
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer deviceNameAsByteBuffer() {
        return __vector_as_bytebuffer(8, 1);
    }

    public ByteBuffer deviceNameInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 8, 1);
    }

    public String deviceSn() {
        // String slot, index 3, vtable offset 10.
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer deviceSnAsByteBuffer() {
        return __vector_as_bytebuffer(10, 1);
    }

    public ByteBuffer deviceSnInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 10, 1);
    }

    public int deviceModel() {
        // One of only two plain int scalars in the table, stored inline at index 4 (vtable offset
        // 12); absent and written-as-0 both read back as 0.
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public long time() {
        // Inline 8-byte scalar at index 5 (vtable offset 14).
        int o = __offset(14);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    /**
     * Allocates a new wrapper on each call; in tight loops, pass a reused object to the overload
     * below.
     */
    public FBS_Long receiveTime() {
        return receiveTime(new FBS_Long());
    }

    public FBS_Long receiveTime(FBS_Long obj) {
        // Index 6, vtable offset 16. Unlike deviceModel, this value lives in a separate table, so
        // absence is shown by null rather than 0.
        int o = __offset(16);
        // The slot holds a relative offset to another table; __indirect adds the stored value to
        // the slot's own position to reach it. The returned object reads from this same buffer, so
        // it is only valid while that buffer's contents stay unchanged.
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Boolean leadOn() {
        return leadOn(new FBS_Boolean());
    }

    public FBS_Boolean leadOn(FBS_Boolean obj) {
        // Index 7, vtable offset 18; read the same way as receiveTime but wrapped as FBS_Boolean.
        int o = __offset(18);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Boolean crc() {
        return crc(new FBS_Boolean());
    }

    public FBS_Boolean crc(FBS_Boolean obj) {
        // Index 8, vtable offset 20.
        int o = __offset(20);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Boolean flash() {
        return flash(new FBS_Boolean());
    }

    public FBS_Boolean flash(FBS_Boolean obj) {
        // Index 9, vtable offset 22.
        int o = __offset(22);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Boolean activity() {
        return activity(new FBS_Boolean());
    }

    public FBS_Boolean activity(FBS_Boolean obj) {
        // Index 10, vtable offset 24.
        int o = __offset(24);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer activityState() {
        return activityState(new FBS_Integer());
    }

    public FBS_Integer activityState(FBS_Integer obj) {
        // Index 11, vtable offset 26.
        int o = __offset(26);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer activityScore() {
        return activityScore(new FBS_Integer());
    }

    public FBS_Integer activityScore(FBS_Integer obj) {
        // Index 12, vtable offset 28.
        int o = __offset(28);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer magnification() {
        return magnification(new FBS_Integer());
    }

    public FBS_Integer magnification(FBS_Integer obj) {
        // Index 13, vtable offset 30.
        int o = __offset(30);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public int ecgArray(int j) {
        // Index 14, vtable offset 32. __vector skips the 4-byte length to the first element, and
        // each element is 4 bytes, so j = 3 reads at start + 12. j is not range-checked here, so
        // keep it below ecgArrayLength(). An absent vector reads 0 for any j.
        int o = __offset(32);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int ecgArrayLength() {
        // Counts elements, not bytes; 0 covers both an absent vector and an empty one.
        int o = __offset(32);
        return o != 0 ? __vector_len(o) : 0;
    }

    public IntVector ecgArrayVector() {
        return ecgArrayVector(new IntVector());
    }

    public IntVector ecgArrayVector(IntVector obj) {
        // Wraps the whole vector for bulk reads; this gives null when the field is absent, where
        // ecgArrayLength gives 0.
        int o = __offset(32);
        return o != 0 ? obj.__assign(__vector(o), bb) : null;
    }

    public ByteBuffer ecgArrayAsByteBuffer() {
        // Element size 4 frames length × 4 bytes: a vector of 250 values yields a 1000-byte view.
        return __vector_as_bytebuffer(32, 4);
    }

    public ByteBuffer ecgArrayInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 32, 4);
    }

    public FBS_Motion accArray(int j) {
        return accArray(new FBS_Motion(), j);
    }

    public FBS_Motion accArray(FBS_Motion obj, int j) {
        // Index 15, vtable offset 34. Elements are offsets to FBS_Motion tables rather than inline
        // values, so the entry at start + j × 4 is followed with __indirect. obj is re-aimed and
        // returned, so reusing one obj across several j overwrites the earlier result.
        int o = __offset(34);
        return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int accArrayLength() {
        int o = __offset(34);
        // Number of table offsets in the vector, 0 when the field is absent.
        return o != 0 ? __vector_len(o) : 0;
    }

    public FBS_Motion.Vector accArrayVector() {
        return accArrayVector(new FBS_Motion.Vector());
    }

    public FBS_Motion.Vector accArrayVector(FBS_Motion.Vector obj) {
        int o = __offset(34);
        // Element size 4 is the width of each stored table offset, which Vector.get uses as its
        // stride.
        return o != 0 ? obj.__assign(__vector(o), 4, bb) : null;
    }

    public FBS_Motion accMinorArray(int j) {
        return accMinorArray(new FBS_Motion(), j);
    }

    public FBS_Motion accMinorArray(FBS_Motion obj, int j) {
        // Index 16, vtable offset 36; laid out and read like accArray.
        int o = __offset(36);
        return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int accMinorArrayLength() {
        int o = __offset(36);
        return o != 0 ? __vector_len(o) : 0;
    }

    public FBS_Motion.Vector accMinorArrayVector() {
        return accMinorArrayVector(new FBS_Motion.Vector());
    }

    public FBS_Motion.Vector accMinorArrayVector(FBS_Motion.Vector obj) {
        int o = __offset(36);
        return o != 0 ? obj.__assign(__vector(o), 4, bb) : null;
    }

    public int accTimeOffsetArray(int j) {
        // Index 17, vtable offset 38; inline 4-byte ints, read like ecgArray.
        int o = __offset(38);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int accTimeOffsetArrayLength() {
        int o = __offset(38);
        return o != 0 ? __vector_len(o) : 0;
    }

    public IntVector accTimeOffsetArrayVector() {
        return accTimeOffsetArrayVector(new IntVector());
    }

    public IntVector accTimeOffsetArrayVector(IntVector obj) {
        int o = __offset(38);
        return o != 0 ? obj.__assign(__vector(o), bb) : null;
    }

    public ByteBuffer accTimeOffsetArrayAsByteBuffer() {
        return __vector_as_bytebuffer(38, 4);
    }

    public ByteBuffer accTimeOffsetArrayInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 38, 4);
    }

    public int rriArray(int j) {
        // Index 18, vtable offset 40; same inline int layout, so j = 0 reads the first 4 bytes
        // after the length.
        int o = __offset(40);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int rriArrayLength() {
        int o = __offset(40);
        return o != 0 ? __vector_len(o) : 0;
    }

    public IntVector rriArrayVector() {
        return rriArrayVector(new IntVector());
    }

    public IntVector rriArrayVector(IntVector obj) {
        int o = __offset(40);
        return o != 0 ? obj.__assign(__vector(o), bb) : null;
    }

    public ByteBuffer rriArrayAsByteBuffer() {
        return __vector_as_bytebuffer(40, 4);
    }

    public ByteBuffer rriArrayInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 40, 4);
    }

    public int rwlArray(int j) {
        // Index 19, vtable offset 42.
        int o = __offset(42);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int rwlArrayLength() {
        int o = __offset(42);
        return o != 0 ? __vector_len(o) : 0;
    }

    public IntVector rwlArrayVector() {
        return rwlArrayVector(new IntVector());
    }

    public IntVector rwlArrayVector(IntVector obj) {
        int o = __offset(42);
        return o != 0 ? obj.__assign(__vector(o), bb) : null;
    }

    public ByteBuffer rwlArrayAsByteBuffer() {
        return __vector_as_bytebuffer(42, 4);
    }

    public ByteBuffer rwlArrayInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 42, 4);
    }

    public FBS_Integer rr() {
        return rr(new FBS_Integer());
    }

    public FBS_Integer rr(FBS_Integer obj) {
        // Index 20, vtable offset 44; a separate FBS_Integer table, null when absent.
        int o = __offset(44);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer hr() {
        return hr(new FBS_Integer());
    }

    public FBS_Integer hr(FBS_Integer obj) {
        // Index 21, vtable offset 46.
        int o = __offset(46);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer rmssd() {
        return rmssd(new FBS_Integer());
    }

    public FBS_Integer rmssd(FBS_Integer obj) {
        // Index 22, vtable offset 48.
        int o = __offset(48);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public String bp() {
        // A string slot, not a number: index 23, vtable offset 50, returned as text.
        int o = __offset(50);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer bpAsByteBuffer() {
        return __vector_as_bytebuffer(50, 1);
    }

    public ByteBuffer bpInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 50, 1);
    }

    public FBS_Integer avRr() {
        return avRr(new FBS_Integer());
    }

    public FBS_Integer avRr(FBS_Integer obj) {
        // Index 24, vtable offset 52.
        int o = __offset(52);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Float temperature() {
        return temperature(new FBS_Float());
    }

    public FBS_Float temperature(FBS_Float obj) {
        // Index 25, vtable offset 54; wrapped as FBS_Float.
        int o = __offset(54);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_ETEResult eteResult() {
        return eteResult(new FBS_ETEResult());
    }

    public FBS_ETEResult eteResult(FBS_ETEResult obj) {
        // Index 26, vtable offset 56. The nested table type comes from the parent package but is
        // reached the same way, through __indirect.
        int o = __offset(56);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer accAccuracy() {
        return accAccuracy(new FBS_Integer());
    }

    public FBS_Integer accAccuracy(FBS_Integer obj) {
        // Index 27, vtable offset 58.
        int o = __offset(58);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer ecgFrequency() {
        return ecgFrequency(new FBS_Integer());
    }

    public FBS_Integer ecgFrequency(FBS_Integer obj) {
        // Index 28, vtable offset 60.
        int o = __offset(60);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer accFrequency() {
        return accFrequency(new FBS_Integer());
    }

    public FBS_Integer accFrequency(FBS_Integer obj) {
        // Index 29, vtable offset 62.
        int o = __offset(62);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public String protocol() {
        // String slot, index 30, vtable offset 64.
        int o = __offset(64);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer protocolAsByteBuffer() {
        return __vector_as_bytebuffer(64, 1);
    }

    public ByteBuffer protocolInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 64, 1);
    }

    public String hwVer() {
        // String slot, index 31, vtable offset 66.
        int o = __offset(66);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer hwVerAsByteBuffer() {
        return __vector_as_bytebuffer(66, 1);
    }

    public ByteBuffer hwVerInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 66, 1);
    }

    public String fwVer() {
        // String slot, index 32, vtable offset 68.
        int o = __offset(68);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer fwVerAsByteBuffer() {
        return __vector_as_bytebuffer(68, 1);
    }

    public ByteBuffer fwVerInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 68, 1);
    }

    public FBS_Integer battery() {
        return battery(new FBS_Integer());
    }

    public FBS_Integer battery(FBS_Integer obj) {
        // Index 33, vtable offset 70.
        int o = __offset(70);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer deviceBattery() {
        return deviceBattery(new FBS_Integer());
    }

    public FBS_Integer deviceBattery(FBS_Integer obj) {
        // Index 34, vtable offset 72; a separate slot from battery, so the two can differ or be
        // absent independently.
        int o = __offset(72);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public String deviceInfo() {
        // String slot, index 35, vtable offset 74.
        int o = __offset(74);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer deviceInfoAsByteBuffer() {
        return __vector_as_bytebuffer(74, 1);
    }

    public ByteBuffer deviceInfoInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 74, 1);
    }

    public FBS_Float accTemperature() {
        return accTemperature(new FBS_Float());
    }

    public FBS_Float accTemperature(FBS_Float obj) {
        // Index 36, vtable offset 76.
        int o = __offset(76);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Float chipTemperature() {
        return chipTemperature(new FBS_Float());
    }

    public FBS_Float chipTemperature(FBS_Float obj) {
        // Index 37, vtable offset 78.
        int o = __offset(78);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer accActivity() {
        return accActivity(new FBS_Integer());
    }

    public FBS_Integer accActivity(FBS_Integer obj) {
        // Index 38, vtable offset 80.
        int o = __offset(80);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer accStepOffset() {
        return accStepOffset(new FBS_Integer());
    }

    public FBS_Integer accStepOffset(FBS_Integer obj) {
        // Index 39, vtable offset 82.
        int o = __offset(82);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer accStepTotal() {
        return accStepTotal(new FBS_Integer());
    }

    public FBS_Integer accStepTotal(FBS_Integer obj) {
        // Index 40, vtable offset 84.
        int o = __offset(84);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer rssi() {
        return rssi(new FBS_Integer());
    }

    public FBS_Integer rssi(FBS_Integer obj) {
        // Index 41, vtable offset 86.
        int o = __offset(86);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public int dataStreamMode() {
        int o = __offset(88);
        // The second inline int scalar: index 42 gives 4 + 84 = 88. It reads 0 when absent instead
        // of null.
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public FBS_Float tempCompensation() {
        return tempCompensation(new FBS_Float());
    }

    public FBS_Float tempCompensation(FBS_Float obj) {
        // Index 43, vtable offset 90.
        int o = __offset(90);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Float tempInCompensation() {
        return tempInCompensation(new FBS_Float());
    }

    public FBS_Float tempInCompensation(FBS_Float obj) {
        // Index 44, vtable offset 92.
        int o = __offset(92);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public int denoiseEcgArray(int j) {
        // Index 45, vtable offset 94; inline ints, read like ecgArray but from a separate vector.
        int o = __offset(94);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int denoiseEcgArrayLength() {
        int o = __offset(94);
        return o != 0 ? __vector_len(o) : 0;
    }

    public IntVector denoiseEcgArrayVector() {
        return denoiseEcgArrayVector(new IntVector());
    }

    public IntVector denoiseEcgArrayVector(IntVector obj) {
        int o = __offset(94);
        return o != 0 ? obj.__assign(__vector(o), bb) : null;
    }

    public ByteBuffer denoiseEcgArrayAsByteBuffer() {
        return __vector_as_bytebuffer(94, 4);
    }

    public ByteBuffer denoiseEcgArrayInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 94, 4);
    }

    public FBS_Double snr() {
        return snr(new FBS_Double());
    }

    public FBS_Double snr(FBS_Double obj) {
        // Index 46, vtable offset 96; the only slot wrapped as FBS_Double.
        int o = __offset(96);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer noise() {
        return noise(new FBS_Integer());
    }

    public FBS_Integer noise(FBS_Integer obj) {
        // Index 47, vtable offset 98.
        int o = __offset(98);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Integer posture() {
        return posture(new FBS_Integer());
    }

    public FBS_Integer posture(FBS_Integer obj) {
        // Index 48, vtable offset 100.
        int o = __offset(100);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Float rawSkinTemperature() {
        return rawSkinTemperature(new FBS_Float());
    }

    public FBS_Float rawSkinTemperature(FBS_Float obj) {
        // Index 49, vtable offset 102.
        int o = __offset(102);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public FBS_Float displayBodyTemperature() {
        return displayBodyTemperature(new FBS_Float());
    }

    public FBS_Float displayBodyTemperature(FBS_Float obj) {
        // Index 50, vtable offset 104.
        int o = __offset(104);
        return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null;
    }

    public String deviceType() {
        // String slot, index 51, vtable offset 106.
        int o = __offset(106);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer deviceTypeAsByteBuffer() {
        return __vector_as_bytebuffer(106, 1);
    }

    public ByteBuffer deviceTypeInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 106, 1);
    }

    public String fwError() {
        // Last slot: index 52 gives 4 + 104 = 108. Buffers whose vtables stop short of it read
        // null here.
        int o = __offset(108);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer fwErrorAsByteBuffer() {
        return __vector_as_bytebuffer(108, 1);
    }

    public ByteBuffer fwErrorInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 108, 1);
    }

    /**
     * Builds the whole table in one call from values and from offsets already created in the same
     * builder. Every string, vector and nested table must be finished before this call, because
     * the builder cannot start another object while a table is open. Pass 0 for any offset to
     * leave that field absent.
     */
    public static int createFBS_SampleData(FlatBufferBuilder builder,
                                           long id,
                                           int deviceIdOffset,
                                           int deviceNameOffset,
                                           int deviceSnOffset,
                                           int deviceModel,
                                           long time,
                                           int receiveTimeOffset,
                                           int leadOnOffset,
                                           int crcOffset,
                                           int flashOffset,
                                           int activityOffset,
                                           int activityStateOffset,
                                           int activityScoreOffset,
                                           int magnificationOffset,
                                           int ecgArrayOffset,
                                           int accArrayOffset,
                                           int accMinorArrayOffset,
                                           int accTimeOffsetArrayOffset,
                                           int rriArrayOffset,
                                           int rwlArrayOffset,
                                           int rrOffset,
                                           int hrOffset,
                                           int rmssdOffset,
                                           int bpOffset,
                                           int avRrOffset,
                                           int temperatureOffset,
                                           int eteResultOffset,
                                           int accAccuracyOffset,
                                           int ecgFrequencyOffset,
                                           int accFrequencyOffset,
                                           int protocolOffset,
                                           int hwVerOffset,
                                           int fwVerOffset,
                                           int batteryOffset,
                                           int deviceBatteryOffset,
                                           int deviceInfoOffset,
                                           int accTemperatureOffset,
                                           int chipTemperatureOffset,
                                           int accActivityOffset,
                                           int accStepOffsetOffset,
                                           int accStepTotalOffset,
                                           int rssiOffset,
                                           int dataStreamMode,
                                           int tempCompensationOffset,
                                           int tempInCompensationOffset,
                                           int denoiseEcgArrayOffset,
                                           int snrOffset,
                                           int noiseOffset,
                                           int postureOffset,
                                           int rawSkinTemperatureOffset,
                                           int displayBodyTemperatureOffset,
                                           int deviceTypeOffset,
                                           int fwErrorOffset) {
        // Reserves 53 slots, one for each field index from 0 to 52.
        builder.startTable(53);
        // The two 8-byte fields go first, then the 4-byte ones from the highest index to the
        // lowest; adding the widest values first keeps alignment padding between fields small. The
        // order of add calls doesn't change where readers find fields, since lookup goes through
        // the vtable.
        FBS_SampleData.addTime(builder, time);
        FBS_SampleData.addId(builder, id);
        FBS_SampleData.addFwError(builder, fwErrorOffset);
        FBS_SampleData.addDeviceType(builder, deviceTypeOffset);
        FBS_SampleData.addDisplayBodyTemperature(builder, displayBodyTemperatureOffset);
        FBS_SampleData.addRawSkinTemperature(builder, rawSkinTemperatureOffset);
        FBS_SampleData.addPosture(builder, postureOffset);
        FBS_SampleData.addNoise(builder, noiseOffset);
        FBS_SampleData.addSnr(builder, snrOffset);
        FBS_SampleData.addDenoiseEcgArray(builder, denoiseEcgArrayOffset);
        FBS_SampleData.addTempInCompensation(builder, tempInCompensationOffset);
        FBS_SampleData.addTempCompensation(builder, tempCompensationOffset);
        FBS_SampleData.addDataStreamMode(builder, dataStreamMode);
        FBS_SampleData.addRssi(builder, rssiOffset);
        FBS_SampleData.addAccStepTotal(builder, accStepTotalOffset);
        FBS_SampleData.addAccStepOffset(builder, accStepOffsetOffset);
        FBS_SampleData.addAccActivity(builder, accActivityOffset);
        FBS_SampleData.addChipTemperature(builder, chipTemperatureOffset);
        FBS_SampleData.addAccTemperature(builder, accTemperatureOffset);
        FBS_SampleData.addDeviceInfo(builder, deviceInfoOffset);
        FBS_SampleData.addDeviceBattery(builder, deviceBatteryOffset);
        FBS_SampleData.addBattery(builder, batteryOffset);
        FBS_SampleData.addFwVer(builder, fwVerOffset);
        FBS_SampleData.addHwVer(builder, hwVerOffset);
        FBS_SampleData.addProtocol(builder, protocolOffset);
        FBS_SampleData.addAccFrequency(builder, accFrequencyOffset);
        FBS_SampleData.addEcgFrequency(builder, ecgFrequencyOffset);
        FBS_SampleData.addAccAccuracy(builder, accAccuracyOffset);
        FBS_SampleData.addEteResult(builder, eteResultOffset);
        FBS_SampleData.addTemperature(builder, temperatureOffset);
        FBS_SampleData.addAvRr(builder, avRrOffset);
        FBS_SampleData.addBp(builder, bpOffset);
        FBS_SampleData.addRmssd(builder, rmssdOffset);
        FBS_SampleData.addHr(builder, hrOffset);
        FBS_SampleData.addRr(builder, rrOffset);
        FBS_SampleData.addRwlArray(builder, rwlArrayOffset);
        FBS_SampleData.addRriArray(builder, rriArrayOffset);
        FBS_SampleData.addAccTimeOffsetArray(builder, accTimeOffsetArrayOffset);
        FBS_SampleData.addAccMinorArray(builder, accMinorArrayOffset);
        FBS_SampleData.addAccArray(builder, accArrayOffset);
        FBS_SampleData.addEcgArray(builder, ecgArrayOffset);
        FBS_SampleData.addMagnification(builder, magnificationOffset);
        FBS_SampleData.addActivityScore(builder, activityScoreOffset);
        FBS_SampleData.addActivityState(builder, activityStateOffset);
        FBS_SampleData.addActivity(builder, activityOffset);
        FBS_SampleData.addFlash(builder, flashOffset);
        FBS_SampleData.addCrc(builder, crcOffset);
        FBS_SampleData.addLeadOn(builder, leadOnOffset);
        FBS_SampleData.addReceiveTime(builder, receiveTimeOffset);
        FBS_SampleData.addDeviceModel(builder, deviceModel);
        FBS_SampleData.addDeviceSn(builder, deviceSnOffset);
        FBS_SampleData.addDeviceName(builder, deviceNameOffset);
        FBS_SampleData.addDeviceId(builder, deviceIdOffset);
        // Returns the table's offset, which can go to a finish method or be stored as a field of
        // another table.
        return FBS_SampleData.endFBS_SampleData(builder);
    }

    /**
     * Opens the table for step-by-step building: call the add methods in any order, then
     * endFBS_SampleData. Strings, vectors and nested tables must already be built.
     */
    public static void startFBS_SampleData(FlatBufferBuilder builder) {
        builder.startTable(53);
    }

    public static void addId(FlatBufferBuilder builder, long id) {
        // The third argument is the default. The builder skips a value equal to it unless it is
        // set to force defaults, so an id of 0 takes no space and reads back as 0.
        builder.addLong(0, id, 0L);
    }

    public static void addDeviceId(FlatBufferBuilder builder, int deviceIdOffset) {
        // Offset 0 equals the default, so passing 0 leaves the slot out and deviceId() returns
        // null.
        builder.addOffset(1, deviceIdOffset, 0);
    }

    public static void addDeviceName(FlatBufferBuilder builder, int deviceNameOffset) {
        builder.addOffset(2, deviceNameOffset, 0);
    }

    public static void addDeviceSn(FlatBufferBuilder builder, int deviceSnOffset) {
        builder.addOffset(3, deviceSnOffset, 0);
    }

    public static void addDeviceModel(FlatBufferBuilder builder, int deviceModel) {
        // Stored inline, not as an offset; a value of 0 is dropped like any other default.
        builder.addInt(4, deviceModel, 0);
    }

    public static void addTime(FlatBufferBuilder builder, long time) {
        builder.addLong(5, time, 0L);
    }

    public static void addReceiveTime(FlatBufferBuilder builder, int receiveTimeOffset) {
        // Takes the offset of an FBS_Long table built earlier in this builder; the builder stores
        // it as a relative offset.
        builder.addOffset(6, receiveTimeOffset, 0);
    }

    public static void addLeadOn(FlatBufferBuilder builder, int leadOnOffset) {
        builder.addOffset(7, leadOnOffset, 0);
    }

    public static void addCrc(FlatBufferBuilder builder, int crcOffset) {
        builder.addOffset(8, crcOffset, 0);
    }

    public static void addFlash(FlatBufferBuilder builder, int flashOffset) {
        builder.addOffset(9, flashOffset, 0);
    }

    public static void addActivity(FlatBufferBuilder builder, int activityOffset) {
        builder.addOffset(10, activityOffset, 0);
    }

    public static void addActivityState(FlatBufferBuilder builder, int activityStateOffset) {
        builder.addOffset(11, activityStateOffset, 0);
    }

    public static void addActivityScore(FlatBufferBuilder builder, int activityScoreOffset) {
        builder.addOffset(12, activityScoreOffset, 0);
    }

    public static void addMagnification(FlatBufferBuilder builder, int magnificationOffset) {
        builder.addOffset(13, magnificationOffset, 0);
    }

    public static void addEcgArray(FlatBufferBuilder builder, int ecgArrayOffset) {
        // Expects the offset from createEcgArrayVector, or from builder.endVector() after
        // startEcgArrayVector.
        builder.addOffset(14, ecgArrayOffset, 0);
    }

    public static void addAccArray(FlatBufferBuilder builder, int accArrayOffset) {
        // Expects a vector whose entries are FBS_Motion table offsets, as built by
        // createAccArrayVector.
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

    public static void addRr(FlatBufferBuilder builder, int rrOffset) {
        builder.addOffset(20, rrOffset, 0);
    }

    public static void addHr(FlatBufferBuilder builder, int hrOffset) {
        builder.addOffset(21, hrOffset, 0);
    }

    public static void addRmssd(FlatBufferBuilder builder, int rmssdOffset) {
        builder.addOffset(22, rmssdOffset, 0);
    }

    public static void addBp(FlatBufferBuilder builder, int bpOffset) {
        // A string offset from the builder's string creation goes here, matching the bp() reader.
        builder.addOffset(23, bpOffset, 0);
    }

    public static void addAvRr(FlatBufferBuilder builder, int avRrOffset) {
        builder.addOffset(24, avRrOffset, 0);
    }

    public static void addTemperature(FlatBufferBuilder builder, int temperatureOffset) {
        builder.addOffset(25, temperatureOffset, 0);
    }

    public static void addEteResult(FlatBufferBuilder builder, int eteResultOffset) {
        // Takes an FBS_ETEResult table offset built beforehand in this builder.
        builder.addOffset(26, eteResultOffset, 0);
    }

    public static void addAccAccuracy(FlatBufferBuilder builder, int accAccuracyOffset) {
        builder.addOffset(27, accAccuracyOffset, 0);
    }

    public static void addEcgFrequency(FlatBufferBuilder builder, int ecgFrequencyOffset) {
        builder.addOffset(28, ecgFrequencyOffset, 0);
    }

    public static void addAccFrequency(FlatBufferBuilder builder, int accFrequencyOffset) {
        builder.addOffset(29, accFrequencyOffset, 0);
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

    public static void addBattery(FlatBufferBuilder builder, int batteryOffset) {
        builder.addOffset(33, batteryOffset, 0);
    }

    public static void addDeviceBattery(FlatBufferBuilder builder, int deviceBatteryOffset) {
        builder.addOffset(34, deviceBatteryOffset, 0);
    }

    public static void addDeviceInfo(FlatBufferBuilder builder, int deviceInfoOffset) {
        builder.addOffset(35, deviceInfoOffset, 0);
    }

    public static void addAccTemperature(FlatBufferBuilder builder, int accTemperatureOffset) {
        builder.addOffset(36, accTemperatureOffset, 0);
    }

    public static void addChipTemperature(FlatBufferBuilder builder, int chipTemperatureOffset) {
        builder.addOffset(37, chipTemperatureOffset, 0);
    }

    public static void addAccActivity(FlatBufferBuilder builder, int accActivityOffset) {
        builder.addOffset(38, accActivityOffset, 0);
    }

    public static void addAccStepOffset(FlatBufferBuilder builder, int accStepOffsetOffset) {
        builder.addOffset(39, accStepOffsetOffset, 0);
    }

    public static void addAccStepTotal(FlatBufferBuilder builder, int accStepTotalOffset) {
        builder.addOffset(40, accStepTotalOffset, 0);
    }

    public static void addRssi(FlatBufferBuilder builder, int rssiOffset) {
        builder.addOffset(41, rssiOffset, 0);
    }

    public static void addDataStreamMode(FlatBufferBuilder builder, int dataStreamMode) {
        // Inline int at index 42, dropped from the buffer when 0.
        builder.addInt(42, dataStreamMode, 0);
    }

    public static void addTempCompensation(FlatBufferBuilder builder, int tempCompensationOffset) {
        builder.addOffset(43, tempCompensationOffset, 0);
    }

    public static void addTempInCompensation(FlatBufferBuilder builder, int tempInCompensationOffset) {
        builder.addOffset(44, tempInCompensationOffset, 0);
    }

    public static void addDenoiseEcgArray(FlatBufferBuilder builder, int denoiseEcgArrayOffset) {
        // Expects the offset from createDenoiseEcgArrayVector.
        builder.addOffset(45, denoiseEcgArrayOffset, 0);
    }

    public static void addSnr(FlatBufferBuilder builder, int snrOffset) {
        builder.addOffset(46, snrOffset, 0);
    }

    public static void addNoise(FlatBufferBuilder builder, int noiseOffset) {
        builder.addOffset(47, noiseOffset, 0);
    }

    public static void addPosture(FlatBufferBuilder builder, int postureOffset) {
        builder.addOffset(48, postureOffset, 0);
    }

    public static void addRawSkinTemperature(FlatBufferBuilder builder, int rawSkinTemperatureOffset) {
        builder.addOffset(49, rawSkinTemperatureOffset, 0);
    }

    public static void addDisplayBodyTemperature(FlatBufferBuilder builder, int displayBodyTemperatureOffset) {
        builder.addOffset(50, displayBodyTemperatureOffset, 0);
    }

    public static void addDeviceType(FlatBufferBuilder builder, int deviceTypeOffset) {
        builder.addOffset(51, deviceTypeOffset, 0);
    }

    public static void addFwError(FlatBufferBuilder builder, int fwErrorOffset) {
        // Highest slot, index 52; the 53 passed to startTable must stay one past it.
        builder.addOffset(52, fwErrorOffset, 0);
    }

    public static int createEcgArrayVector(FlatBufferBuilder builder, int[] data) {
        // Arguments are element size 4, element count and alignment 4. The builder writes from the
        // end of its buffer toward the front, so elements are added last to first to come out in
        // array order: for {7, 8, 9}, 9 goes in first and the reader sees 7 at index 0.
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        // Returns the vector's offset for addEcgArray. An empty array gives a zero-length vector,
        // which ecgArrayVector tells apart from an absent field because it returns non-null.
        return builder.endVector();
    }

    /**
     * For filling in place: after this, add numElems ints with builder.addInt from last to first,
     * then call builder.endVector() to get the offset.
     */
    public static void startEcgArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createAccArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Each entry must be an FBS_Motion table offset already built in this builder; addOffset
        // converts it to a relative offset as it is written.
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    /**
     * Afterwards, add numElems table offsets with builder.addOffset from last to first, then call
     * builder.endVector().
     */
    public static void startAccArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createAccMinorArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    /**
     * Same sequence as startAccArrayVector, but for the accMinorArray slot.
     */
    public static void startAccMinorArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createAccTimeOffsetArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Plain ints are written inline, unlike the table offsets in createAccArrayVector.
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startAccTimeOffsetArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createRriArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startRriArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createRwlArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startRwlArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static int createDenoiseEcgArrayVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startDenoiseEcgArrayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    /**
     * Closes the open table, writes its vtable or reuses an identical one already in the buffer,
     * and returns the table's offset. It must follow startFBS_SampleData with no other object
     * opened in between.
     */
    public static int endFBS_SampleData(FlatBufferBuilder builder) {
        return builder.endTable();
    }

    /**
     * Reads a vector of FBS_SampleData records in the form another table would store it: each
     * element is a 4-byte offset to a record.
     */
    public final static class Vector extends BaseVector {
        /**
         * _vector is the absolute position of the first element and _element_size the stride
         * between entries, 4 for table offsets.
         */
        public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) {
            __reset(_vector, _element_size, _bb);
            return this;
        }

        public FBS_SampleData get(int j) {
            // Allocates a new record view for each element; use the overload to reuse one.
            return get(new FBS_SampleData(), j);
        }

        public FBS_SampleData get(FBS_SampleData obj, int j) {
            // __element(j) is the start plus j × stride, and __indirect follows the offset stored
            // there: with stride 4, j = 2 reads the offset at start + 8. j is not checked against
            // length() here.
            return obj.__assign(Table.__indirect(__element(j), bb), bb);
        }
    }
}
