/*
 * Polls live readings with a payload-free frame for command 0x17 and decodes the reply at fixed
 * offsets into a map of SpO2, pulse rate, steps, battery and charger status. Devices accepted by
 * isDeviceValid also get PI and lead state. The same map is wrapped in a VitalData record and
 * posted for saving through DatabaseManager, then returned through onComplete.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.RawCommandType;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Getting real-time data
 */
public class GetRealTimeData extends BaseCommand {


    public GetRealTimeData(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return RawCommandType.CMD_GET_RT_DATA;
    }

    @Override
    public byte[] getRequestData() {
        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x17);
        // inverted command byte
        requestData.addBytes((byte) 0xE8);
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }

    @Override
    public void onRealParser(PackageData response) {
        byte[] buf = response.buf;
        // Payload layout: byte 0 SpO2, bytes 1-2 pulse rate, bytes 3-6 step count, byte 7 battery,
        // byte 8 charger status; multi-byte fields are little-endian.
        byte spo2Byte = ByteBuffer.wrap(Arrays.copyOfRange(buf, 0, 1)).get();
        // Masking with 0xFFFF makes the pulse rate unsigned, so 0xFFFF reads as 65535 rather than
        // -1.
        int pr = (ByteBuffer.wrap(Arrays.copyOfRange(buf, 1, 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
        // pulse rate is 0 or 0xFFFF if no value
        if (pr == 0 || pr == 65535) {
            pr = -1;
        }
        int stepCount = ByteBuffer.wrap(Arrays.copyOfRange(buf, 3, 7)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte battery = ByteBuffer.wrap(Arrays.copyOfRange(buf, 7, 8)).get();
        byte chargerStatusByte = ByteBuffer.wrap(Arrays.copyOfRange(buf, 8, 9)).get();
        Map<String, Object> map = new LinkedHashMap<>();
        // Devices with a recognised branch code carry PI at byte 10 and lead state at byte 11.
        if (isDeviceValid(device.getExtras())) {
            int piByte = ByteBuffer.wrap(Arrays.copyOfRange(buf, 10, 11)).order(ByteOrder.LITTLE_ENDIAN).get() & 0xFF;
            // Stays -1 unless the device name starts with "O2M".
            int leadOn = -1;
            // PI is sent in tenths, so a byte value of 25 gives 2.5.
            map.put(CheckmeO2Constants.DataKeys.pi, piByte / 10f);
            if (device.getName().startsWith("O2M")) {
                leadOn = ByteBuffer.wrap(Arrays.copyOfRange(buf, 11, 12)).order(ByteOrder.LITTLE_ENDIAN).get() & 0xFF;
            }
            map.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, leadOn);
        } else {
            int flashCount = ByteBuffer.wrap(Arrays.copyOfRange(buf, 9, 13)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        // One timestamp serves as the map time and as both the record's time and its receiveTime.
        map.put(DataType.DataKey.time, System.currentTimeMillis());
        // Single-byte readings are masked to 0-255, so a byte of 0xFF reads as 255.
        map.put(CheckmeO2Constants.DataKeys.spo2, spo2Byte & 0xFF);
        // Pulse rate is reported as read, or -1 when there is no value.
        map.put(CheckmeO2Constants.DataKeys.pr, pr);
        map.put(CheckmeO2Constants.DataKeys.steps, stepCount);
        map.put(DataType.DataKey.flash, false);
        map.put(DataType.DataKey.battery, battery & 0xFF);
        map.put(CheckmeO2Constants.DataKeys.chargerStatus, chargerStatusByte & 0xFF);
        VitalData vitalData = new VitalData();
        vitalData.deviceID = device.getId();
        vitalData.deviceModel = DeviceModel.Checkme_O2;
        vitalData.deviceName = device.getName();
        vitalData.deviceSN = device.getSn();
        vitalData.setTime((Long) map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.time, map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.receiveTime, map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.flash, false);
        vitalData.putData(DataType.DataKey.rssi, device.getRssi());
        // Besides the full map as extras, the record holds the device id, name, serial number and
        // current RSSI.
        vitalData.addExtras(map);
        // The save event is posted before onComplete, once for each decoded reply.
        DatabaseManager.postDataSaveEvent(vitalData);
        onComplete(map);
    }
}
