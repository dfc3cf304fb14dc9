package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One optional double of FBS_SampleData, written as a table of its own (field 0, value) so that a
 * missing value reads back as null and not as 0.0.
 */
public final class FBS_Double extends Table {
    public FBS_Double __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public double value() {
        int o = __offset(4);
        // An absent field reads 0.0. Whether the value is null depends only on the wrapper table's
        // offset.
        return o != 0 ? bb.getDouble(o + bb_pos) : 0.0;
    }

    public static int createFBS_Double(FlatBufferBuilder builder, double value) {
        builder.startTable(1);
        // A 0.0 value equals the default and is not stored, yet it reads back as 0.0 from a
        // present wrapper.
        builder.addDouble(0, value, 0.0);
        return builder.endTable();
    }
}
