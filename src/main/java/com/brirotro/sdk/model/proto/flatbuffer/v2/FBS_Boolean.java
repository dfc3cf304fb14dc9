package com.brirotro.sdk.model.proto.flatbuffer.v2;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One optional boolean of FBS_SampleData, written as a table of its own (field 0, value) so that a
 * missing value reads back as null and not as false.
 */
public final class FBS_Boolean extends Table {
    public FBS_Boolean __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public boolean value() {
        int o = __offset(4);
        // An absent field inside the table reads false. Null versus present is decided by whether
        // the wrapper table's own offset is set.
        return o != 0 ? 0 != bb.get(o + bb_pos) : false;
    }

    public static int createFBS_Boolean(FlatBufferBuilder builder, boolean value) {
        builder.startTable(1);
        // A false value is not stored because it equals the default, but it still reads back as
        // false from a present wrapper.
        builder.addBoolean(0, value, false);
        return builder.endTable();
    }
}
