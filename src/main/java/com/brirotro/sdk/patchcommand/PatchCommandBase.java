/*
 * Base for older patch commands with the same status read and connection-map write as
 * PatchBaseCommand, but with no firmware gate, so RealCommand's write path runs unchanged.
 * buildTagRequest makes a six-slot frame with code 0x00 and the tag in slot 3.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;

/**
 * OLD patch 指令基类
 */
public abstract class PatchCommandBase extends RealCommand {

    public PatchCommandBase(@NonNull Device device, @NonNull CommandRequest request,@NonNull Callback callback) {
        super(device, request, callback);
    }

    /**
     * 获取当前连接的设备的配置信息
     * @return 当前连接的设备的配置信息
     */
    public PatchStatusInfo getPatchStatus() {
        // Null when there is no master or when the master has no cached status.
        EcgDeviceMaster master = getEcgDeviceMaster();
        if (master == null) {
            return null;
        }
        return master.getPatchStatus();
    }

    /**
     * 写入到设备的全局数据Map中
     * @param key key
     * @param value value
     */
    public void putPatchValue(String key, Object value) {
        // The write is silently skipped when DeviceHub yields no connection.
        DeviceConnection connection = DeviceHub.getInstance().getOrCreateHandler(super.device);
        if (connection == null) {
            return;
        }
        connection.putInfo(key, value);
    }


    @NonNull
    public byte[] buildTagRequest(int tag){
        // Slots 4 and 5 start at zero and are left for initCheckSum.
        int[] dataArray = new int[6];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 0x00;
        dataArray[3] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes =ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
