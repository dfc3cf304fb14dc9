/*
 * Tracks three data-stream flags for a device and changes its streaming mode by sending commands
 * through DeviceCommandManager. The flags FlashDataSend, RTSDataSend and RTSDataSaveToFlash are
 * the only state. getDataStreamMode derives a DataStreamMode from them, and setDataStreamMode
 * hands off to the switchTo method for the requested mode. Each switch sends a first command, then
 * reads the save-to-flash flag of ecgDeviceMaster's patch status to decide whether a second
 * command is needed. Only after the last command completes does it write the new flags, post a
 * switch event and complete the caller's callback; errors and cancels go straight to the caller
 * and leave the flags unchanged.
 */
package com.brirotro.sdk.device.vv330.v1_4_0;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.IDataStreamConfig;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.bp5s.DeviceCommandManager;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataStreamConfig_v1_4_0 implements IDataStreamConfig, Serializable {

    /**
     * Read inside each switch's completion handler to decide whether a second command is needed,
     * so it and its patch status must be non-null by the time the first command completes.
     */
    public EcgDeviceMaster ecgDeviceMaster;
    /**
     * Every getter reads a null flag as false, which lets these three fields start out unset
     * without breaking mode calculation.
     */
    public Boolean FlashDataSend;
    public Boolean RTSDataSend;
    public Boolean RTSDataSaveToFlash;
    public Device mDevice;

    public DataStreamConfig_v1_4_0(EcgDeviceMaster ecgDeviceMaster, Device device) {
        this.mDevice = device;
        this.ecgDeviceMaster = ecgDeviceMaster;

        // With RTSDataSend null and this flag true, calculateBLE41Mode returns LiveMode, so
        // setDataStreamMode(LiveMode) on a fresh instance completes at once and sends no command.
        this.FlashDataSend = true;
    }

    @Override
    public Boolean isFlashChannelEnable() {
        return FlashDataSend != null && FlashDataSend;
    }

    @Override
    public Boolean isRTSChannelEnable() {
        // There is no separate RTS channel flag here; the channel state is taken from the send
        // flag.
        return isRTSDataSend();
    }

    @Override
    public Boolean isRTSDataSend() {
        return RTSDataSend != null && RTSDataSend;
    }

    @Override
    public Boolean isRTSDataSaveToFlash() {
        return RTSDataSaveToFlash != null && RTSDataSaveToFlash;
    }

    @Override
    public DataStreamMode getDataStreamMode() {
        return calculateBLE41Mode();
    }

    @Override
    public void setDataStreamMode(DataStreamMode dataStreamMode, final Callback callback) {
        // When the mode already matches, the callback gets onComplete with a null map and no
        // onStart, and nothing is sent.
        if (dataStreamMode == getDataStreamMode()) {
            callback.onComplete(null);
            return;
        }
        if (dataStreamMode == DataStreamMode.LiveMode) {
            switchToLiveMode(callback);
        } else if (dataStreamMode == DataStreamMode.FullDualMode) {
            switchToFullDualMode(callback);
        } else if (dataStreamMode == DataStreamMode.DualMode) {
            switchToDualMode(callback);
        } else if (dataStreamMode == DataStreamMode.RTSMode) {
            switchToRTSMode(callback);
        } else {
            // None and UNRECOGNIZED both end here, and switchToNone reports error 4024 in every
            // case.
            switchToNone(callback);
        }
    }

    @Override
    public void setFlashChannelEnable(Boolean value) {
        // A null value is ignored, so unlike the other two flags this one can't be reset to null
        // through its setter.
        if (value == null) return;
        FlashDataSend = value;
    }

    @Override
    public void setRTSDataSaveToFlash(Boolean value) {
        RTSDataSaveToFlash = value;
    }

    @Override
    public void setRTSDataSend(Boolean value) {
        RTSDataSend = value;
    }


    /**
     * Builds a request of the given type marked flagTransient and passes it, with the caller's
     * callback, to the shared DeviceCommandManager, which delivers the result callbacks.
     */
    private void execute(int type, Callback callback) {
        CommandRequest request = new CommandRequest.Builder().setType(type)
                .addParam("flagTransient", Boolean.valueOf(true))
                .build();
        DeviceCommandManager.getInstance().sendCommand(mDevice, request, callback);
    }

    /**
     * 发送模式切换事件
     */
    public void postModeSwitchEvent() {
        // Only non-null flags go into the event map; every successful switch sets all three, so
        // after one the map holds flashEnable, rtsEnable and rtsFlashSave.
        Map<String, Boolean> map = new HashMap<>();
        if (FlashDataSend != null) {
            map.put("flashEnable", FlashDataSend);
        }
        if (RTSDataSend != null) {
            map.put("rtsEnable", RTSDataSend);
        }
        if (RTSDataSaveToFlash != null) {
            map.put("rtsFlashSave", RTSDataSaveToFlash);
        }
        DataStreamConfig.postSwitchEvent(mDevice, map);
    }

    /**
     * 根据配置，计算模式
     */
    private DataStreamMode calculateBLE41Mode() {
        // Null flags read as false through the getters. Example: RTSDataSend true, FlashDataSend
        // true and RTSDataSaveToFlash false fail the first two tests and return DualMode at the
        // third; with FlashDataSend false instead, the fourth test returns RTSMode.
        if (!isRTSDataSend() && isFlashChannelEnable()) return DataStreamMode.LiveMode;
        if (isRTSDataSend() && isFlashChannelEnable() && isRTSDataSaveToFlash())
            return DataStreamMode.FullDualMode;
        if (isRTSDataSend() && isFlashChannelEnable() && !isRTSDataSaveToFlash())
            return DataStreamMode.DualMode;
        if (isRTSDataSend() && !isFlashChannelEnable()) return DataStreamMode.RTSMode;
        if (!isRTSDataSend() && !isFlashChannelEnable()) return DataStreamMode.None;
        return DataStreamMode.UNRECOGNIZED;
    }

    @Override
    public void switchToLiveMode(final Callback callback) {
        // Command 2005 goes first; the caller's onStart is passed on only from this outer
        // callback, since the nested callback does not forward it.
        execute(2005, new Callback() {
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
                // If the patch status already shows save-to-flash on, command 2009 is skipped;
                // otherwise 2009 must complete before the flags change. Both paths end with RTS
                // send off and flash send and save-to-flash on, which calculateBLE41Mode reads as
                // LiveMode.
                if (ecgDeviceMaster.getPatchStatus().RTSDataSaveToFlash) {
                    RTSDataSend = false;
                    RTSDataSaveToFlash = FlashDataSend = true;
                    postModeSwitchEvent();
                    callback.onComplete(map);
                    return;
                }
                execute(2009, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        RTSDataSend = false;
                        RTSDataSaveToFlash = FlashDataSend = true;
                        postModeSwitchEvent();
                        callback.onComplete(map);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // A failure here leaves command 2005 already applied on the device while
                        // the local flags keep their old values.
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
    public void switchToDualMode(final Callback callback) {
        // Command 2006 goes first; 2010 follows only when the patch status still shows
        // save-to-flash on. The end state is both channels on with saving off.
        execute(2006, new Callback() {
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
                // When the patch status already shows saving off, the flags are written at once
                // without a second command.
                if (!ecgDeviceMaster.getPatchStatus().RTSDataSaveToFlash) {
                    FlashDataSend = RTSDataSend = true;
                    RTSDataSaveToFlash = false;
                    postModeSwitchEvent();
                    callback.onComplete(map);
                    return;
                }
                execute(2010, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        Map<String, Boolean> info = new HashMap<>();
                        FlashDataSend = RTSDataSend = true;
                        RTSDataSaveToFlash = false;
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
    public void switchToFullDualMode(final Callback callback) {
        // Uses the same first command as dual mode; the second, 2009, is sent only when the patch
        // status shows save-to-flash off. All three flags end up true.
        execute(2006, new Callback() {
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
                if (ecgDeviceMaster.getPatchStatus().RTSDataSaveToFlash) {
                    RTSDataSend = FlashDataSend = RTSDataSaveToFlash = true;
                    postModeSwitchEvent();
                    callback.onComplete(map);
                    return;
                }
                execute(2009, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        RTSDataSend = FlashDataSend = RTSDataSaveToFlash = true;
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
        // Sends the same commands under the same condition as switchToFullDualMode, but records
        // flash send as off instead of on.
        execute(2006, new Callback() {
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
                if (ecgDeviceMaster.getPatchStatus().RTSDataSaveToFlash) {
                    RTSDataSend = RTSDataSaveToFlash = true;
                    FlashDataSend = false;
                    postModeSwitchEvent();
                    callback.onComplete(map);
                    return;
                }
                execute(2009, new Callback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        RTSDataSend = RTSDataSaveToFlash = true;
                        FlashDataSend = false;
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
    public void switchToNone(Callback callback) {
        // Answers synchronously on the calling thread with onStart followed by error 4024; no
        // command is sent and the flags stay as they were.
        callback.onStart();
        callback.onError(4024, "current firmware version not support switch to NoneMode");
    }

    public EcgDeviceMaster getEcgDeviceMaster() {
        // Looks the handler up from DeviceHub by mDevice rather than returning the ecgDeviceMaster
        // field, and returns null when this device's handler is not an EcgDeviceMaster. The field
        // itself is not updated.
        DeviceConnection deviceConnection = DeviceHub.getInstance().getOrCreateHandler(mDevice);
        if (deviceConnection instanceof EcgDeviceMaster) {
            return (EcgDeviceMaster) deviceConnection;
        }
        return null;
    }
}
