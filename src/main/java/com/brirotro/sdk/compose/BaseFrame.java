/*
 * Reassembles a message that arrives split across fixed-size transport frames and hands the joined
 * bytes to a subclass for decoding. The caller runs init to size the message, passes each raw
 * frame to append until isLastFrame matches the final index, then calls parse and toMap on the
 * subclass. write reports the collected bytes and the trailing two check bytes to a protocol node.
 * init resets both buffers, so one instance holds one message at a time.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.ProtocolBase;

import java.io.Serializable;
import java.util.Map;

abstract public class BaseFrame implements Serializable {

    /**
     * Frame contents joined together, with the two leading bytes of each frame removed.
     */
    public byte[] dataBytes;
    /**
     * Every raw frame joined unchanged, header bytes included.
     */
    public byte[] fullBytes;
    public int totalLength;
    public int lastIndex;
    public int mtu;
    public int frameSize;
    public AbsProtocol protocol;
    public Device device;

    public BaseFrame(Device device, AbsProtocol protocol) {
        this.device = device;
        this.protocol = protocol;
    }

    /**
     * Reports the first frameSize - 2 bytes of fullBytes under the CRC-bytes key, then the two
     * payload bytes at totalLength - 2 under the firmware CRC key, so both buffers must already
     * hold that many bytes. In the padding case the span goes through a copy whose byte at size -
     * 2 is zeroed, and fullBytes itself is left as it was.
     */
    public void write(ProtocolBase node) {
        if (hasPadding()) {
            // 补0
            int size = frameSize - 2;
            byte[] padBytes = new byte[size];
            System.arraycopy(fullBytes, 0, padBytes, 0, size);
            padBytes[size - 2] = 0x00;
            node.appendMeta(ExtraDataKey.crc16BytesKey, padBytes, 0, size);
        } else {
            node.appendMeta(ExtraDataKey.crc16BytesKey, fullBytes, 0, frameSize - 2);
        }

        node.appendMeta(ExtraDataKey.crc16FwKey, dataBytes, totalLength - 2, 2);
    }


    /**
     * Each frame starts with two header bytes, the second being the index that isLastFrame reads,
     * so only the rest goes into dataBytes.
     */
    public void append(byte[] rawBytes/*每一帧的完整数据*/) {
        dataBytes = ProtocolBase.appendBytes(dataBytes, rawBytes, 2, rawBytes.length - 2);
        fullBytes = ProtocolBase.appendBytes(fullBytes, rawBytes, 0, rawBytes.length);
    }

    /**
     * True when the last frame carries exactly one content byte. With mtu 20 each frame holds 18
     * content bytes, so a totalLength of 19 or 37 qualifies.
     */
    public boolean hasPadding() {
        return totalLength % (mtu - 2) == 1;
    }

    public abstract Map<String, Object> toMap(boolean needCrc);

    /**
     * Each frame carries mtu - 2 content bytes, and the frame count is totalLength divided by
     * that, rounded up. With the base length formula, singleFrameSize 100, mtu 20 and recordsSize
     * 0 give totalLength 102, 6 frames, lastIndex 5 and frameSize 102 + 12 = 114.
     */
    public void init(int singleFrameSize, int mtu, int recordsSize) {
        totalLength = computeTotalLength(singleFrameSize, mtu, recordsSize);
        this.mtu = mtu;
        int validContentSize = mtu - 2;
        int totalCount = totalLength % validContentSize == 0 ? totalLength / validContentSize : totalLength / validContentSize + 1;
        lastIndex = totalCount - 1;

        dataBytes = new byte[0];


        frameSize = totalLength + totalCount * 2;
        fullBytes = new byte[0];
    }

    /**
     * Byte 1 is read unsigned, so indices 0 to 255 compare correctly against lastIndex, which init
     * must already have set.
     */
    public boolean isLastFrame(byte[] rawBytes) {
        int composeIndex = rawBytes[1] & 0xff;
        return composeIndex == lastIndex;
    }

    public abstract void parse(AbsProtocol protocol);

    public int computeTotalLength(int singleFrameSize, int mtu, int recordsSize) {
        return singleFrameSize + 2 + recordsSize;
    }
}
