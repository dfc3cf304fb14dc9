/*
 * Decodes a reassembled payload made of length-prefixed items, turning ECG items into EcgUnit
 * entries and stitching multi-piece header and acceleration items into ComposeUnit records. The
 * pieces of one record can arrive in separate messages. The partial record and its header time are
 * therefore kept in the default key-value store, under keys built from the device id, and they
 * persist between parse calls and across instances. A 0x6c header starts a record, and pieces of
 * type 0x47 or the rate types append to it while their time matches. The piece carrying the
 * closing index parses the buffer into a record. toMap then converts both lists into SampleData
 * through the protocol.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.protocol.AbsProtocol;

import com.brirotro.sdk.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeFrame extends BaseFrame implements Serializable {
    /**
     * First payload byte, set by parse.
     */
    public byte frameType;
    public ArrayList<EcgUnit> dataItems;
    public ArrayList<ComposeUnit> recordItems;
    /**
     * Fixed reference to the device passed to the constructor; it is used for the store keys and
     * when building sample data.
     */
    public final Device device2;

    public CompositeFrame(Device device, AbsProtocol protocol) {
        super(device, protocol);
        device2 = device;
    }

    /**
     * Each ECG unit's own params map has the crc flag written into it before conversion. ECG
     * entries come before records in the list, and the result holds only the key "data". init must
     * have run so that both lists exist.
     */
    @Override
    public Map<String, Object> toMap(boolean crcEnable) {
        Map<String, Object> sampleList = new HashMap<>();
        List<SampleData> dataList = new ArrayList<>();

        // data
        for (int i = 0; i < dataItems.size(); i++) {
            EcgUnit data = dataItems.get(i);
            data.getParams().put(DataType.DataKey.crc, crcEnable);
            SampleData dataMap = protocol.buildSampleData(device2, data.getParams());
            dataList.add(dataMap);
        }

        // record
        for (int i = 0; i < recordItems.size(); i++) {
            ComposeUnit recordItem = recordItems.get(i);
            Map<String, Object> recordMap = recordItem.toMap();
            recordMap.put(DataType.DataKey.crc, crcEnable);
            SampleData dataMap = protocol.buildSampleData(device2, recordMap);
            dataList.add(dataMap);
        }

        sampleList.put("data", dataList);


        return sampleList;
    }

    public static final String LOG_TAG = "Data_0x48";

    /**
     * Payload layout is one type byte followed by items, each made of a two-byte length and a body
     * of that many bytes whose first byte is the item type. end excludes the last two bytes of
     * totalLength, which write reports as check bytes. Example: a length of 10 read at position 1
     * puts the body at 3..12, and the next length is read at 13.
     */
    @Override
    public void parse(AbsProtocol protocol) {
        // Fewer than four bytes cannot hold the type byte, a length and any body.
        if (dataBytes.length < 4) {
            throw new RuntimeException("too short bytes, length = " + dataBytes.length);
        }
        int parsePosition = 0;
        frameType = dataBytes[parsePosition];
        parsePosition += 1;


        int dataLen = ByteUtils.byte2UnsignedInt(dataBytes[parsePosition], dataBytes[parsePosition + 1]);


        int end = totalLength - 2;
        while (true) {
            // Parsing stops when the body would reach end. A zero length also stops it, so the
            // loop never re-reads the same position.
            if ((parsePosition + 1 + dataLen >= end) || dataLen <= 0) {
                break;
            }
            byte type = dataBytes[parsePosition + 2];
            // parsePosition = 数据长度起始位，需要跳过这两位
            byte[] realBytes = Arrays.copyOfRange(dataBytes, parsePosition + 2, parsePosition + 2 + dataLen);
            byte[] typeBytes = Arrays.copyOfRange(dataBytes, parsePosition, parsePosition + 2 + dataLen);

            // Item types not listed here are skipped with no effect.
            switch (type & 0xff) {
                case 0x6b:
                    EcgUnit data = new EcgUnit(protocol);
                    data.parse(dataLen, realBytes);
                    dataItems.add(data);
                    break;
                // A header starts a new record: any earlier partial buffer for this device is
                // dropped, and the header's seconds become the time that later pieces must match.
                case 0x6c:
                    clearComposeBytes(device2);
                    EcgUnit header = readItem(dataLen, realBytes);
                    VivaLINKMMKV.defaultMMKV().putLong(
                            getComposeTimeKey(device2), header.seconds//以秒为单位
                    );
                    saveComposeBytes(device2, typeBytes);
                    break;
                // Without a stored header time and a stored buffer the piece is ignored. Byte 5 of
                // the body is the piece index: index 6 is read as an AccOffset, and any other
                // index as an AccUnit.
                case 0x47:
                    long preHeaderSeconds = VivaLINKMMKV.defaultMMKV().getLong(
                            getComposeTimeKey(device2),//以秒为单位
                            -1
                    );

                    boolean shouldPack = preHeaderSeconds != -1;
                    if (shouldPack) {
                        if (loadComposeBytes(device2) == null) {
                            break;
                        }

                        if ((realBytes[5] & 0xff) == 6) {
                            AccOffset offset = readRecord(dataLen, realBytes);
                            long thisSectionSeconds = offset.time;
                            if (thisSectionSeconds == preHeaderSeconds) {
                                saveComposeBytes(device2, typeBytes);
                            } else {
                                // For 0x47 a time mismatch is only logged; the stored time and
                                // buffer stay in place.
                                LogUtils.w(LOG_TAG, String.format("type: 0x47, accOffset seconds %s not match pre header seconds %s", thisSectionSeconds, preHeaderSeconds));
                            }
                        } else {
                            AccUnit acc = readTypedItem(type, dataLen, realBytes);
                            long thisSectionSeconds = acc.time;
                            if (thisSectionSeconds == preHeaderSeconds) {
                                saveComposeBytes(device2, typeBytes);
                            } else {
                                LogUtils.w(LOG_TAG, String.format("type: 0x47, acc seconds %s not match pre header seconds %s", thisSectionSeconds, preHeaderSeconds));
                            }
                        }

                        // Index 6 closes a 0x47 record. The buffer is parsed and cleared even when
                        // this piece's time did not match, but the header time stays stored.
                        if (shouldPack) {
                            if ((realBytes[5] & 0xff) == 6) {
                                ComposeUnit record = new ComposeUnit(protocol);
                                record.parse(loadComposeBytes(device2));
                                clearComposeBytes(device2);
                                recordItems.add(record);
                            }
                        }


                    }
                    break;
                // Rate-typed pieces follow the same rule, except that a time mismatch drops both
                // the stored time and the buffer. Later pieces are then ignored until a new header
                // arrives.
                case 0x0a:
                case 0x19:
                case 0x32:
                case 0x7d:
                    preHeaderSeconds = VivaLINKMMKV.defaultMMKV().getLong(
                            getComposeTimeKey(device2),//以秒为单位
                            -1
                    );
                    shouldPack = preHeaderSeconds != -1;
                    if (shouldPack) {
                        if (loadComposeBytes(device2) == null) {
                            break;
                        }

                        AccUnit acc = readTypedItem(type, dataLen, realBytes);
                        long thisSectionSeconds = acc.time;
                        if (thisSectionSeconds == preHeaderSeconds) {
                            saveComposeBytes(device2, typeBytes);
                        } else {
                            LogUtils.w(LOG_TAG, String.format("type: %s, acc seconds %s not match pre header seconds %s", type, thisSectionSeconds, preHeaderSeconds));
                            shouldPack = false;

                            VivaLINKMMKV.defaultMMKV().remove(getComposeTimeKey(device2));
                            clearComposeBytes(device2);
                        }

                        if (shouldPack) {
                            int accFrameIndex = (realBytes[5] & 0xff);
                            // Each piece holds up to 45 samples, so the last index is the expected
                            // count divided by 45, rounded up, minus one. For example, 0x7d
                            // expects 125, giving 3 pieces and a last index of 2, while 0x0a
                            // expects 10, so its first piece completes the record.
                            int accLastIndex = getExpectedCount(type) / 45 + (getExpectedCount(type) % 45 == 0 ? 0 : 1) - 1;
                            if (accFrameIndex == accLastIndex) {
                                ComposeUnit record = new ComposeUnit(protocol);
                                record.parse(loadComposeBytes(device2));
                                clearComposeBytes(device2);
                                recordItems.add(record);
                            }
                        }
                    }
                    break;
            }
            // Skips past the length bytes and the body. Fewer than two bytes before end means
            // there is no further length to read.
            parsePosition += dataLen + 2;
            if (parsePosition + 1 >= end) {
                break;
            }
            byte[] lengthTmp1 = new byte[2];
            lengthTmp1[0] = dataBytes[parsePosition];
            lengthTmp1[1] = dataBytes[parsePosition + 1];
            dataLen = ByteUtils.byte2UnsignedInt(lengthTmp1);
        }
    }

    /**
     * The lists are recreated on every init, so a reused instance starts empty.
     */
    @Override
    public void init(int singleFrameSize, int mtu, int recordsSize) {
        super.init(singleFrameSize, mtu, recordsSize);
        dataItems = new ArrayList<>();
        recordItems = new ArrayList<>();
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

    public final String getComposeBytesKey(Device device) {
        return device.getId() + "_compose_bytes";
    }

    /**
     * Reads the stored buffer, joins the new bytes onto its end and writes the result back, so
     * pieces accumulate in arrival order.
     */
    public final void saveComposeBytes(Device device, byte[] bytes) {
        byte[] oldBytes = loadComposeBytes(device);
        byte[] newBytes = ArrayUtils.addAll(oldBytes, bytes);
        VivaLINKMMKV.defaultMMKV().putBytes(getComposeBytesKey(device), newBytes);
    }

    /**
     * Returns null when nothing is stored for the device.
     */
    public final byte[] loadComposeBytes(Device device) {
        return VivaLINKMMKV.defaultMMKV().getBytes(getComposeBytesKey(device), null);
    }

    public final void clearComposeBytes(Device device) {
        VivaLINKMMKV.defaultMMKV().remove(getComposeBytesKey(device));
    }

    public final String getComposeTimeKey(Device device) {
        return device.getId() + "_compose_time";
    }

    public AccOffset readRecord(int dataLen, byte[] realBytes) {
        AccOffset acc = new AccOffset();
        acc.parse(dataLen, realBytes);
        return acc;
    }

    /**
     * Expected sample count per acceleration type. For the rate types the byte value equals the
     * count (0x32 is 50), while 0x47 maps to 250 and any other type to 5.
     */
    public final int getExpectedCount(byte accFrameType) {
        switch (0xff & accFrameType) {
            case 0x0a:
                return 10;
            case 0x19:
                return 25;
            case 0x32:
                return 50;
            case 0x7d:
                return 125;
            case 0x47:
                return 250;
            default:
                return 5;
        }
    }

    /**
     * The composite length adds no extra two bytes, unlike the base formula.
     */
    @Override
    public int computeTotalLength(int singleFrameSize, int mtu, int recordsSize) {
        return singleFrameSize + recordsSize;
    }
}
