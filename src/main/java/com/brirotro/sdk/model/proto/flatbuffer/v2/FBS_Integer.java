package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One optional int of FBS_SampleData, written as a table of its own (field 0, value) so that a
 * missing value reads back as null and not as 0.
 */
public final class FBS_Integer extends Table {
    public FBS_Integer __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public int value() {
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public static int createFBS_Integer(FlatBufferBuilder builder, int value) {
        builder.startTable(1);
        // With default 0, a zero value is not written at all, and value() then returns 0 through
        // its absent-field branch.
        builder.addInt(0, value, 0);
        return builder.endTable();
    }
}
