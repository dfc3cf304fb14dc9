/*
 * Decodes one ECG entry into params. The entry has a fixed header with time, status, RRI, battery,
 * heart rate and RWL values, followed by a block of compressed motion bytes and then compressed
 * ECG samples. The protocol decodes each header field from its byte slice. Entries whose length
 * falls outside 169..312 leave params empty.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.ProtocolBase;
import com.brirotro.sdk.utils.LogCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EcgUnit implements Serializable {
    public static final String TAG = "UnitEcg";
    public transient AbsProtocol protocol;
    public EcgUnit(AbsProtocol protocol) {
        this.protocol = protocol;
    }

    public Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }

    public int length;
    public byte type;
    public int headerSize;
    public long seconds;
    public long timeMs;

    public void parse(int length, byte[] bytes) {
        if (length < 169 || length > 312) {
            LogUtils.d(TAG, LogCommon.getPrefix(protocol.getDevice()) + ", error ecg unit typeBytesLen = " + length);
            // When the length is rejected, all fields keep their defaults and params stays empty.
            return;
        }

        this.length = length;

        this.type = bytes[0];
        this.headerSize = 5;
        this.seconds = (long) protocol.decodeValue(ExtraDataKey.secondsKey, ProtocolBase.appendBytes(new byte[0], bytes, 1, 4));
        int millis = (int) protocol.decodeValue(ExtraDataKey.millisKey, ProtocolBase.appendBytes(new byte[0], bytes, 5, 2));
        // For example, 100 seconds and 250 millis give a timeMs of 100250.
        this.timeMs = this.seconds * 1000 + millis;

        boolean leadOn = (boolean) protocol.decodeValue(DataType.DataKey.leadOn, ProtocolBase.appendBytes(new byte[0], bytes, 7, 1));
        // The protocol decodes both flags from the same status byte at index 7.
        boolean activity = (boolean) protocol.decodeValue(DataType.DataKey.activity, ProtocolBase.appendBytes(new byte[0], bytes, 7, 1));
        int[] rri = (int[]) protocol.decodeValue(DataType.DataKey.rri, ProtocolBase.appendBytes(new byte[0], bytes, 8, 10));
        int battery = (int) protocol.decodeValue(DataType.DataKey.battery, ProtocolBase.appendBytes(new byte[0], bytes, 9, 2));
        int hr = (int) protocol.decodeValue(DataType.DataKey.hr, ProtocolBase.appendBytes(new byte[0], bytes, 18, 2));
        int[] rwl = (int[]) protocol.decodeValue(DataType.DataKey.rwl, ProtocolBase.appendBytes(new byte[0], bytes, 20, 5));

        // Byte 25 gives the size of the motion block, which starts at index 26.
        int offset = ByteUtils.byte2UnsignedInt(bytes[25]);
        Motion[] motions = SignalParser.parseMotions(ProtocolBase.appendBytes(new byte[0], bytes, 26, offset));
        // ECG bytes fill the rest of the entry: length 200 with a 30-byte motion block gives 200 -
        // 26 - 30 = 144 ECG bytes, starting at index 56.
        int[] ecgs = SignalParser.parseEcgInts(ProtocolBase.appendBytes(new byte[0], bytes, 26 + offset, length - 1 - 24 - 1 - offset));

        params.put(DataType.DataKey.time, this.timeMs);
        params.put(DataType.DataKey.leadOn, leadOn);
        params.put(DataType.DataKey.activity, activity);
        params.put(DataType.DataKey.rri, rri);
        params.put(DataType.DataKey.hr, hr);
        params.put(DataType.DataKey.rwl, rwl);
        params.put(DataType.DataKey.acc, motions);
        params.put(DataType.DataKey.ecg, ecgs);
        params.put(DataType.DataKey.battery, battery);
        if ("0x51".equals(protocol.getProtocolName())
                || "0x52".equals(protocol.getProtocolName())
                || "0x53".equals(protocol.getProtocolName())) {
            // Only for these protocol names, byte 8 equal to 1 sets the firmware error flag.
            boolean fwErr = (0xFF & ((int) bytes[8])) == 0x1;
            params.put(ExtraDataKey.fwErrorKey, fwErr);
        }
        params.put(DataType.DataKey.accFrequency, headerSize);
    }
}
