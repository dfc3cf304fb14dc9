/*
 * Base for patch commands that gate writes on both firmware version and model through
 * FirmwareCompatibility, and that give subclasses two pieces of per-device state. getPatchStatus
 * reads the status cached on the ECG device master. putPatchValue writes into the info map of the
 * device's connection obtained from DeviceHub.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;

/**
 * patch 指令基类
 */
public abstract class PatchBaseCommand extends RealCommand {

    public PatchBaseCommand(@NonNull  Device device, @NonNull  CommandRequest request, @NonNull  Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        // Read up front so the rejection message can report the version that was refused.
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        // 固件版本与型号均支持时才下发指令
        if (!ReadHelper.isOldAck(device)
                && FirmwareCompatibility.isQrsFirmwareSupported(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
            // Writes only when the device is not on the old ack scheme and FirmwareCompatibility accepts
            // both the version and the model.
            super.doWriteCharacter();
        } else {
            onError(4024, "unsupported command, fwVersion = " + fwVersion);
        }
    }

    /**
     * 获取当前连接的设备的配置信息
     * @return 当前连接的设备的配置信息
     */
    public PatchStatusInfo getPatchStatus() {
        // Returns null both when no master exists and when the master holds no status, so callers
        // must check.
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
        // getOrCreateHandler may create the connection for this device; a null result makes the
        // write a silent no-op.
        DeviceConnection connection = DeviceHub.getInstance().getOrCreateHandler(super.device);
        if (connection == null) {
            return;
        }
        connection.putInfo(key, value);
    }
}
