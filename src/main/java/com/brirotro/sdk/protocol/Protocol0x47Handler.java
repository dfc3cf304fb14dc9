/*
 * Hands a variable-length 0x47 record to a ShortFrame session. A first frame gives the total
 * length in bytes 2 and 3 and starts a new session, and every frame is then appended to it. The
 * session decides which frame is the tail, is written in onBeforeParse and parsed in onAfterParse,
 * and supplies the result map. Until a first frame has arrived, no frame is reported as the tail
 * and buildResult returns null.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.compose.ShortFrame;

import java.util.Map;

/**
 * 0x47 协议：首帧携带数据总长度，帧数据交由会话处理
 */
public class Protocol0x47Handler extends AbsProtocol {

    public static final String typeName = "0x47";
    public static final String protocolName = "Protocol_0x47";
    public static final int[] frameTypes = new int[]{0x47};

    /**
     * Replaced by each first frame, which drops whatever the earlier session had gathered.
     */
    public ShortFrame session;

    public Protocol0x47Handler(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
    }

    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        // Always false for this protocol, whatever the timestamp.
        return false;
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        if (session != null) {
            return session.isLastFrame(frame);
        }
        return false;
    }

    @Override
    public void onBeforeParse() {
        if (session != null) {
            session.write(this);
        }
    }


    @Override
    public boolean supportsLegacyCrc() {
        // Dereferences session without a check, so this must only be called after a first frame
        // has created one.
        return session.hasPadding();
    }

    @Override
    public void onAfterParse() {
        if (session != null) {
            session.parse(this);
        }
    }

    @Override
    public int[] getProtocolCodes() {
        return frameTypes;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcEnabled, Map<String, byte[]> rawData) {
        if (session == null) {
            return null;
        }
        return session.toMap(crcEnabled);
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        int command = frame[1] & 0xFF;
        if (isFirstFrame(frame)) {
            // byte2UnsignedInt combines frame[2] and frame[3] into an unsigned total length.
            int length = ByteUtils.byte2UnsignedInt(frame[2], frame[3]);
            session = new ShortFrame(device, this);
            session.init(length, frame.length, 2);
        }
        if (session != null) {
            // The first frame is appended too, after init has sized the session.
            session.append(frame);
        } else {
            // Frames seen before any first frame are logged and dropped.
            LogUtils.e("there is no start frame: " + ByteUtils.getRawData(frame));
        }
    }


    @Override
    public String getProtocolName() {
        return typeName;
    }
}
