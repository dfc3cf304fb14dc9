package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.utils.MapUtils;
import com.brirotro.sdk.utils.GSON;

import java.util.UUID;

/**
 * 开始测试
 */
public class StartTestCommand extends RealCommand {
    /**
     * 测试模式参数键
     */
    public static final String testModeKey = "testMode";

    /**
     * 测试开始时间参数键
     */
    public static final String beginTimeKey = "beginTime";

    public StartTestCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    /**
     * 需要根据版本号判断是否支持该指令，不支持时返回错误。
     */
    @Override
    public void doWriteCharacter(UUID serviceUUID, UUID characterUUID) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        // Unlike the other commands, this one checks only the version floor. There is no old-ack
        // or support-table check.
        if (VersionUtils.compareVersion(firmwareVersion, "2.3.0.0003") < 0) {
            onError(4024, "unsupported command, params = " + GSON.toJson(params) + ", fwVersion = " + firmwareVersion);
        } else {
            super.doWriteCharacter(serviceUUID, characterUUID);
        }
    }

    @Override
    public byte[] getRequestData() {
        // The request is ten ints. Only bytes 0 to 3 are set here; the rest are left to
        // initCheckSum or stay zero. The test mode is the caller's, 2 when none is given; no byte
        // of the request is known to hold the begin time.
        int[] bytes = new int[10];
        bytes[0] = 0xFF;  // Command Header 0
        bytes[1] = 0xFE;  // Command Header 1
        bytes[2] = 0x57;  //CMD
        bytes[3] = MapUtils.parserMapValue(params, testModeKey, Integer.class, 0x02);  //Test-mode
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }

    @Override
    public void onResponse(byte[] data) {
        // The device confirms with a 7-byte reply: header, 0x0A, then the echoed command 0x57 at
        // index 3.
        if (data != null && data.length == 7 && (data[0] & 0xFF) == 0xFF
                && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x0A
                && (data[3] & 0xFF) == 0x57) {
            // A TestStartEvent is posted before onComplete, so bus subscribers see the start
            // before the caller's callback runs.
            EventBusHelper.getDefault().post(new TestStartEvent(device));
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2033;
    }

    public static class TestStartEvent {
        public Device device;

        public TestStartEvent(Device device) {
            this.device = device;
        }
    }
}
