/*
 * Handles a variable-length 0x51 record the same way as 0x49, with a ResultFrame session. A first
 * frame's bytes 2 and 3 give the total length and start a new session, every frame is appended,
 * and the session decides the tail, is written in onBeforeParse and parsed in onAfterParse, and
 * supplies the result map. Until a first frame has arrived, no tail is reported and buildResult
 * returns null. registerParsers also adds a Temperature2Parser under temperatureAndStepsKey.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser2.Temperature2Parser;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.compose.ResultFrame;

import java.util.Map;

/**
 * 0x51 协议：与 0x49 使用同一种会话，另外注册附加数据解析器
 */
public class Protocol0x51Handler extends AbsProtocol {

    public static final String typeName = "0x51";
    public static final String protocolName = "Protocol_0x51";
    public static final int[] frameTypes = new int[]{0x51};

    /**
     * Replaced by each first frame, which drops whatever the earlier session had gathered.
     */
    public ResultFrame session;

    public Protocol0x51Handler(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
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
    public boolean isFlashTimeValid(Long timestamp) {
        // Always false for this protocol, whatever the timestamp.
        return false;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcEnabled, Map<String, byte[]> rawData) {
        if (session == null) {
            return null;
        }
        return session.toMap(crcEnabled);
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        // Registered after the base parsers, so an entry for this key set by the base registration
        // would be replaced, if the registry keeps one parser per key.
        parserManager.register(ExtraDataKey.temperatureAndStepsKey, new Temperature2Parser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        int command = frame[1] & 0xFF;
        if (isFirstFrame(frame)) {
            // byte2UnsignedInt combines frame[2] and frame[3] into an unsigned total length.
            int length = ByteUtils.byte2UnsignedInt(frame[2], frame[3]);
            session = new ResultFrame(device, this);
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
