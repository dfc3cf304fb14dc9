/*
 * Reads and writes the three-int accelerometer sample tables that FBS_SampleData's acc vectors
 * point to. createFBS_Motion builds one table in an open builder, and the nested Vector turns
 * element j of such a vector into a reader for that table.
 */
package com.brirotro.sdk.model.proto.flatbuffer;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One accelerometer sample (x, y, z) of FBS_SampleData's acc vectors, as a table (fields 0 to 2).
 */
public final class FBS_Motion extends Table {
    public FBS_Motion __assign(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
        return this;
    }

    public int x() {
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int y() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int z() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    /**
     * Must be called with no other table open; the offsets it returns are collected and passed to
     * FBS_SampleData.createAccArrayVector.
     */
    public static int createFBS_Motion(FlatBufferBuilder builder, int x, int y, int z) {
        builder.startTable(3);
        builder.addInt(2, z, 0);
        builder.addInt(1, y, 0);
        builder.addInt(0, x, 0);
        return builder.endTable();
    }

    /**
     * A vector of offsets to FBS_Motion tables.
     */
    public static final class Vector extends BaseVector {
        public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) {
            __reset(_vector, _element_size, _bb);
            return this;
        }

        public FBS_Motion get(int j) {
            // Element j is a 4-byte relative offset at the vector start plus 4 * j; __indirect
            // follows it to the table's position.
            return new FBS_Motion().__assign(__indirect(__element(j), bb), bb);
        }
    }
}
