/*
 * Base for RTS-send switch commands that builds a 0x34 frame with sub-code 0x02, gates writes on
 * firmware, and mirrors a new send state locally through setRtsSend. That method posts the value
 * under "rtsSendOpen" as a mode switch event. It then stores the value in the cached patch status
 * when an ECG device master and its status exist.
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
 * RtsSend 开关指令基类
 */
public abstract class RtsSendCommand extends RealCommand {

    public RtsSendCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        // Same check as in ChannelSwitchCommand, written as 0 >= compareVersion(threshold,
        // firmware), with the threshold 1.2.1.0014.
        if (!ReadHelper.isOldAck(device)
                && 0 >= VersionUtils.compareVersion("1.2.1.0014", DeviceInfoUtils.getFwVersion(device))
        ) {
            super.doWriteCharacter();
        } else {
            onError(4024, "unsupported command");
        }
    }

    /**
     * set rts send status ,open/close
     * @param RTSDataSend rts data send open or close
     */
    public void setRtsSend(boolean RTSDataSend){
        Map<String, Boolean> modeOpen = new HashMap<>();
        modeOpen.put("rtsSendOpen", RTSDataSend);
        postModeSwitchEvent(modeOpen);

        // A missing master or status ends the method after the event has already been posted, so
        // only the cached copy is left unchanged.
        EcgDeviceMaster master = getEcgDeviceMaster();
        if (master == null) {
            return;
        }
        PatchStatusInfo info = master.getPatchStatus();
        if (info == null) {
            return;
        }
        info.setRTSDataSend(RTSDataSend);
    }

    @NonNull
    public byte[] buildRtsRequest(int tag){
        int[] dataArray = new int[7];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 0x34;
        dataArray[3] = 0x02;
        dataArray[4] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
