/*
 * Decodes a reassembled payload that holds one record: a two-byte length followed by that many
 * record bytes, parsed into one ComposeUnit. body is set only by parse, so parse must run before
 * toMap. toMap ignores needCrc. The item-reading helpers build AccUnit, EcgUnit and AccOffset
 * objects the same way CompositeFrame does.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.protocol.AbsProtocol;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ResultFrame extends BaseFrame implements Serializable {

    public ComposeUnit body;

    public ResultFrame(Device mDevice, AbsProtocol protocol) {
        super(mDevice, protocol);
    }

    /**
     * Copies the record's entries into a new HashMap.
     */
    @Override
    public Map<String, Object> toMap(boolean needCrc) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(body.toMap());
        return params;
    }

    /**
     * The body runs from index 2 to dataLen + 2; for example, a length of 30 takes indices 2..31.
     */
    @Override
    public void parse(AbsProtocol protocol) {
        if (dataBytes.length < 4) {
            throw new RuntimeException("too short bytes, length = " + dataBytes.length);
        }
        int parsePosition = 0;

        int dataLen = ByteUtils.byte2UnsignedInt(dataBytes[parsePosition], dataBytes[parsePosition + 1]);

        // 直接读取body
        parsePosition += 1;
        body = new ComposeUnit(protocol);
        byte[] recordBytes = Arrays.copyOfRange(dataBytes, parsePosition + 1, dataLen + parsePosition + 1);
        body.parse(recordBytes);
    }

    public AccUnit readTypedItem(byte frameType, int dataLen, byte[] realBytes) {
        AccUnit acc = new AccUnit(frameType);
        acc.parse(dataLen, realBytes);
        return acc;
    }

    public EcgUnit readItem(int dataLen, byte[] realBytes) {
        EcgUnit item = new EcgUnit(protocol);
        item.parse(dataLen, realBytes);
        return item;
    }

    public static final String LOG_TAG = "Data_0x48";

    public AccOffset readRecord(int dataLen, byte[] realBytes) {
        AccOffset acc = new AccOffset();
        acc.parse(dataLen, realBytes);
        return acc;
    }
}
