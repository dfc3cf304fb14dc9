package com.brirotro.sdk.device.vv330.v2_2_2;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.command4.SetUploadDataModeCommand;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.v2_2_0.DataStreamConfig_v2_2_0;
import com.brirotro.sdk.model.Device;

import java.util.Map;

/**
 * Stream config for firmware 2.2.3 and later. The patch takes the data stream mode itself through
 * command 2023 (SetUploadDataModeCommand, the mode's number as uploadDataMode), so every switch is
 * a single command. On success the cached channel flags are set to the mode's combination (the
 * flash-save flag only for the two dual modes), which calculateMode reads back, and the flags are posted like the older versions do.
 */
public class DataStreamConfig_v2_3_0 extends DataStreamConfig_v2_2_0 {

    public DataStreamConfig_v2_3_0(EcgDeviceMaster master, Device device) {
        super(master, device);
    }

    @Override
    public void switchToNone(Callback callback) {
        switchTo(DataStreamMode.None, callback);
    }

    @Override
    public void switchToDualMode(Callback callback) {
        switchTo(DataStreamMode.DualMode, callback);
    }

    @Override
    public void switchToFullDualMode(Callback callback) {
        switchTo(DataStreamMode.FullDualMode, callback);
    }

    @Override
    public void switchToLiveMode(Callback callback) {
        switchTo(DataStreamMode.LiveMode, callback);
    }

    @Override
    public void switchToRTSMode(Callback callback) {
        switchTo(DataStreamMode.RTSMode, callback);
    }

    /**
     * Final, so every switchTo override and any subclass goes through this one command and the
     * same flag update.
     */
    public final void switchTo(final DataStreamMode mode, final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder().setType(2023)
                .addParam(SetUploadDataModeCommand.uploadDataModeKey, mode.getNumber());
        execute(builder, new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(Map<String, Object> data) {
                // The flags change only after the patch confirms. On error or cancel, the cached
                // flags still describe the previous mode.
                flashChannelEnable = mode == DataStreamMode.LiveMode || mode == DataStreamMode.DualMode
                        || mode == DataStreamMode.FullDualMode;
                RTSChannelEnable = mode == DataStreamMode.RTSMode || mode == DataStreamMode.DualMode
                        || mode == DataStreamMode.FullDualMode;
                // Only the dual modes touch the flash-save flag: DualMode sets it false and
                // FullDualMode true. None, LiveMode and RTSMode keep its last value.
                if (mode == DataStreamMode.DualMode || mode == DataStreamMode.FullDualMode) {
                    RTSDataSaveToFlash = mode == DataStreamMode.FullDualMode;
                }
                // The flags are set before the event is posted, so subscribers read the new mode's
                // combination.
                postModeSwitchEvent();
                callback.onComplete(data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }
}
