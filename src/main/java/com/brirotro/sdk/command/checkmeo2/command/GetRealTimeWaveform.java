/*
 * Builds the real-time request (command 0x1B) that asks the device to push readings and waveform,
 * and turns each pushed packet into a map of vital values. The optional sample rate is checked by
 * isParameterOK and written as the request payload, with 0 as the default. onRealParser picks one
 * of two byte-layout parsers depending on the device extras. It wraps the result in a VitalData
 * record that is posted for saving, and hands the same map to onComplete. The handler fetched in
 * the constructor keeps the last valid waveform sample across packets and across both parsers, so
 * no-signal samples can be filled in.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.bp5s.Checkme02Handler;
import com.brirotro.sdk.bp5s.DeviceHub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实时数据推送
 * 0x1B	获取波形和各种数值
 */
public class GetRealTimeWaveform extends BaseCommand {
    public static final String KEY_sampleRate = "sampleRate";
    private Checkme02Handler checkme02Handler;

    public GetRealTimeWaveform(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
        checkme02Handler = (Checkme02Handler) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    @Override
    public int getType() {
        return 27;
    }

    @Override
    public byte[] getRequestData() {
        // A missing sampleRate is sent as 0; isParameterOK only restricts a given value, so null
        // reaches this point and must be defaulted.
        Integer sampleRate = (Integer) params.get(KEY_sampleRate);
        if (sampleRate == null) {
            sampleRate = 0;
        }
        PackageData packageData = new PackageData();
        packageData.addBytes((byte) 0xaa); // 帧头
        packageData.addBytes((byte) getType()); // 命令
        // The inverted command byte lets the receiver check the command byte: 27 is 0x1B, and ~27
        // cast to a byte is 0xE4.
        packageData.addBytes((byte) ~getType()); // 命令取反
        packageData.addBytes(getLittleEndian(0)); // 包序号
        packageData.addBytes(getLittleEndian(2)); // 长度
        packageData.addBytes(getLittleEndian((int) sampleRate)); // 采样率

        // The CRC8 covers every byte added so far, from the header through the sample rate, and is
        // appended last, so it must stay the final field.
        packageData.addBytes((byte) CRC8.crc8(packageData.getData()));
        return packageData.getData();
    }

    @Override
    public boolean isParameterOK() {
        Integer sampleRate = (Integer) params.get(KEY_sampleRate);
        if (sampleRate != null) {
            // Only 0 and 1 pass; any other value reports error code 5000 through onError and makes
            // the check fail.
            if (!(sampleRate == 0 || sampleRate == 1)) {
                onError(5000, String.format("parameter sampleRate must be one of {0, 1}， current = %s", sampleRate));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRealParser(PackageData packageData) {
        byte[] data = packageData.buf;
        Map<String, Object> values = new LinkedHashMap<>();
        // When isDeviceValid holds, the parser that also reports pi and the lead byte is used;
        // otherwise the general parser is used.
        if (isDeviceValid(device.getExtras())) {
            values.putAll(parseBrirotroDevice(data));
        } else {
            values.putAll(parseGeneralDevice(data));
        }
        VitalData vitalData = new VitalData();
        vitalData.deviceID = device.getId();
        vitalData.deviceModel = DeviceModel.Checkme_O2;
        vitalData.deviceName = device.getName();
        vitalData.deviceSN = device.getSn();
        // Both parsers store the time as a boxed Long from System.currentTimeMillis, so this cast
        // unboxes it. The same phone-side timestamp is used as the record time, time and
        // receiveTime.
        vitalData.setTime((long) values.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.time, (long) values.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.receiveTime, (long) values.get(DataType.DataKey.time));
        // flash false marks live data, unlike the file records from FileParser, which are marked
        // flash true.
        vitalData.putData(DataType.DataKey.flash, false);
        vitalData.putData(DataType.DataKey.rssi, device.getRssi());
        String deviceInfo = DeviceInfoGsonUtils.toJson(checkme02Handler.getDevice().getExtras());
        vitalData.putData(DataType.DataKey.deviceInfo, deviceInfo);

        // The whole parsed map is attached as extras before the save event is posted, and
        // onComplete receives that same map.
        vitalData.addExtras(values);
        DatabaseManager.postDataSaveEvent(vitalData);
        onComplete(values);
    }

    /**
     * 解析Vivalnk设备数据
     */
    private Map<String, Object> parseBrirotroDevice(byte[] data) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(DataType.DataKey.time, System.currentTimeMillis());

        // Byte 0 is SpO2, read unsigned so that values from 128 to 255 do not turn negative.
        int spo2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, 1)).get() & 0xFF;
        // Bytes 1-2 hold the pulse rate as an unsigned little-endian short, so bytes 0x48 0x00
        // give 72. Both 0 and 0xFFFF mean no reading and become -1.
        int pr = ByteBuffer.wrap(Arrays.copyOfRange(data, 1, 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        if (pr == 0 || pr == 0xFFFF) {
            pr = -1; // 无效
        }
        // 3 一个字节
        int battery = ByteBuffer.wrap(Arrays.copyOfRange(data, 3, 4)).get() & 0xFF;
        // 4 一个字节
        int chargerStatus = ByteBuffer.wrap(Arrays.copyOfRange(data, 4, 5)).get() & 0xFF;
        // 5 一个字节
        int pi = ByteBuffer.wrap(Arrays.copyOfRange(data, 5, 6)).get() & 0xFF;
        // 仅O2M设备
        int leadOnCheckMe = -1;
        // Byte 6 is read only when the device name starts with "O2M"; for any other name
        // leadOnCheckMe stays -1.
        if (device.getName().startsWith("O2M")) {
            leadOnCheckMe = ByteBuffer.wrap(Arrays.copyOfRange(data, 6, 7)).get() & 0xFF;
        }
        // 7-9 字节，未使用
        int[] acc = {
                ByteBuffer.wrap(Arrays.copyOfRange(data, 7, 8)).get() & 0xFF,
                ByteBuffer.wrap(Arrays.copyOfRange(data, 8, 9)).get() & 0xFF,
                ByteBuffer.wrap(Arrays.copyOfRange(data, 9, 10)).get() & 0xFF
        };

        // 波形
        int waveform[] = new int[0];
        // Bytes 10-11 give the waveform sample count as a signed little-endian short. A count of
        // 0, or a value with the high bit set (negative), leaves the waveform empty.
        short switchs = ByteBuffer.wrap(Arrays.copyOfRange(data, 10, 12)).order(ByteOrder.LITTLE_ENDIAN).getShort();
        if (switchs > 0) {
            waveform = new int[switchs];
            byte[] wf = Arrays.copyOfRange(data, 12, 12 + switchs);
            for (int i = 0; i < wf.length; i++) {
                int byteV = wf[i] & 0xFF;
                // 无信号，无效数据，此时，请用上一个数据代替。
                if (byteV == 0x9C) {
                    waveform[i] = checkme02Handler.getLastWaveValue();
                } else {
                    waveform[i] = byteV;
                    //记录
                    checkme02Handler.setLastWaveValue(byteV);
                }
            }
        }
        values.put(CheckmeO2Constants.DataKeys.spo2, spo2);
        values.put(CheckmeO2Constants.DataKeys.pr, pr);
        values.put(DataType.DataKey.battery, battery);
        values.put(CheckmeO2Constants.DataKeys.chargerStatus, chargerStatus);
        // pi arrives in tenths, so a raw byte of 25 is reported as 2.5f.
        values.put(CheckmeO2Constants.DataKeys.pi, pi / 10f);
        values.put(CheckmeO2Constants.DataKeys.waveform, waveform);
        values.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, leadOnCheckMe); // O2M专用
        return values;
    }

    /**
     * Same layout as parseBrirotroDevice, except that bytes 5 to 9 are read into patchoff and not
     * reported, and pi is not included.
     */
    private Map<String, Object> parseGeneralDevice(byte[] data) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(DataType.DataKey.time, System.currentTimeMillis());

        // <血氧饱和度，心率，电池电量，充电状态，保留，波形点数，数据>
        int spo2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, 1)).get() & 0xFF;
        int pr = ByteBuffer.wrap(Arrays.copyOfRange(data, 1, 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        if (pr == 0 || pr == 0xFFFF) {
            pr = -1; // 无效
        }
        int battery = ByteBuffer.wrap(Arrays.copyOfRange(data, 3, 4)).get() & 0xFF;
        int chargerStatus = ByteBuffer.wrap(Arrays.copyOfRange(data, 4, 5)).get() & 0xFF;
        // patchoff 5-9
        byte[] patchoff = Arrays.copyOfRange(data, 5, 10);
        // This uses the same sample count and the same 0x9C replacement as the other parser, and
        // shares the handler's last wave value with it.
        short switchs = ByteBuffer.wrap(Arrays.copyOfRange(data, 10, 12)).order(ByteOrder.LITTLE_ENDIAN).getShort();
        // 波形
        int waveform[] = new int[0];
        if (switchs > 0) {
            waveform = new int[switchs];
            byte[] wf = Arrays.copyOfRange(data, 12, 12 + switchs);
            for (int i = 0; i < wf.length; i++) {
                int byteV = wf[i] & 0xFF;
                // 无信号，无效数据，此时，请用上一个数据代替。
                if (byteV == 0x9C) {
                    waveform[i] = checkme02Handler.getLastWaveValue();
                } else {
                    waveform[i] = byteV;
                    //记录
                    checkme02Handler.setLastWaveValue(byteV);
                }
            }
        }
        values.put(CheckmeO2Constants.DataKeys.spo2, spo2);
        values.put(CheckmeO2Constants.DataKeys.pr, pr);
        values.put(DataType.DataKey.battery, battery);
        values.put(CheckmeO2Constants.DataKeys.chargerStatus, chargerStatus);
        values.put(CheckmeO2Constants.DataKeys.waveform, waveform);
        // leadOnCheckMe is always -1 here, so both parsers produce the same keys apart from pi.
        values.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, -1); // 普通vitl模块不支持，设置默认值
        return values;
    }
}
