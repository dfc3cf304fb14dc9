/*
 * Binds data type 0x6B to the parsing inherited from FrameParser17, adding its code, its name
 * "0x6b" and a flash-time check that depends on the device's ack mode and firmware version.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.parser.FrameParser17;

public class ProtocolHandler12 extends FrameParser17 {
    public static final int[] TYPES = new int[]{0x6B};
    public static final String TYPE_NAME = "0x6b";

    public ProtocolHandler12(Device device,
                             AckHandler ackHandler,
                             ProtocolParser.Callback protocolCallback) {
        super(device, ackHandler, protocolCallback);
    }

    @Override
    public int[] getProtocolCodes() {
        return TYPES;
    }

    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        // firmware newer than 1.2.1.0023 without the old ack: every timestamp is accepted
        if (!ReadHelper.isOldAck(device)
                && VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "1.2.1.0023") > 0) {
            return true;
        }
        // Old-ack devices, and firmware that does not compare above that version, fall back to
        // FrameParser17's own rule.
        return super.isFlashTimeValid(timestamp);
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }

}
