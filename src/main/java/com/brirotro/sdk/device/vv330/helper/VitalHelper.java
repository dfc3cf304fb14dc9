/*
 * Wraps certain device command types with extra steps before results reach the caller.
 * handleRequest picks a wrapper by request type, and each wrapper chains single-command reads
 * through nested callbacks, so each command is sent only after the previous one completes. Any
 * error ends the chain and goes straight to the caller's callback. The reads turn the device's
 * error 4024 into default values so a chain can keep going. ACC rates are scaled between the base
 * value the device stores and the value the caller sees, using the sampling-rate multiple read
 * from the device.
 */
package com.brirotro.sdk.device.vv330.helper;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.bp5s.DeviceCommandManager;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Helper;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.patchcommand.PatchStatusCommand;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;

public class VitalHelper {

    public static final String TAG = "VitalHelper";

    /**
     * 检查设备状态
     */
    private static void checkPatchStatusInternal(final Device device, final Callback callback) {
        // Sends a type 1017 request with a 3000 ms timeout and passes the reply map through
        // unchanged. Unlike the other single reads here, it has no 4024 fallback, so every error
        // reaches the caller.
        CommandRequest checkPatchStatusRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(1017).build();
        DeviceCommandManager.getInstance().sendCommand(device, checkPatchStatusRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Reads the multiple, then the base ACC rate, then the status, in that order, because both
     * rates are needed to fill in the status object. The request argument is not used, since each
     * step builds its own request.
     */
    private static void checkPatchStatusWrapper(final Device device, final CommandRequest request, final Callback callback) {
        postOnStart(callback);
        //先查询多倍采样率
        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                // 获取多倍采样率
                final Integer multiple = MapUtils.parserMapValue(data, "multiple", Integer.class, 1);
                //再查询获得基础采样率
                readAccFrequencyInternal(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // 获取基础采样率
                        final Integer accFrequency = MapUtils.parserMapValue(data, "accFrequency", Integer.class, 5);
                        //最后再检查设备状态
                        checkPatchStatusInternal(device, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> data) {
                                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(data, "data", PatchStatusInfo.class);
                                patchStatusInfo.samplingMultiple = multiple;
                                //将算出来的ACC采样率赋值给PatchStatusInfo中的accSampleFrequency
                                patchStatusInfo.accSampleFrequency = accFrequency * multiple;
                                //ECG基础采样率为128
                                patchStatusInfo.ecgSampleFrequency = 128 * multiple;
                                Map<String, Object> resMap = new HashMap<>();
                                resMap.put("data", patchStatusInfo);
                                PatchStatusCommand.PatchStatusResult result = new PatchStatusCommand.PatchStatusResult();
                                result.info = patchStatusInfo;
                                result.device = device;
                                // The event is posted before the callback runs, and it is posted
                                // even when the callback is null, so event subscribers still get
                                // the status.
                                EventBusHelper.getDefault().post(result);
                                LogUtils.i(TAG, "VitalHelper.checkPatchStatus.onComplete" + GSON.toJson(resMap));
                                if (callback != null) {
                                    callback.onComplete(resMap);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (callback != null) {
                                    callback.onError(code, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Unpacks the command and dispatches it through the overload below, with the same return
     * value.
     */
    public static boolean handleRequest(RealCommand realCommand) {
        return handleRequest(realCommand.getDevice(), realCommand.getRequest(), realCommand.getCallback());
    }

    /**
     * 判断ACC采样率是否合法
     *
     * @param multiple     多倍频数
     * @param accFrequency 设置/读取的ACC采样率
     */
    private static boolean isAccFrequencyValid(Device device, Callback callback, int multiple, int accFrequency) {
        if (multiple == 1) {
            if (accFrequency != 5 && accFrequency != 10 && accFrequency != 25
                    && accFrequency != 50 && accFrequency != 125 && accFrequency != 250) {
                String msg = "accFrequency must be one of [5, 10, 25, 50, 125, 250], "
                        + "input accFrequency = " + accFrequency
                        + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device)
                        + ", #onError"
                        + ": type = writeAccSamplingFrequency, code = 5000, msg = "
                        + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        } else if (multiple == 2) {
            if (accFrequency != 10 && accFrequency != 20 && accFrequency != 50
                    && accFrequency != 100 && accFrequency != 250) {
                String msg = "accFrequency must be one of [10, 20, 50, 100, 250], "
                        + "input accFrequency = " + accFrequency
                        + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device)
                        + ", #onError"
                        + ": type = writeAccSamplingFrequency, code = 5000, msg = "
                        + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        } else if (multiple == 4) {
            if (accFrequency != 20 && accFrequency != 40 && accFrequency != 100
                    && accFrequency != 200) {
                String msg = "accFrequency must be one of [20, 40, 100, 200], "
                        + "input accFrequency = " + accFrequency
                        + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device)
                        + ", #onError"
                        + ": type = writeAccSamplingFrequency, code = 5000, msg = "
                        + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Posts onStart to the main looper, so it runs later on the main thread whatever thread called
     * this. A null callback is skipped when the runnable runs.
     */
    private static void postOnStart(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * 读取ACC采样率的基础数值
     */
    private static void readAccFrequencyInternal(final Device device, final Callback callback) {
        // Sends a type 3011 request with a 3000 ms timeout. The reply map carries the base rate,
        // which the caller must still multiply by the multiple.
        CommandRequest readAccFrequencyRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(3011).build();
        DeviceCommandManager.getInstance().sendCommand(device, readAccFrequencyRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On 4024 the chain still completes, with a map holding base rate 5, so the
                // wrappers above can go on to their next step.
                if (code == 4024) {
                    //该错误码证明当前设备没有应答此command，使用默认值
                    Map<String, Object> resMap = new HashMap<>();
                    resMap.put("accFrequency", 5);
                    callback.onComplete(resMap);
                    return;
                }
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 读取ACC采样率
     */
    private static void readAccSamplingFrequencyWrapper(final Device device, final CommandRequest request, final Callback callback) {
        // Reads the multiple first and the base rate second, so the rate can be scaled before it
        // is returned.
        postOnStart(callback);
        //先查询多倍采样率
        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                // 获取多倍采样率
                final Integer multiple = MapUtils.parserMapValue(data, "multiple", Integer.class, 1);

                readAccFrequencyInternal(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> dataReadAccFrequency) {
                        // Copies the reply so that the map from the read is not changed when the
                        // scaled value is put in.
                        Map<String, Object> resMap = new HashMap<>(dataReadAccFrequency);
                        Integer accFrequency = MapUtils.parserMapValue(resMap, "accFrequency", Integer.class);
                        // Example: base 50 with multiple 2 returns 100. If the reply has no rate,
                        // the map is returned unscaled, with no default filled in.
                        if (accFrequency != null) {
                            resMap.put("accFrequency", accFrequency * multiple);
                        }
                        if (callback != null) {
                            callback.onComplete(resMap);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 查询通道数量
     */
    private static void readChannelNumberInternal(Device device, final Callback callback) {
        // Sends a type 1021 request with a 3000 ms timeout and returns the reply map as it is.
        CommandRequest reaChannelNumberRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(1021).build();
        DeviceCommandManager.getInstance().sendCommand(device, reaChannelNumberRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024) {
                    //该错误码证明当前设备没有应答此command，使用默认值
                    Map<String, Object> resMap = new HashMap<>();
                    // The fallback map holds the key with a null value, so the String default of
                    // null in readDeviceInfoWrapper applies.
                    resMap.put("channelNumber", null);
                    callback.onComplete(resMap);
                    return;
                }
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 读取设备的信息
     */
    private static void readDeviceInfoInternal(Device device, final Callback callback) {
        // Sends a type 1018 request with a 3000 ms timeout. Any error goes to the caller, since no
        // fallback is made here.
        CommandRequest readDeviceInfoRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(1018).build();
        DeviceCommandManager.getInstance().sendCommand(device, readDeviceInfoRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 读取设备的信息
     * 加入了读取到的产品类型和通道数量
     */
    private static void readDeviceInfoWrapper(final Device device, CommandRequest request, final Callback callback) {
        // Reads the product type, then the channel count, then the device info, and merges the
        // first two into the last reply. The request argument is not used.
        postOnStart(callback);
        //先查询产品类型
        readProductTypeInternal(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                final Integer productType = MapUtils.parserMapValue(data, "productType", Integer.class, 0);
                //再查询通道数量
                readChannelNumberInternal(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        final String channelNumber = MapUtils.parserMapValue(data, "channelNumber", String.class, null);
                        //最后再读取设备信息
                        readDeviceInfoInternal(device, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> data) {
                                //将产品类型和通道数量放入data，返回给用户层
                                data.put("productType", productType);
                                data.put("channelNumber", channelNumber);
                                //获取handler查询到ECG采样率返回给用户方便使用
                                Integer samplingFreAcc = DeviceInfoUtils.getEcgSamplingFrequency(DeviceHub.getInstance().getOrCreateHandler(device).getDevice());
                                data.put("ecgSamplingFrequency", samplingFreAcc.intValue() + "Hz");
                                LogUtils.i(TAG, "VitalHelper.readDeviceInfoWrapper.onComplete" + GSON.toJson(data));
                                if (callback != null) {
                                    callback.onComplete(data);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (callback != null) {
                                    callback.onError(code, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 读取产品类型
     */
    private static void readProductTypeInternal(Device device, final Callback callback) {
        // Sends a type 2030 request with a 3000 ms timeout and returns the reply map as it is.
        CommandRequest readProductTypeRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(2030).build();
        DeviceCommandManager.getInstance().sendCommand(device, readProductTypeRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024) {
                    //该错误码证明当前设备没有应答此command，使用默认值
                    Map<String, Object> resMap = new HashMap<>();
                    // The fallback value 0 matches the default readDeviceInfoWrapper uses when the
                    // key is missing.
                    resMap.put("productType", 0);
                    callback.onComplete(resMap);
                    return;
                }
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 读取设备的采样率的倍数
     */
    private static void readSamplingFrequencyMultiple(Device device, final Callback callback) {
        // Sends a type 2024 request with a 3000 ms timeout. Every wrapper that scales ACC rates
        // starts with this read.
        CommandRequest readSamplingFrequencyMultipleRequest = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(2024).build();
        DeviceCommandManager.getInstance().sendCommand(device, readSamplingFrequencyMultipleRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024) {
                    //该错误码证明当前设备没有应答此command，使用默认值
                    Map<String, Object> resMap = new HashMap<>();
                    // Multiple 1 makes every caller treat base rates as final rates, with no
                    // scaling.
                    resMap.put("multiple", 1);
                    callback.onComplete(resMap);
                    return;
                }
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 给设备发送命令回ACK应答
     */
    static void sendAck(Device device) {
        // A null device sends nothing. Only devices that DeviceInfoUtils.isVV310 accepts get the
        // flash command, and its result is dropped by DefaultCallback.
        if (device == null) {
            return;
        }
        if (DeviceInfoUtils.isVV310(device)) {
            AckHandler.sendFlashCommand(device, 0, 255,
                    3000, false, 2,
                    true, new DefaultCallback());
        }
    }

    /**
     * 查询设备是否已经开始采样
     *
     * @param isFirstIn 是否是第一次进入
     * @param device    设备对象
     * @param request   请求对象
     * @param callback  回调接口
     */
    static void startSamplingWrapper(final boolean isFirstIn, final Device device, final CommandRequest request, final Callback callback) {
        // Checks the status once and acts on it. When isFirstIn is true and sampling is off, it
        // sends the start command and, once that completes, calls itself again with isFirstIn
        // false. The second pass never sends the start command, so at most one retry happens and
        // it always ends in success or an error.
        postOnStart(callback);
        checkPatchStatusInternal(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(data, "data", PatchStatusInfo.class);
                //判断patch是否charging
                if (patchStatusInfo.batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING) {
                    if (callback != null) {
                        callback.onError(4104, "patch on charging");
                    }
                    return;
                }
                //1. 判断是否开始采样
                if (patchStatusInfo.isSampling()) {

                    // The ack is sent whenever sampling is found, on the first pass and on the
                    // re-check alike, and before the lead check, so it is sent even when 4103
                    // follows.
                    sendAck(device);

                    //2. 判断导联是否正常
                    if (!patchStatusInfo.isLeadOn()) {
                        if (callback != null) {
                            callback.onError(4103, "patch already start sampling, but lead off");
                        }
                        return;
                    }

                    //3. 返回结果
                    //3.1 isFirstIn为true，第一次进入，返回正在采样的错误码
                    //3.2 isFirstIn为false，本次进入是在发送开始采样命令之后重新检查，直接返回成功
                    if (isFirstIn) {
                        // For VV310 devices the original request is sent again and its result is
                        // dropped. The caller still gets 4017.
                        if (DeviceInfoUtils.isVV310(device)) {
                            DeviceCommandManager.getInstance().sendCommand(device, request, new DefaultCallback());
                        }
                        if (callback != null) {
                            callback.onError(4017, "patch are sampling");
                        }
                    } else {
                        if (callback != null) {
                            // On the re-check, sampling with the lead on counts as success, and
                            // the map passed is null.
                            callback.onComplete(null);
                        }
                    }
                } else if (!isFirstIn) {
                    // Still not sampling when checked again after the start command: the start
                    // failed, as VitalHelper_VV310 reports it.
                    if (callback != null) {
                        callback.onError(3200, "patch not sampling");
                    }
                } else {
                    // First pass with sampling off: the start command is sent. If it fails, its
                    // error goes straight to the caller and no re-check takes place.
                    DeviceCommandManager.getInstance().sendCommand(device, request, new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> data) {
                            RxTimer rxTimer = new RxTimer();
                            // Waits 3000 ms after the start command completes before checking the
                            // status again.
                            rxTimer.timer(3000, new RxTimer.RxAction() {
                                @Override
                                public void action(long number) {
                                    // Re-checks three seconds after the start command completes,
                                    // with isFirstIn false. If sampling is now active and the lead
                                    // is on, the caller gets success with a null map. If sampling
                                    // is still not active, the caller gets error 3200.
                                    startSamplingWrapper(false, device, request, callback);
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (callback != null) {
                                callback.onError(code, msg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 设置ACC采样率
     */
    private static void writeAccSamplingFrequencyWrapper(final Device device, final CommandRequest request, final Callback callback) {
        // Validates the target rate against the device's multiple, converts it to a base rate, and
        // then sends the caller's own request.
        postOnStart(callback);

        //1. 判断参数是否合法
        final Integer targetAccFrequency = MapUtils.parserMapValue(request.getParams(), "accFrequency", Integer.class);
        // A missing target rate ends with 3200 before any command is sent to the device.
        if (targetAccFrequency == null) {
            if (callback != null) {
                callback.onError(3200, "empty target acc frequency!");
            }
            return;
        }

        //2.读取设备的多倍采样率
        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                // If the multiple cannot be read from the reply, it counts as 1, so the allowed
                // rates are those for the base set.
                Integer multiple = MapUtils.parserMapValue(data, "multiple", Integer.class, 1);
                //3.判断输入的采样率是否合法
                if (!isAccFrequencyValid(device, callback, multiple, targetAccFrequency)) {
                    return;
                }
                //4.除以倍数取得真实的基础采样率
                Integer newAccFrequency = targetAccFrequency / multiple;
                // Overwrites the value in the request's own params map, so the device gets the
                // base rate and the request object keeps that value afterwards.
                request.getParams().put("accFrequency", newAccFrequency);
                //5.再调用原方法
                DeviceCommandManager.getInstance().sendCommand(device, request, callback);
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Returns true when the type is handled here; the result then comes later through the
     * callback. Returns false for any other type, in which case nothing is sent and the callback
     * is not called.
     */
    public static boolean handleRequest(Device device, CommandRequest request, Callback callback) {
        // Type 1009 enters the start flow with isFirstIn true, so sampling that is already running
        // is reported as 4017.
        if (request.getType() == 1009) {
            LogUtils.d("handleRequest type = startSampling");
            startSamplingWrapper(true, device, request, callback);
            return true;
        } else if (request.getType() == 127) {
            LogUtils.d("handleRequest type = startSampling");
            // Type 127 is handed to CheckmeO2Helper with the same device, request and callback.
            CheckmeO2Helper.syncHistoryData(device, request, callback);
            return true;
        } else if (request.getType() == 1017) {
            LogUtils.d("handleRequest type = checkPatchStatus");
            checkPatchStatusWrapper(device, request, callback);
            return true;
        } else if (request.getType() == 3011) {
            LogUtils.d("handleRequest type = readAccSamplingFrequency");
            readAccSamplingFrequencyWrapper(device, request, callback);
            return true;
        } else if (request.getType() == 3012) {
            LogUtils.d("handleRequest type = writeAccSamplingFrequency");
            writeAccSamplingFrequencyWrapper(device, request, callback);
            return true;
        } else if (request.getType() == 1018) {
            LogUtils.d("handleRequest type = readDeviceInfo");
            readDeviceInfoWrapper(device, request, callback);
            return true;
        }

        return false;
    }
}
