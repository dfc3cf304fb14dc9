package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One optional float of FBS_SampleData, written as a table of its own (field 0, value) so that a
 * missing value reads back as null and not as 0.0f.
 */
public final class FBS_Float extends Table {
    public FBS_Float __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public float value() {
        int o = __offset(4);
        return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f;
    }

    public static int createFBS_Float(FlatBufferBuilder builder, float value) {
        builder.startTable(1);
        // With default 0.0f, a zero value is not written at all, and value() then returns 0.0f
        // through its absent-field branch.
        builder.addFloat(0, value, 0.0f);
        return builder.endTable();
    }
}
