/*
 * Switches a patch between streaming modes by reading its status, sending a fixed chain of
 * numbered commands, and then recording the resulting channel flags. Each public switch method
 * calls checkPatchStatus, parses the reply's "data" entry into a PatchStatusInfo, and hands it to
 * the matching realSwitchTo method. Those methods nest execute calls, so each command is sent only
 * after the previous one completes. The first error at any level goes to the caller's onError and
 * ends the chain. On success they set the inherited flashChannelEnable, RTSChannelEnable and
 * RTSDataSaveToFlash fields, call postModeSwitchEvent, and pass the last command's reply to the
 * caller's onComplete.
 */
package com.brirotro.sdk.device.vv330.v2_2_0;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.v2_1_0.DataStreamConfig_v2_1_0;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;

/**
 * Extends the v2.1.0 stream configuration, overriding the mode switches so that each one reads the
 * patch status first and sets the flash-saving flag according to the reported values.
 */
public class DataStreamConfig_v2_2_0 extends DataStreamConfig_v2_1_0 {

    public DataStreamConfig_v2_2_0(EcgDeviceMaster master, Device device) {
        super(master, device);
    }

    @Override
    public DataStreamMode getDataStreamMode() {
        return calculateMode();
    }

    @Override
    public void switchToDualMode(Callback callback) {
        checkPatchStatus(new Callback() {
            @Override
            public void onComplete(Map<String, Object> responseData) {
                // The same parse of the "data" entry opens all four switch overrides, so
                // PatchStatusInfo fields are read only after the status reply arrives.
                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(responseData, "data", PatchStatusInfo.class);
                // Dual mode is accepted only for an acc rate of 5 together with an ecg rate of
                // 128. For example, acc 5 with ecg 256 fails with code 5100 before any switch
                // command is sent.
                if (patchStatusInfo.accSampleFrequency == 5 && patchStatusInfo.ecgSampleFrequency == 128) {
                    realSwitchToDualMode(patchStatusInfo, callback);
                } else {
                    callback.onError(5100, "not supported mode switch operation: only support for acc(5Hz) and ecg(128Hz)");
                }
            }

            // A status-check failure reaches the caller with its original code and message, and no
            // switch command follows.
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    @Override
    public void switchToFullDualMode(Callback callback) {
        checkPatchStatus(new Callback() {
            @Override
            public void onComplete(Map<String, Object> responseData) {
                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(responseData, "data", PatchStatusInfo.class);
                // Unlike switchToDualMode, there is no frequency check: any parsed status goes
                // straight to the switch.
                realSwitchToFullDualMode(patchStatusInfo, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    @Override
    public void switchToRTSMode(Callback callback) {
        checkPatchStatus(new Callback() {
            @Override
            public void onComplete(Map<String, Object> responseData) {
                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(responseData, "data", PatchStatusInfo.class);
                // Same status-then-switch pattern as full dual mode, also without a frequency
                // check.
                realSwitchToRTSMode(patchStatusInfo, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    @Override
    public void switchToLiveMode(Callback callback) {
        checkPatchStatus(new Callback() {
            @Override
            public void onComplete(Map<String, Object> responseData) {
                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(responseData, "data", PatchStatusInfo.class);
                realSwitchToLiveMode(patchStatusInfo, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    @Override
    public void switchToNone(final Callback callback) {
        // Keeps the parent's behaviour unchanged; no status check is made first.
        super.switchToNone(callback);
    }

    /**
     * Sends 1024 and then 1025, both with open set true. It ends with both channel flags true and
     * RTSDataSaveToFlash false, whatever the patch reported.
     */
    public void realSwitchToDualMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder().setType(1024).addParam("open", true);
        execute(builder, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                CommandRequest.Builder builder = new CommandRequest.Builder().setType(1025).addParam("open", true);
                execute(builder, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // If the patch already reports flash saving off, no third command is sent.
                        // Otherwise command 2010 runs first, and the local flag becomes false only
                        // after it completes.
                        if (patchStatusInfo.RTSDataSaveToFlash == false) {
                            // The flags are written before postModeSwitchEvent and the caller's
                            // onComplete, so both run after the new state is set.
                            flashChannelEnable = RTSChannelEnable = true;
                            RTSDataSaveToFlash = false;
                            postModeSwitchEvent();
                            callback.onComplete(data);
                        } else {
                            CommandRequest.Builder builder = new CommandRequest.Builder().setType(2010);
                            execute(builder, new Callback() {
                                @Override
                                public void onComplete(Map<String, Object> data) {
                                    flashChannelEnable = RTSChannelEnable = true;
                                    RTSDataSaveToFlash = false;
                                    postModeSwitchEvent();
                                    callback.onComplete(data);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    // A failure here leaves 1024 and 1025 already sent, and the
                                    // flags keep their previous values.
                                    callback.onError(code, msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            // Only this first command relays onStart; the nested commands do not.
            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    /**
     * Sends 1024 and 1025 with open true, each with a timeout of 3000. With acc 25 and flash
     * saving off, it ends with both channels on and RTSDataSaveToFlash false, copied from the
     * patch. With acc 5 and flash saving off, it adds 2009 and ends with all three flags true.
     */
    public void realSwitchToFullDualMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        CommandRequest.Builder builder;

        builder = new CommandRequest.Builder().setType(1024).setTimeout(3000L).addParam("open", true);
        execute(builder, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                CommandRequest.Builder builder = new CommandRequest.Builder().setType(1025).setTimeout(3000L).addParam("open", true);
                execute(builder, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // Only at an acc rate of 5 is RTSDataSaveToFlash forced true; at any other
                        // rate the patch's own value is kept.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            flashChannelEnable = RTSChannelEnable = true;
                            RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            postModeSwitchEvent();
                            callback.onComplete(data);
                        } else {//5HZ ODR
                            // When the patch already saves to flash, 2009 is skipped and the flags
                            // are set directly.
                            if (patchStatusInfo.RTSDataSaveToFlash) {
                                flashChannelEnable = RTSChannelEnable = RTSDataSaveToFlash = true;
                                postModeSwitchEvent();
                                callback.onComplete(data);
                            } else {
                                // The flags change only after 2009 completes; on error they keep
                                // their previous values.
                                CommandRequest.Builder builder = new CommandRequest.Builder().setType(2009).setTimeout(3000L);
                                execute(builder, new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        flashChannelEnable = RTSChannelEnable = RTSDataSaveToFlash = true;
                                        postModeSwitchEvent();
                                        callback.onComplete(data);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        callback.onError(code, msg);
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
            }

            // An error from the first command stops the chain before 1025 is sent.
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Opens 1024 but sends 1025 with open false. The end state therefore has flashChannelEnable
     * true and RTSChannelEnable false, matching the two open values.
     */
    public void realSwitchToLiveMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder().setType(1024).addParam("open", true);
        execute(builder, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                CommandRequest.Builder builder = new CommandRequest.Builder().setType(1025).addParam("open", false);
                execute(builder, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // Uses the same acc-rate rule as full dual mode: only at 5 is flash saving
                        // forced on, through 2009 when the patch reports it off.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            flashChannelEnable = true;
                            RTSChannelEnable = false;
                            RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            postModeSwitchEvent();
                            callback.onComplete(data);
                        } else {//5HZ ODR
                            if (patchStatusInfo.RTSDataSaveToFlash) {
                                flashChannelEnable = true;
                                RTSChannelEnable = false;
                                RTSDataSaveToFlash = true;
                                postModeSwitchEvent();
                                callback.onComplete(data);
                            } else {
                                // Here only 2009 carries an explicit timeout of 3000; the 1024 and
                                // 1025 builders set none.
                                CommandRequest.Builder builder = new CommandRequest.Builder().setType(2009).setTimeout(3000L);
                                execute(builder, new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        flashChannelEnable = true;
                                        RTSChannelEnable = false;
                                        RTSDataSaveToFlash = true;
                                        postModeSwitchEvent();
                                        callback.onComplete(data);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        callback.onError(code, msg);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Mirror of live mode: 1024 is sent with open false and 1025 with open true. It ends with
     * flashChannelEnable false and RTSChannelEnable true.
     */
    public void realSwitchToRTSMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        CommandRequest.Builder builder = new CommandRequest.Builder().setType(1024).addParam("open", false);
        execute(builder, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                CommandRequest.Builder builder = new CommandRequest.Builder().setType(1025).addParam("open", true);
                execute(builder, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // Only the channel flags differ from live mode. RTSDataSaveToFlash follows
                        // the same rule; for example, acc 5 with saving off sends 2009 and ends
                        // with the flag true.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            flashChannelEnable = false;
                            RTSChannelEnable = true;
                            RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            postModeSwitchEvent();
                            callback.onComplete(data);
                        } else {//5HZ ODR
                            if (patchStatusInfo.RTSDataSaveToFlash) {
                                flashChannelEnable = false;
                                RTSChannelEnable = true;
                                RTSDataSaveToFlash = true;
                                postModeSwitchEvent();
                                callback.onComplete(data);
                            } else {

                                // No command in this method sets a timeout, including this 2009
                                // request.
                                CommandRequest.Builder builder = new CommandRequest.Builder().setType(2009);
                                execute(builder, new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        flashChannelEnable = false;
                                        RTSChannelEnable = true;
                                        RTSDataSaveToFlash = true;
                                        postModeSwitchEvent();
                                        callback.onComplete(data);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        callback.onError(code, msg);
                                    }
                                });


                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            // As in realSwitchToDualMode, onStart is relayed only from the first command.
            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }
}
