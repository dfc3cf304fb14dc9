/*
 * Holds a device's flash and RTS channel flags and switches its data stream mode by sending two
 * commands in a row through DeviceCommandManager.executeCommand, each with a 3000 ms timeout.
 * Every command-sending switch sends type 1024 and then 1025, each with an "open" value. In each
 * method, the 1024 value matches the flashChannelEnable it records and the 1025 value matches
 * RTSChannelEnable. The flags are written, and a switch event posted, only after the second
 * command completes. getDataStreamMode derives the mode from the flags, so they must be set before
 * it or setDataStreamMode is used; checkPatchStatus answers from ecgDeviceMaster's cached patch
 * status or queries the device.
 */
package com.brirotro.sdk.device.vv330.v2_1_0;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.IDataStreamConfig;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.bp5s.DeviceCommandManager;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataStreamConfig_v2_1_0 implements IDataStreamConfig, Serializable {

    /**
     * Starts as null and is set through its setter or a successful switch. The getters return
     * these Boolean fields as they are, so callers can receive null.
     */
    public Boolean RTSChannelEnable;
    public Boolean flashChannelEnable;
    /**
     * Set to TRUE in the constructor and changed by no method of this class, so calculateMode
     * reports FullDualMode rather than DualMode when both channels are on.
     */
    public Boolean RTSDataSaveToFlash;
    public String fwVersion;
    public EcgDeviceMaster ecgDeviceMaster;
    public Device mDevice;

    public DataStreamConfig_v2_1_0(EcgDeviceMaster ecgDeviceMaster, Device device) {
        mDevice = device;
        this.ecgDeviceMaster = ecgDeviceMaster;
        // Read once from DeviceInfoUtils at construction and not refreshed afterwards.
        this.fwVersion = DeviceInfoUtils.getFwVersion(device);
        // RTS默认保存Flash
        RTSDataSaveToFlash = Boolean.TRUE;
    }

    @Override
    public DataStreamMode calculateMode() {
        // The flags are unboxed, so all three must be non-null; a null one throws
        // NullPointerException. Example: RTS off and flash on returns LiveMode at the first test,
        // while both on with save TRUE returns FullDualMode at the second.
        if (!RTSChannelEnable && flashChannelEnable) return DataStreamMode.LiveMode;
        if (RTSChannelEnable && flashChannelEnable && RTSDataSaveToFlash)
            return DataStreamMode.FullDualMode;
        if (RTSChannelEnable && flashChannelEnable && !RTSDataSaveToFlash)
            return DataStreamMode.DualMode;
        if (RTSChannelEnable && !flashChannelEnable) return DataStreamMode.RTSMode;
        if (!RTSChannelEnable && !flashChannelEnable) return DataStreamMode.None;
        return DataStreamMode.UNRECOGNIZED;
    }

    @Override
    public void setRTSChannelEnable(Boolean enable) {
        RTSChannelEnable = enable;
    }

    @Override
    public void setFlashChannelEnable(Boolean enable) {
        flashChannelEnable = enable;
    }

    @Override
    public Boolean isFlashChannelEnable() {
        return flashChannelEnable;
    }

    @Override
    public Boolean isRTSChannelEnable() {
        return RTSChannelEnable;
    }

    @Override
    public Boolean isRTSDataSaveToFlash() {
        return RTSDataSaveToFlash;
    }

    @Override
    public DataStreamMode getDataStreamMode() {
        return calculateMode();
    }

    @Override
    public void setDataStreamMode(DataStreamMode mode, Callback callback) {
        // Completes at once with a null map and no onStart when the mode already matches; this
        // goes through calculateMode, so the channel flags must already be set.
        if (mode == getDataStreamMode()) {
            callback.onComplete(null);
            return;
        }
        if (mode == DataStreamMode.LiveMode) {
            switchToLiveMode(callback);
        } else if (mode == DataStreamMode.FullDualMode) {
            switchToFullDualMode(callback);
        } else if (mode == DataStreamMode.DualMode) {
            switchToDualMode(callback);
        } else if (mode == DataStreamMode.RTSMode) {
            switchToRTSMode(callback);
        } else if (mode == DataStreamMode.None) {
            switchToNone(callback);
        }
    }

    public void execute(CommandRequest.Builder builder, Callback callback) {
        // Changes the caller's builder in place: the timeout becomes 3000 ms, replacing any
        // timeout already set, and flagTransient is added.
        builder.setTimeout(3000L);
        builder.addParam("flagTransient", true);
        DeviceCommandManager.getInstance().executeCommand(mDevice, builder.build(), callback);
    }

    @Override
    public void switchToLiveMode(final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder()
                .setType(1024)
                .addParam("open", true);
        // The outer callback is the only one that forwards onStart to the caller; the nested
        // callback passes on only cancel, complete and error.
        execute(builder, new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // Runs only after command 1024 succeeds; if this one fails, 1024 stays applied on
                // the device while the flags keep their old values.
                CommandRequest.Builder builder = new CommandRequest.Builder()
                        .setType(1025)
                        .addParam("open", false);
                execute(builder, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        flashChannelEnable = true;
                        RTSChannelEnable = false;
                        postModeSwitchEvent();
                        callback.onComplete(map);
                    }

                    @Override
                    public void onError(int i, String s) {
                        callback.onError(i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
    }

    /**
     * Reports error 5100 synchronously, without onStart and without sending any command, so no
     * switch into DualMode happens through this class.
     */
    @Override
    public void switchToDualMode(final Callback callback) {
        // 该固件版本不支持 DualMode
        callback.onError(5100, "not support data stream mode: " + DataStreamMode.DualMode + ", 1.4.0 < fw version < 2.2.0");
    }

    @Override
    public void switchToFullDualMode(final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder()
                .setType(1024)
                .addParam("open", true);
        execute(builder, new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder = new CommandRequest.Builder()
                        .setTimeout(3000L)
                        .setType(1025)
                        .addParam("open", true);
                execute(builder, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        // Only the two channel flags change; RTSDataSaveToFlash stays TRUE, so the
                        // resulting mode reads as FullDualMode.
                        flashChannelEnable = RTSChannelEnable = true;
                        postModeSwitchEvent();
                        callback.onComplete(map);
                    }

                    @Override
                    public void onError(int i, String s) {
                        callback.onError(i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
    }

    @Override
    public void switchToRTSMode(final Callback callback) {
        // Sends 1024 closed and then 1025 open, the reverse of live mode's two values.
        CommandRequest.Builder builder = new CommandRequest.Builder()
                .setType(1024)
                .addParam("open", false);
        execute(builder, new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder = new CommandRequest.Builder()
                        .setType(1025)
                        .addParam("open", true);
                execute(builder, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        flashChannelEnable = false;
                        RTSChannelEnable = true;
                        postModeSwitchEvent();
                        callback.onComplete(map);
                    }

                    @Override
                    public void onError(int i, String s) {
                        callback.onError(i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
    }

    @Override
    public void switchToNone(final Callback callback) {
        // Closes both 1024 and 1025; after success both channel flags are false and calculateMode
        // returns None.
        CommandRequest.Builder builder = new CommandRequest.Builder()
                .setType(1024)
                .addParam("open", false);
        execute(builder, new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder = new CommandRequest.Builder()
                        .setType(1025)
                        .addParam("open", false);
                execute(builder, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        flashChannelEnable = false;
                        RTSChannelEnable = false;
                        postModeSwitchEvent();
                        callback.onComplete(map);

                    }

                    @Override
                    public void onError(int i, String s) {
                        callback.onError(i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
    }

    /**
     * 发送模式切换事件
     */
    public void postModeSwitchEvent() {
        // Only non-null flags are included; RTSDataSaveToFlash is set in the constructor and never
        // cleared, so rtsFlashSave is always present.
        Map<String, Boolean> map = new HashMap<>();
        if (flashChannelEnable != null) map.put("flashEnable", flashChannelEnable);
        if (RTSChannelEnable != null) map.put("rtsEnable", RTSChannelEnable);
        if (RTSDataSaveToFlash != null) map.put("rtsFlashSave", RTSDataSaveToFlash);
        DataStreamConfig.postSwitchEvent(mDevice, map);
    }

    public void checkPatchStatus(Callback callback) {
        // With no master or no cached patch status, command 1017 is sent and its callbacks go
        // straight to the caller.
        if (ecgDeviceMaster == null || ecgDeviceMaster.getPatchStatus() == null) {
            CommandRequest.Builder builder = new CommandRequest.Builder()
                    .setType(1017);
            execute(builder, callback);
            return;
        }
        // On the cached path the callback gets onStart and then onComplete synchronously, with the
        // patch status object under the key "data".
        callback.onStart();
        Map<String, Object> map = new HashMap<>();
        map.put("data", ecgDeviceMaster.getPatchStatus());
        callback.onComplete(map);
    }

}
