/*
 * Routes BLE traffic for devices that speak the PacketDispatcher protocol. Reset, raw payloads and
 * battery parsing go straight to the dispatcher. handleData sorts each notification into
 * dispatcher frames, command replies, or 0xFF 0xFE status messages for flash upload end, lead
 * status and payload data. The dispatcher, device and listener are fixed at construction.
 */
package com.brirotro.sdk.vitalble;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.battery2.PacketDispatcher;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;

public class ProtocolBleManager implements VitalBleHandler {
    public PacketDispatcher protocol;
    public DataReceiveListener listener;
    public Device device;

    public ProtocolBleManager(DeviceConnection deviceConnection, Device device, DataReceiveListener listener) {
        this.protocol = new PacketDispatcher(deviceConnection, device, listener);
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void start() {
        protocol.onReset();
    }

    @Override
    public void handleRawData(byte[] value) {
        protocol.onPayload(value);
    }

    @Override
    public BatteryInfo parseBattery(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        return protocol.onBatteryInfo(chargeState, voltageLevel, voltageByteArray);
    }

    @Override
    public void handleData(DeviceConnection connection, RealCommand realCommand, byte[] value) {
        if (value != null && value.length > 0) {
            // Frames the dispatcher recognises are handled first and dropped entirely if their
            // checksum fails.
            if (PacketDispatcher.isSupportedType(value)) {
                boolean isCRCCorrect = ByteConverter.verifyChecksum(value);
                if (!isCRCCorrect) {
                    return;
                }
                protocol.onFrame(value);
                return;
            }

            // 0xFF 0xFE frames whose third byte is not 0x33, 0x0D or 0x07 are command replies and
            // reach the command without a checksum check; a null command drops them.
            if (value[0] == (byte) 0xFF && value[1] == (byte) 0xFE && value[2] != (byte) 0x33 && value[2] != (byte) 0x0D && value[2] != (byte) 0x07) {
                if (realCommand != null) {
                    realCommand.parseResponse(value);
                }
                return;
            }

            // Everything still left, including the three 0xFF 0xFE status codes, must pass the
            // checksum; arrays that pass but lack the 0xFF 0xFE header are not used further.
            boolean isCRCCorrect = ByteConverter.verifyChecksum(value);
            if (!isCRCCorrect) {
                return;
            }
            if (value[0] == (byte) 0xFF && value[1] == (byte) 0xFE) {
                if (value[2] == (byte) 0x0D) {
                    LogUtils.i("handleDataReceived -- onFlashUploadFinish");
                    if (listener != null) {
                        listener.onFlashUploadFinish(device);
                    }
                    return;
                }

                // lead status:           0xFF 0xFE 0x33
                if (value[2] == (byte) 0x33) {
                    // Any nonzero fourth byte is reported as true, zero as false.
                    LogUtils.i("handleDataReceived -- onLeadStatusChange:" + (value[3] != 0));
                    if (listener != null) {
                        listener.onLeadStatusChange(device, value[3] != 0);
                    }
                    return;
                }
                if (value[2] == (byte) 0x07) {
                    // 0x07 status frames go to the dispatcher as a payload, the same route
                    // handleRawData uses.
                    this.protocol.onPayload(value);
                }
            }
        }
    }


}
