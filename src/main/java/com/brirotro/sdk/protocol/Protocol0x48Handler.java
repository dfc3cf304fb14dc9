/*
 * Gathers a 0x48 record in a CompositeFrame session, which is sized with the fixed value 0x1000
 * rather than a length read from the frame. Each first frame starts a new session, and every frame
 * is then appended. The session decides the tail, is written in onBeforeParse and parsed in
 * onAfterParse. finishCollect takes the session's result map and passes its "data" list of
 * SampleData to onHandle. buildResult is not overridden here, so the base result is used.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.compose.CompositeFrame;

import java.util.List;
import java.util.Map;

/**
 * 0x48 协议：采集结束时将会话结果中的 "data" 作为采样数据回调
 */
public class Protocol0x48Handler extends AbsProtocol {

    public static final String typeName = "0x48";
    public static final String protocolName = "Protocol_0x48";
    public static final int[] frameTypes = new int[]{0x48};

    /**
     * Replaced by each first frame, which drops whatever the earlier session had gathered.
     */
    public CompositeFrame session;

    public Protocol0x48Handler(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
    }

    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        // Always true for this protocol, whatever the timestamp.
        return true;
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
    public void cancelAck() {
        super.cancelAck();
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
    public void onFrameAdded(byte[] frame) {
        int command = frame[1] & 0xFF;
        if (isFirstFrame(frame)) {
            session = new CompositeFrame(device, this);
            // 0x1000 is 4096, a fixed size used in place of a length field.
            session.init(0x1000, frame.length, 2);
        }
        if (session != null) {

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

    @Override
    public void finishCollect(boolean crcEnabled, Map<String, byte[]> dataMap) {
        // Needs a session and a "data" entry holding a List of SampleData; the unchecked cast
        // takes that type on trust.
        Map<String, Object> result = session.toMap(crcEnabled);
        List<SampleData> samples = (List<SampleData>) result.get("data");
        SampleData[] sampleData = new SampleData[samples.size()];
        // The samples are copied into an array because onHandle takes a SampleData array.
        samples.toArray(sampleData);
        onHandle(sampleData);
    }
}
