/*
 * Builds one composite sample from a buffer of length-prefixed entries. parse walks the entries
 * and routes each one by its type byte into ACC parts, an offset table, an ECG part or temperature
 * and step data. toMap then merges these into one parameter map. ACC parts are kept sorted by
 * sequence number so their motions join in order, and the offsets are then attached to those
 * motions one by one.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.TemperatureStepData;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.ProtocolBase;
import com.brirotro.sdk.utils.LogCommon;

import org.apache.commons.lang3.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ComposeUnit implements Serializable {

    public TemperatureStepData extraData;
    public static final String TAG = "UnitCompose";
    public EcgUnit ecg;
    public ArrayList<AccUnit> accUnits = new ArrayList<>();
    public AccOffset offset;
    public transient AbsProtocol protocol;

    public ComposeUnit(AbsProtocol protocol) {
        this.protocol = protocol;
    }

    public AccUnit newAccUnit(byte type, int length, byte[] bytes) {
        AccUnit unit = new AccUnit(type);
        unit.parse(length, bytes);
        return unit;
    }

    public AccOffset newOffset(int length, byte[] bytes) {
        AccOffset offset = new AccOffset();
        offset.parse(length, bytes);
        return offset;
    }

    public EcgUnit newEcgUnit(int length, byte[] bytes) {
        EcgUnit unit = new EcgUnit(protocol);
        unit.parse(length, bytes);
        return unit;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> _map = new HashMap<>();
        if (ecg != null && ecg.params != null) {
            _map.putAll(ecg.params);
        }
        if (!ListUtils.isEmpty(accUnits)) {
            // The frequency is taken from the first part after sorting.
            int accFrequency = accUnits.get(0).frequency;
            Motion[] accS = new Motion[0];
            for (int i = 0; i < accUnits.size(); i++) {
                // Parts are joined in seq order because addAcc sorts on every insert.
                accS = ArrayUtils.addAll(accS, accUnits.get(i).motions);
            }
            if (offset != null && offset.accOffset != null) {
                if (accS.length != offset.length) {
                    LogUtils.w("length not match, time = " + _map.get(DataType.DataKey.time)
                            + ", accOffset.length = " + offset.length + ", acc.length = " + accS.length);
                }
                int[] offsets = offset.accOffset;
                // Offsets are applied pairwise up to the shorter array, so 250 motions with 240
                // offsets leave the last 10 motions without an offset.
                int count = Math.min(accS.length, offsets.length);
                for (int i = 0; i < count; i++) {
                    if (accS[i] != null) {
                        accS[i].setOffset(offsets[i]);
                    }
                }

                // The whole AccOffset object is stored, not just its int array.
                _map.put(DataType.DataKey.accOffset, offset);

            }

            // These puts replace any acc motions and accFrequency copied from the ECG params
            // above.
            _map.put(DataType.DataKey.acc, accS);
            _map.put(DataType.DataKey.accFrequency, accFrequency);
        }
        if (extraData != null) {
            // Temperature and step values go in last and overwrite any equal keys.
            _map.putAll(extraData.toMap());
        }
        return _map;
    }

    public void addAcc(AccUnit accUnit) {
        accUnits.add(accUnit);
        Collections.sort(accUnits, new Comparator<AccUnit>() {
            @Override
            public int compare(AccUnit accUnit, AccUnit t1) {
                // Sorts ascending by seq; seq comes from an unsigned byte, so the subtraction
                // cannot overflow.
                return accUnit.seq - t1.seq;
            }
        });
    }

    public void setOffset2(AccOffset accOffset) {
        this.offset = accOffset;
    }

    public void setEcg(EcgUnit ecgUnit) {
        ecg = ecgUnit;
    }

    public void parse(byte[] bytes) {
        if (bytes.length < 3) {
            throw new RuntimeException("too short lenTypeBytes, length = " + bytes.length);
        }

        int begin = 0;
        // parse type len
        int lenType = ByteUtils.byte2UnsignedInt(bytes[begin++], bytes[begin++]);
        while (lenType > 0) {
            // parse data bytes
            int endIndex = begin + lenType;
            // An entry that runs past the buffer ends parsing and keeps whatever was decoded so
            // far.
            if (endIndex > bytes.length) {
                break;
            }
            // get type
            byte type = bytes[begin];
            // get data, starting with the type byte
            byte[] lenTypeBytes = Arrays.copyOfRange(bytes, begin, endIndex);
            // switch
            switch (type & 0xFF) {
                case 71: {
                    // seq 6 carries the acc offsets
                    if ((lenTypeBytes[5] & 0xFF) == 6) {
                        setOffset2(newOffset(lenType, lenTypeBytes));
                    } else {
                        addAcc(newAccUnit(type, lenType, lenTypeBytes));
                    }
                    break;
                }
                case 73: {
                    setOffset2(newOffset(lenType, lenTypeBytes));
                    break;
                }
                case 125:
                case 50:
                case 25:
                case 10: {
                    addAcc(newAccUnit(type, lenType, lenTypeBytes));
                    break;
                }
                case 107:
                case 108: {
                    setEcg(newEcgUnit(lenType, lenTypeBytes));
                    break;
                }
                case 112: {
                    // Only an entry of one type byte plus nine data bytes is decoded; other
                    // lengths are logged and skipped.
                    if (lenType == 10) {
                        byte[] _bytes = new byte[0];
                        _bytes = ProtocolBase.appendBytes(_bytes, lenTypeBytes, 1, 9);
                        extraData = (TemperatureStepData) protocol.decodeValue(ExtraDataKey.temperatureAndStepsKey, _bytes);
                    } else {
                        LogUtils.d(TAG, LogCommon.getPrefix(protocol.getDevice()) + ", error 0x70 len = " + lenType);
                    }
                    break;
                }
            }
            begin += lenType;
            // Stop when fewer than two bytes remain for another length.
            if (begin + 1 >= bytes.length) {
                break;
            }

            // A zero length also ends the loop through the while condition.
            lenType = ByteUtils.byte2UnsignedInt(bytes[begin++], bytes[begin++]);
        }
    }
}
