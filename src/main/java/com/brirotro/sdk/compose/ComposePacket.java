/*
 * Splits a frame into length-prefixed entries and reassembles composite units, some of which
 * arrive across several frames. The bytes of a split unit are stored per device in a key-value
 * store together with the header's time, so they persist between parse calls. A part whose time
 * differs from the stored time discards everything collected so far. Completed units go into
 * units, and toMap turns each one into SampleData through the protocol.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.TemperatureStepData;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.ProtocolBase;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposePacket extends BaseFrame implements Serializable {

    public static final String TAG = "Data_0x50";

    public byte type;
    public ArrayList<ComposeUnit> units;

    public ComposePacket(Device device, AbsProtocol protocol) {
        super(device, protocol);
    }

    @Override
    public int computeTotalLength(int data_len, int data_count, int crc_len) {
        // The data count is ignored, so the total is the data length plus the CRC length.
        return data_len + crc_len;
    }


    @Override
    public void init(int totalLen, int frameCount, int crcStartIndex) {
        super.init(totalLen, frameCount, crcStartIndex);
        // parse adds to this list, so init has to run before parse.
        units = new ArrayList<>();
    }

    @Override
    public Map<String, Object> toMap(boolean isCRC) {
        Map<String, Object> _map = new HashMap<>();
        List<SampleData> _list = new ArrayList<>();
        for (int i = 0; i < units.size(); i++) {
            ComposeUnit unit = units.get(i);
            Map<String, Object> map = unit.toMap();
            map.put(DataType.DataKey.crc, isCRC);
            SampleData sampleData = protocol.buildSampleData(device, map);
            _list.add(sampleData);
        }
        _map.put("data", _list);
        return _map;
    }

    public final String timeKey(Device device) {
        // Keys are scoped by device id, so units split across frames are reassembled separately
        // for each device.
        return device.getId() + "_compose_time";
    }

    public final String bytesKey(Device device) {
        return device.getId() + "_compose_bytes";
    }

    public final void saveComposeBytes(Device device, byte[] bytes) {
        byte[] composeBytes = loadComposeBytes(device);
        // When nothing is stored yet, loadComposeBytes returns null and addAll treats it as empty,
        // so the first save stores only the new bytes.
        byte[] newBytes = ArrayUtils.addAll(composeBytes, bytes);
        VivaLINKMMKV.defaultMMKV().encode(bytesKey(device), newBytes);
    }

    public final byte[] loadComposeBytes(Device device) {
        return VivaLINKMMKV.defaultMMKV().decodeBytes(bytesKey(device), null);
    }

    public final void clearComposeBytes(Device device) {
        VivaLINKMMKV.defaultMMKV().remove(bytesKey(device));
    }

    public final long parseTime(byte[] bytes) {
        // Reads the four time bytes that follow the type byte at index 0.
        long time = TimeUtils.bytes2Time(bytes[1], bytes[2], bytes[3], bytes[4]);
        return time;
    }

    public final int frequencyOf(byte type) {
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
        return 5;

    }

    public AccUnit newAccUnit(byte type, int length, byte[] bytes) {
        AccUnit unit = new AccUnit(type);
        unit.parse(length, bytes);
        return unit;
    }

    public AccOffset newAccOffset(int length, byte[] bytes) {
        AccOffset unit = new AccOffset();
        unit.parse(length, bytes);
        return unit;
    }

    public EcgUnit newEcgUnit(int length, byte[] bytes) {
        EcgUnit unit = new EcgUnit(protocol);
        unit.parse(length, bytes);
        return unit;
    }

    @Override
    public void parse(AbsProtocol protocol) {
        if (dataBytes.length < 4) {
            throw new RuntimeException("too short bytes, length = " + dataBytes.length);
        }

        int begin = 1;

        type = dataBytes[0];

        // Entries start at index 1, after the frame type byte. Each has a two-byte length that
        // counts its type byte and data but not the length bytes themselves.
        int typeBytesCount = ByteUtils.byte2UnsignedInt(this.dataBytes[begin], this.dataBytes[begin + 1]);
        // The last two bytes of the total length are never scanned as entries.
        int frameLen = totalLength - 2;

        ComposeUnit lastOffsetComposeUnit = null;

        while (begin + 1 + typeBytesCount < frameLen && typeBytesCount > 0) {

            // Reads the same length again, and the post-increments move begin past both length
            // bytes onto the type byte.
            int typeNum = ByteUtils.byte2UnsignedInt(this.dataBytes[begin++], this.dataBytes[begin++]);
            byte typeByte = this.dataBytes[begin];
            // data of this type, starting with the type byte
            byte[] typeByteBytes = Arrays.copyOfRange(this.dataBytes, begin, begin + typeNum);
            // same data including the two length bytes
            byte[] typeBytes = Arrays.copyOfRange(this.dataBytes, begin - 2, begin + typeNum);
            switch (typeByte & 0xFF) {

                case 108:
                    // header of a split unit: remember its time and start collecting its bytes
                    clearComposeBytes(device);
                    // The header's seconds become the reference that every later part must match.
                    VivaLINKMMKV.defaultMMKV().putLong(timeKey(device), parseTime(typeByteBytes));
                    saveComposeBytes(device, typeBytes);
                    lastOffsetComposeUnit = null;
                    break;
                case 107:
                    lastOffsetComposeUnit = new ComposeUnit(protocol);
                    // This entry is parsed at once as a unit on its own and held until the next
                    // 112 entry completes it.
                    lastOffsetComposeUnit.parse(typeBytes);
                    break;
                case 112:
                    if (lastOffsetComposeUnit == null) {
                        // With no pending unit, the 112 entry belongs to the split unit being
                        // collected.
                        saveComposeBytes(device, typeBytes);
                    } else {
                        byte[] bytes = new byte[0];
                        // The nine bytes after the type byte hold the temperature and step data.
                        bytes = ProtocolBase.appendBytes(bytes, typeByteBytes, 1, 9);
                        lastOffsetComposeUnit.extraData = (TemperatureStepData) protocol
                                .decodeValue(ExtraDataKey.temperatureAndStepsKey, bytes);
                        units.add(lastOffsetComposeUnit);
                        lastOffsetComposeUnit = null;
                    }
                    break;
                case 125:
                case 10:
                case 25:
                case 50:
                case 71: {
                    // check the time against the stored header, then save the bytes
                    long preSeconds = VivaLINKMMKV.defaultMMKV().getLong(timeKey(device), -1);
                    int seq = typeByteBytes[5] & 0xFF;
                    long accSeconds = parseTime(typeByteBytes);

                    byte[] composeBytes = loadComposeBytes(device);

                    // Parts that arrive before any header, or after a mismatch has cleared the
                    // store, are ignored.
                    if (composeBytes != null && preSeconds != -1) {
                        if (accSeconds == preSeconds) {
                            saveComposeBytes(device, typeBytes);
                            int totalAccPacket = (frequencyOf(typeByte) / 45) + (((frequencyOf(typeByte) % 45) == 0) ? 0 : 1);
                            if ((typeByte & 0xFF) == 71) {
                                // For type 71 the formula gives 6, but seven parts are expected,
                                // so seq 6 is the last one; ComposeUnit reads that part as the
                                // offsets.
                                totalAccPacket = 7;
                            }

                            if (seq == totalAccPacket - 1) {// last acc part received, parse the whole unit
                                ComposeUnit u = new ComposeUnit(protocol);
                                // All stored entries, header included, are parsed together, and
                                // then the store is cleared for the next unit.
                                u.parse(loadComposeBytes(device));
                                clearComposeBytes(device);
                                units.add(u);
                            }
                        } else {
                            LogUtils.w(TAG, String
                                    .format("type: %s, acc seconds %s not match pre header seconds %s", typeByte, accSeconds, preSeconds));
                            // A time mismatch drops both the reference time and the collected
                            // bytes, which discards the partial unit.
                            VivaLINKMMKV.defaultMMKV().remove(timeKey(device));
                            clearComposeBytes(device);
                        }

                    }
                }
                break;
            }

            begin += typeNum;
            // Stop when fewer than two bytes remain for the next length prefix.
            if (begin + 1 >= frameLen) {
                break;
            }
            typeBytesCount = ByteUtils.byte2UnsignedInt(
                    new byte[]{this.dataBytes[begin], this.dataBytes[begin + 1]});
        }
    }
}
