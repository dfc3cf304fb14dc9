/*
 * Base for flash-save switch commands that builds a 0x34 frame with sub-code 0x03, gates writes on
 * firmware, and keeps local state in step through setFlashSave. setFlashSave posts the new value
 * as a mode switch event. Then, if an ECG device master with cached patch status exists, it stores
 * the same value there.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;

import java.util.HashMap;
import java.util.Map;

/**
 * FlashSave 开关指令基类
 */
public abstract class FlashSaveCommand extends RealCommand {

    /**
     * Public values named for close (1) and open (0); being static, one copy is shared by every
     * subclass.
     */
    public static int modeClose = 1;
    public static int modeOpen = 0;

    public FlashSaveCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        // Firmware comes first here, so the check is >= 0 against 1.2.1.0027, the reverse argument
        // order of ChannelSwitchCommand.
        if (!ReadHelper.isOldAck(device)
                && VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "1.2.1.0027")>=0) {
            super.doWriteCharacter();
        } else {
            onError(4024, "unsupported command");
        }
    }

    /**
     * set flash save status ,open/close
     * @param RTSDataSaveToFlash flash data save open or close
     */
    public void setFlashSave(boolean RTSDataSaveToFlash){
        // The event is posted before the master lookup, so listeners hear of the change even when
        // no cached status exists to update.
        Map<String, Boolean> modeOpen = new HashMap<>();
        modeOpen.put("rtsFlashSave", RTSDataSaveToFlash);
        postModeSwitchEvent(modeOpen);

        EcgDeviceMaster master = getEcgDeviceMaster();
        if (master == null) {
            return;
        }
        PatchStatusInfo info = master.getPatchStatus();
        if (info == null) {
            return;
        }
        info.setRTSDataSaveToFlash(RTSDataSaveToFlash);
    }

    @NonNull
    public byte[] buildFlashRequest(int tag){
        int[] dataArray = new int[7];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 0x34;
        dataArray[3] = 0x03;
        dataArray[4] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
