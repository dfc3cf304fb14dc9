package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One optional long of FBS_SampleData, written as a table of its own (field 0, value) so that a
 * missing value reads back as null and not as 0L.
 */
public final class FBS_Long extends Table {
    public FBS_Long __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public long value() {
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public static int createFBS_Long(FlatBufferBuilder builder, long value) {
        builder.startTable(1);
        // With default 0L, a zero value is not written at all, and value() then returns 0L through
        // its absent-field branch.
        builder.addLong(0, value, 0L);
        return builder.endTable();
    }
}
