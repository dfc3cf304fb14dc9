/*
 * Decodes a reassembled payload holding one ECG unit behind a two-byte length. init creates the
 * unit, parse fills it, and toMap returns its params.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.protocol.AbsProtocol;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class SingleFrame extends BaseFrame implements Serializable {

    public EcgUnit body;

    public SingleFrame(Device device, AbsProtocol protocol) {
        super(device, protocol);
    }

    @Override
    public Map<String, Object> toMap(boolean needCrc) {
        return body.getParams();
    }

    /**
     * Unlike ShortFrame, this length excludes its own two bytes, so a value of 20 means 20 body
     * bytes at indices 2..21.
     */
    @Override
    public void parse(AbsProtocol protocol) {
        byte[] lengthTmp = new byte[2];
        lengthTmp[0] = dataBytes[0];
        lengthTmp[1] = dataBytes[1];
        int dataLen = ByteUtils.byte2UnsignedInt(lengthTmp);


        byte[] ecgBytes = Arrays.copyOfRange(dataBytes, 2, dataLen + 2);

        body.parse(dataLen, ecgBytes);
    }


    @Override
    public void init(int singleFrameSize, int mtu, int recordsSize) {
        super.init(singleFrameSize, mtu, recordsSize);
        body = new EcgUnit(protocol);
    }
}
