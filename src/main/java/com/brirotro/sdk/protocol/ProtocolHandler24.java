/*
 * Handles 0x53 packets by handing frame assembly and decoding to a ComposePacket held in
 * assembler, not to the ProtocolBase key buffers. A first frame creates a fresh assembler, and
 * later frames are appended to it. Tail detection asks the assembler, and the before- and
 * after-parse hooks pass this handler to its write and parse. finishCollect turns its decoded list
 * into SampleData for onHandle.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.compose.ComposePacket;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parser2.Temperature200Parser;

import java.util.List;
import java.util.Map;

public class ProtocolHandler24 extends AbsProtocol {

    public static final int[] TYPES = new int[]{0x53};
    public static final String PROTOCOL_NAME = "Protocol_0x53";
    public static final String TYPE_NAME = "0x53";

    /**
     * Stays null until the first start frame; a new start frame replaces it and drops any partly
     * built packet.
     */
    public ComposePacket assembler;

    public ProtocolHandler24(Device device,
                             AckHandler ackHandler,
                             ProtocolParser.Callback protocolCallback) {
        super(device, ackHandler, protocolCallback);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        return assembler != null && assembler.isLastFrame(frame);
    }

    @Override
    public void onBeforeParse() {
        if (assembler != null) {
            assembler.write(this);
        }
    }

    @Override
    public void cancelAck() {
        super.cancelAck();
    }

    @Override
    public boolean supportsLegacyCrc() {
        // Assumes that a start frame has already created the assembler.
        return assembler.hasPadding();
    }

    @Override
    public void onAfterParse() {
        if (assembler != null) {
            assembler.parse(this);
        }
    }

    @Override
    public int[] getProtocolCodes() {
        return TYPES;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        // Registered after the base Temperature2Parser for the same key.
        parserManager.register(ExtraDataKey.temperatureAndStepsKey, new Temperature200Parser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        byte frameId = frame[1];

        // a start frame begins a new packet
        if (isFirstFrame(frame)) {
            assembler = new ComposePacket(device, this);
            assembler.init(4096, frame.length, 2);
        }
        if (assembler != null) {
            assembler.append(frame);
        } else {
            // Frames that arrive before any start frame are logged and dropped.
            LogUtils.e("there is no start frame: " + ByteUtils.getRawData(frame));
        }
    }

    @Override
    public void finishCollect(boolean crcResult, Map<String, byte[]> metaDataMap) {
        // Ignores the metaDataMap argument; the samples come from the list the assembler stores
        // under "data", copied into an array for onHandle.
        List<SampleData> sampleDataList = (List<SampleData>) assembler.toMap(crcResult).get("data");
        SampleData[] sampleData = new SampleData[sampleDataList.size()];
        sampleDataList.toArray(sampleData);
        onHandle(sampleData);
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }

    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        return true;
    }
}
