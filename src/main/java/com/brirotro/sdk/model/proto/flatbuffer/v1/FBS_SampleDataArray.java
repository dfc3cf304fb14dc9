/*
 * Packs many v1 sample records into one buffer under a root table with a single vector slot. To
 * write, build each sample, collect their offsets, call createDatasVector, then
 * startFBS_SampleDataArray, addDatas and endFBS_SampleDataArray. To read, use
 * getRootAsFBS_SampleDataArray, datasLength and datas(j).
 */
package com.brirotro.sdk.model.proto.flatbuffer.v1;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of a buffer holding several v1 samples: field 0, datas, a vector of FBS_SampleData.
 */
public final class FBS_SampleDataArray extends Table {
    public static FBS_SampleDataArray getRootAsFBS_SampleDataArray(ByteBuffer _bb) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        FBS_SampleDataArray obj = new FBS_SampleDataArray();
        obj.__reset(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        return obj;
    }

    public FBS_SampleData datas(int j) {
        int o = __offset(4);
        // j must lie between 0 and datasLength() - 1, since no bounds check is made; each entry is
        // a 4-byte offset to a sample table.
        return o != 0 ? new FBS_SampleData().__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int datasLength() {
        int o = __offset(4);
        // A missing vector counts as 0 samples.
        return o != 0 ? __vector_len(o) : 0;
    }

    public static int createDatasVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static void startFBS_SampleDataArray(FlatBufferBuilder builder) {
        builder.startTable(1);
    }

    public static void addDatas(FlatBufferBuilder builder, int datasOffset) {
        builder.addOffset(0, datasOffset, 0);
    }

    public static int endFBS_SampleDataArray(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
