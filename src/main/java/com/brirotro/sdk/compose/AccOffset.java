/*
 * Decodes one ACC offset entry laid out as a type byte, four time bytes decoded as seconds, one
 * unsigned sequence byte, and then one unsigned offset per remaining byte. The offsets are also
 * put in params under the accOffset key so they can be merged later.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.protocol.ProtocolBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccOffset implements Serializable {
    public int length;
    public byte type;
    public long time;
    public int seq;
    public int[] accOffset;
    public Map<String, Object> params = new HashMap<>();
    public transient ProtocolBase parser = new ProtocolBase();

    public void parse(int length, byte[] bytes) {
        this.length = length;
        // parse type
        type = bytes[0];
        // parse time
        time = (long) parser.decodeValue(ExtraDataKey.secondsKey, ProtocolBase.appendBytes(new byte[0], bytes, 1, 4));
        // parse seq
        seq = ByteUtils.byte2UnsignedInt(ProtocolBase.appendBytes(new byte[0], bytes, 5, 1));
        // parse ACC offsets
        int lenAccOffset = length - 1/*type*/ - 4/*time*/ - 1/*seq*/;
        // The offset count is the entry length minus the six header bytes, so an entry of length
        // 20 yields 14 offsets.
        accOffset = SignalParser.toUnsignedInts(ProtocolBase.appendBytes(new byte[0], bytes, 6, lenAccOffset));
        params.put(DataType.DataKey.accOffset, accOffset);
    }
}
