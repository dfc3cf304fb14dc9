/*
 * Decodes one ACC part of a split unit. The type byte passed to the constructor fixes the sample
 * frequency and the number of parts in the unit. parse then decodes the compressed motions after
 * the six-byte header and trims the last part to the remaining samples.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.ProtocolBase;

import org.apache.commons.lang3.ArrayUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccUnit implements Serializable {
    public static final String TAG = "UnitAcc";


    public Motion[] motions;

    public Map<String, Object> params = new HashMap<>();
    public transient ProtocolBase parser = new ProtocolBase();
    public int length;
    public byte type;
    public long time;
    public int seq;// 0 .. unitCount - 1
    public int unitCount;
    public int frequency;

    public AccUnit(byte type) {
        this.type = type;
        // Frequency and unit count come only from the constructor's type, because parse never
        // reads byte 0.
        this.unitCount = unitCountOf(type);
        this.frequency = frequencyOf(type);
    }

    public static int unitCountOf(byte type) {
        // Parts hold 45 samples each, rounded up: 125 gives 2 + 1 = 3 parts, 250 gives 5 + 1 = 6,
        // and the default 5 gives 1.
        return (frequencyOf(type) / 45) + (((frequencyOf(type) % 45) == 0) ? 0 : 1);
    }

    public static int frequencyOf(byte type) {
        switch (type & 0xFF) {
            case 10:
                return 10;
            case 25:
                return 25;
            case 50:
                return 50;
            case 71:
                return 250;
            case 125:
                return 125;
        }
        // Any type byte not listed falls back to 5.
        return 5;
    }

    public void parse(int length, byte[] bytes) {
        this.length = length;
        // parse time
        time = (long) parser.decodeValue(ExtraDataKey.secondsKey, ProtocolBase.appendBytes(new byte[0], bytes, 1, 4));
        // parse seq
        seq = ByteUtils.byte2UnsignedInt(ProtocolBase.appendBytes(new byte[0], bytes, 5, 1));
        int lenAcc = length - 1/*type*/ - 4/*time*/ - 1/*seq*/;
        // Payloads outside 15..270 bytes are only logged, which leaves motions null and params
        // empty.
        if (lenAcc >= 15 && lenAcc <= 270) {
            // parse ACC
            motions = SignalParser.parseMotions(ProtocolBase.appendBytes(new byte[0], bytes, 6, lenAcc));
            // at most 45 motions per unit, the last unit holds the remainder
            int maxCount = 45;
            if (seq == unitCount - 1) {
                // For frequency 125 the last part (seq 2) keeps at most 125 % 45 = 35 motions,
                // while earlier parts keep up to 45.
                maxCount = frequency % 45;
            }
            if (motions.length > maxCount) {
                motions = ArrayUtils.subarray(motions, 0, maxCount);
            }
            params.put(DataType.DataKey.accFrequency, frequency);
            params.put(DataType.DataKey.acc, motions);
        } else {
            LogUtils.d(TAG, "error acc unit typeBytesLen = " + lenAcc);
        }
    }
}
