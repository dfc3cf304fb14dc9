/*
 * Reads and writes the ETE result table that is nested inside a sample record. Each accessor looks
 * up its slot through the table's vtable and returns the stored value, or zero when the slot is
 * missing. createFBS_ETEResult writes all 24 slots in one call into an open builder. The builder
 * must have no other table open at that moment, so the result is built before the enclosing sample
 * table starts, and its offset is then given to that table's addEteResult.
 */
package com.brirotro.sdk.model.proto.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The ETE analysis result of a sample (ETEResult) as a table: one field per ETEResult field, in
 * the order of createFBS_ETEResult's parameters (field 0 is dataTimeStamp).
 */
public final class FBS_ETEResult extends Table {
    /**
     * Points this reader at the table that starts at absolute position _i in _bb; the same object
     * can be pointed at another table by calling it again.
     */
    public FBS_ETEResult __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public long dataTimeStamp() {
        // Vtable offset 4 is slot 0; __offset gives 0 when the slot is absent, and then the schema
        // default 0 is returned instead of reading the buffer.
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public int etecorrectedHr() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int eteartifactPercent() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int eteminimalHr() {
        int o = __offset(10);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etemaximalHr() {
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * A float reads as 0.0f when its slot is absent, which cannot be told apart from a stored
     * 0.0f.
     */
    public float eteepoc() {
        int o = __offset(14);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public float etetrainingLoadPeak() {
        int o = __offset(16);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public float etetrainingEffect() {
        int o = __offset(18);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public float eteenergyExpenditure() {
        int o = __offset(20);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public int eteenergyExpenditureCumulative() {
        int o = __offset(22);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public float etemaximalMet() {
        int o = __offset(24);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public int etemaximalMetminutes() {
        int o = __offset(26);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int eterelaxStressIntensity() {
        int o = __offset(28);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etecurrentState() {
        int o = __offset(30);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etestressBalance() {
        int o = __offset(32);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int eterespirationRate() {
        int o = __offset(34);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int eteactivityScore() {
        int o = __offset(36);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etesleepQualityIndex() {
        int o = __offset(38);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etemaxSleepQualityIndex() {
        int o = __offset(40);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etesleepStart() {
        int o = __offset(42);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etesleepEnd() {
        int o = __offset(44);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etemaximalMetpercentage() {
        int o = __offset(46);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int etemeanMad() {
        int o = __offset(48);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * Slot 23, at 4 + 2 * 23 = 50, is the last slot, matching the 24 slots opened in
     * createFBS_ETEResult.
     */
    public int etesleepEndCandidate() {
        int o = __offset(50);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * Parameters map to slot ids in declaration order: dataTimeStamp is slot 0 and
     * eTEsleepEndCandidate is slot 23, matching the accessor offsets 4 to 50.
     */
    public static int createFBS_ETEResult(FlatBufferBuilder builder,
            long dataTimeStamp,
            int eTEcorrectedHr,
            int eTEartifactPercent,
            int eTEminimalHr,
            int eTEmaximalHr,
            float eTEepoc,
            float eTEtrainingLoadPeak,
            float eTEtrainingEffect,
            float eTEenergyExpenditure,
            int eTEenergyExpenditureCumulative,
            float eTEmaximalMET,
            int eTEmaximalMETminutes,
            int eTErelaxStressIntensity,
            int eTEcurrentState,
            int eTEstressBalance,
            int eTErespirationRate,
            int eTEactivityScore,
            int eTEsleepQualityIndex,
            int eTEmaxSleepQualityIndex,
            int eTEsleepStart,
            int eTEsleepEnd,
            int eTEmaximalMETpercentage,
            int eTEmeanMAD,
            int eTEsleepEndCandidate) {
        // startTable(24) reserves the 24 slot ids, 0 to 23, that the add calls below use.
        builder.startTable(24);
        // Each add skips a value equal to its default, so a zero field takes no space and reads
        // back through the accessor's default branch; for example, an eTEcorrectedHr of 0 leaves
        // slot 1 absent, and etecorrectedHr() returns 0.
        builder.addLong(0, dataTimeStamp, 0L);
        builder.addInt(1, eTEcorrectedHr, 0);
        builder.addInt(2, eTEartifactPercent, 0);
        builder.addInt(3, eTEminimalHr, 0);
        builder.addInt(4, eTEmaximalHr, 0);
        builder.addFloat(5, eTEepoc, 0.0f);
        builder.addFloat(6, eTEtrainingLoadPeak, 0.0f);
        builder.addFloat(7, eTEtrainingEffect, 0.0f);
        builder.addFloat(8, eTEenergyExpenditure, 0.0f);
        builder.addInt(9, eTEenergyExpenditureCumulative, 0);
        builder.addFloat(10, eTEmaximalMET, 0.0f);
        builder.addInt(11, eTEmaximalMETminutes, 0);
        builder.addInt(12, eTErelaxStressIntensity, 0);
        builder.addInt(13, eTEcurrentState, 0);
        builder.addInt(14, eTEstressBalance, 0);
        builder.addInt(15, eTErespirationRate, 0);
        builder.addInt(16, eTEactivityScore, 0);
        builder.addInt(17, eTEsleepQualityIndex, 0);
        builder.addInt(18, eTEmaxSleepQualityIndex, 0);
        builder.addInt(19, eTEsleepStart, 0);
        builder.addInt(20, eTEsleepEnd, 0);
        builder.addInt(21, eTEmaximalMETpercentage, 0);
        builder.addInt(22, eTEmeanMAD, 0);
        builder.addInt(23, eTEsleepEndCandidate, 0);
        // endTable writes the vtable and returns the table's offset within this builder, which
        // only this same builder can use, for example in FBS_SampleData.addEteResult.
        return builder.endTable();
    }
}
