/*
 * Drives one blood-pressure monitor through the device manager singleton: it connects, runs a
 * fixed setup chain, sends commands through a control handle, and turns the device's JSON
 * notifications into callbacks, saved readings and listener events. Every request shares one
 * pendingCallback slot; a request is rejected while the slot is set, and otherwise stores its
 * callback there before sending the command. The matching notification branch then completes,
 * streams to, or fails that callback. After a link comes up the chain fetches the handle, forces
 * the mmHg unit, copies function info into the device extras, reports the device ready and starts
 * battery polling. History reads pass the slot through three callbacks in turn, and an optional
 * delete afterwards runs on a serialized task queue on an I/O thread.
 */
package com.brirotro.sdk.bp5s;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ellelor.communication.control.Bp5sControl;
import com.ellelor.communication.manager.iHealthDevicesCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.utils.EventBusHelper;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.bp5s.BP5SManager;
import com.brirotro.sdk.device.bp5s.IVVBP5SManager;
import com.brirotro.sdk.device.bp5s.ResultEnum;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Bp5sDeviceMaster extends DeviceConnection implements IVVBP5SManager {

    public static final String TAG = "DeviceMaster_BP5S";
    /**
     * Single slot for the callback of the request in flight; non-null means busy. The measurement,
     * history, battery, info, unit, mode and delete requests reject a new call while it is set,
     * stopMeasure excepted. It is emptied by takePendingCallback, by the history callbacks when
     * they finish, and by cleanup.
     */
    public Callback pendingCallback;
    /**
     * Last map delivered by a successful battery read, with keys battery and batteryStatus; null
     * until the first poll answers, and getBatteryLevel then gives -1.
     */
    public Map<String, Object> batteryData;
    /**
     * Command handle fetched in setupAfterConnect and null before it; the request methods answer
     * BP5_SDK_NOT_Initialize while it is null, and the disconnect methods return without acting.
     */
    public Bp5sControl control;
    /**
     * Id returned when connect registers the manager callback; it is used to filter events to this
     * device's address and to unregister on disconnect, on connect failure and in stopKeepAlive.
     */
    public int callbackId;
    public Disposable batteryTimer;
    /**
     * Serialized, so runnables posted from different threads are delivered one at a time; the
     * constructor subscribes it on the I/O scheduler, and cleanup completes it and sets it to
     * null.
     */
    public io.reactivex.subjects.Subject<Runnable> taskQueue = io.reactivex.subjects.PublishSubject.<Runnable>create().toSerialized();
    /**
     * Forwards data and status events to whichever listener field is set when the event arrives;
     * each method copies the field to a local once, so the null check and the call see the same
     * reference.
     */
    public DataReceiveListener dataReceiveListener = new DataReceiveListener() {
        @Override
        public void onReceiveData(Device device, Map<String, Object> data) {

            DataListener listener = dataListener;
            if (listener != null) {
                listener.onReceiveData(device, data);
            }

        }

        @Override
        public void onLeadStatusChange(Device device, boolean leadOff) {

            DeviceStatusListener listener = statusListener;
            if (null != listener) {
                listener.onLeadStatusChange(device, leadOff);
            }

        }

        @Override
        public void onFlashUploadFinish(Device device) {

            DeviceStatusListener listener = statusListener;
            if (null != listener) {
                listener.onFlashUploadFinish(device);
            }

        }

        @Override
        public void onFlashStatusChange(Device device, int status) {

            DeviceStatusListener listener = statusListener;
            if (null != listener) {
                listener.onFlashStatusChange(device, status);
            }

        }

        @Override
        public void onBatteryChange(Device device, Map<String, Object> data) {

            DeviceStatusListener listener = statusListener;
            if (null != listener) {
                listener.onBatteryChange(device, data);
            }

        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {

            DeviceStatusListener listener = statusListener;
            if (null != listener) {
                listener.onDeviceInfoUpdate(device, data);
            }
        }
    };
    // 0 = disconnected, 1 = connecting, 2 = connected, 3 = disconnecting
    public volatile int connectState = 0;
    /**
     * Receives the scan, connection and notify events that the manager delivers for callbackId;
     * notify events carry an action name and a JSON message, and each branch parses the message
     * before resolving or streaming to the pending callback.
     */
    public iHealthDevicesCallback iHealthCallback = new iHealthDevicesCallback() {

        // Pattern of the time strings in stored history records; DateFormat.parse turns them into
        // epoch milliseconds.
        public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

        @Override
        public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
            LogUtils.i(TAG, "onScanDevice - mac:" + mac + " - deviceType:" + deviceType
                    + " - rssi:" + rssi + " - manufactorData:" + manufactorData);
        }

        @Override
        public void onScanFinish() {
            super.onScanFinish();
        }

        @Override
        public void onScanError(String error, long wait_second) {
            LogUtils.e(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) +
                    ", please wait for " + wait_second + " ms");
        }

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status,
                                                  int errorID, Map manufactorData) {
            LogUtils.w(TAG, "mac:" + mac + " deviceType:" + deviceType + " status:" + status
                    + " errorid:" + errorID + " -manufactorData:" + manufactorData);
            LogUtils.e(TAG, mac + "       " + device.getId());

            //连接成功
            if (status == 1) {

                // Moves to state 2, tells the listener, then starts the setup chain in
                // setupAfterConnect.
                onConnected(mac);

            }
            //断开连接
            else if (status == 2) {

                // Unregisters before reporting so this instance stops receiving events for the
                // dropped link; a later connect registers again and gets a new callbackId.
                iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
                // Passes on whether the drop was requested through cancelConnect or
                // watchConnection, then resets the flag so the next unrequested drop reports
                // false.
                onDisconnected(mac, forceDisconnect);
                forceDisconnect = false;

            }
            //连接失败
            else if (status == 3) {

                iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
                // Goes through the onError override, which first sets connectState back to 0.
                onError(mac, 3106, "connect failed");
                forceDisconnect = false;

            }

        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            // Each notify is logged, then dispatched on its action string; an action that matches
            // no branch is only logged.
            LogUtils.i(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) + ", mac: " + mac);
            LogUtils.i(TAG, LogCommon.getPrefix(device,
                    Bp5sDeviceMaster.this) + ", deviceType: " + deviceType);
            LogUtils.i(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) + ", action: " + action);
            LogUtils.i(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) + ", message: " + message);

            // Battery answer: rebuilt as a map with battery and batteryStatus, which completes and
            // empties the slot; a message missing either field throws and the slot fails with
            // DATA_JSON_ERROR.
            if ("battery_bp".equals(action)) {

                try {
                    JsonObject batteryData = JsonParser.parseString(message).getAsJsonObject();
                    int battery = batteryData.get("battery").getAsInt();
                    int batteryStatus = batteryData.get("batteryStatus").getAsInt();
                    Map<String, Object> data = new HashMap<>();
                    data.put("battery", battery);
                    data.put("batteryStatus", batteryStatus);
                    LogUtils.v(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + GSON.toJson(data));
                    reportComplete(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    reportError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR
                            .toString() + ", " + e.getMessage());
                }

            }
            //离线检测功能已经被关闭
            else if ("disenable_offline_bp".equals(action)) {
                LogUtils.v(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", disable operation is success");
                reportComplete(null);
            }
            //离线检测功能已经被打开
            else if ("enable_offline_bp".equals(action)) {
                LogUtils.v(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", enable operation is success");
                reportComplete(null);
            }
            //操作超时
            else if ("action_communication_timeout".equals(action)) {
                JsonObject data = JsonParser.parseString(message).getAsJsonObject();
                String description = data.get("communication_timeout_description").getAsString();
                LogUtils.v(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) + ", " + description);
                // Fails the pending request with the action_timeout code, with the device's
                // description appended to the message.
                reportError(ResultEnum.action_timeout.code, ResultEnum.action_timeout
                        .msg + ", " + description);
            }
            /*
             * 错误信息回调
             * */
            else if ("error_bp".equals(action)) {
                JsonObject data = JsonParser.parseString(message).getAsJsonObject();
                int error = data.get("error").getAsInt();
                // Maps the device's numeric error to a ResultEnum entry and fails the pending
                // request with that entry's code and message.
                ResultEnum resultEnum = ResultEnum.valueOf(error);
                LogUtils.v(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + GSON.toJson(resultEnum));
                reportError(resultEnum.code, resultEnum.msg);
            }
            /**
             * 获取离线数据回调
             * */
            else if ("historicaldata_bp".equals(action)) {

                // History page: each record becomes a SampleData flagged as flash data, stamped
                // with the current RSSI and battery level, saved through DatabaseManager and
                // collected. The whole page then goes to the slot's callback without emptying the
                // slot, because during a history read that callback is the HistoryPageCallback,
                // which must stay installed for further pages.
                try {
                    JsonObject historical = JsonParser.parseString(message).getAsJsonObject();
                    JsonArray array = historical.getAsJsonArray("data");
                    List<SampleData> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject dataObject = array.get(i).getAsJsonObject();
                        String time = dataObject.get("time").getAsString();
                        int heart = dataObject.get("heartRate").getAsInt();
                        int sys = dataObject.get("sys").getAsInt();
                        int dia = dataObject.get("dia").getAsInt();
                        String dataID = dataObject.get("dataID").getAsString();
                        boolean flag_have_ihb = dataObject.get("flag_have_ihb").getAsBoolean();
                        int flag_hsd_status = dataObject.get("flag_hsd_status").getAsInt();
                        SampleData sampleData = new SampleData();
                        sampleData.deviceID = device.getId();
                        sampleData.deviceModel = device.getModel();
                        sampleData.deviceName = device.getName();
                        sampleData.putData(DataType.DataKey.flash, true);
                        sampleData.putData("dataID", dataID);
                        sampleData.putData(BP5SConstant.DataKeys.sys, sys);
                        sampleData.putData(BP5SConstant.DataKeys.dia, dia);
                        sampleData.putData(DataType.DataKey.rssi, device.getRssi());
                        sampleData.putData(DataType.DataKey.battery, getBatteryLevel());
                        sampleData.putData(BP5SConstant.DataKeys.heartRate, heart);
                        // Any non-zero status becomes true; for example 2 gives true and 0 gives
                        // false.
                        sampleData.putData(BP5SConstant.DataKeys.hsdValue, flag_hsd_status != 0);
                        sampleData.putData(BP5SConstant.DataKeys.arrhythmia, flag_have_ihb);
                        sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils
                                .toJson(device.getExtras()));

                        long utcTime;
                        try {
                            // On a parse failure the record is reported through onError and
                            // skipped by continue, so it is neither saved nor included in the
                            // page, while the later records are still handled.
                            utcTime = DateFormat.parse(time, TIME_FORMAT);
                            sampleData.setTime(utcTime);
                            sampleData.putData(DataType.DataKey.time, utcTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, LogCommon.getPrefix(device,
                                    Bp5sDeviceMaster.this) + ", " + e.getMessage());
                            // 返回异常
                            pendingCallback.onError(ResultEnum.DATA_JSON_ERROR.code, "error time " +
                                    "format(" + TIME_FORMAT + "): " + time);
                            continue;
                        }
                        // Receive time is the moment the page is handled here, not the measured
                        // time parsed above.
                        sampleData.putData(DataType.DataKey.receiveTime,
                                System.currentTimeMillis());
                        DatabaseManager.postDataSaveEvent(new VitalData(sampleData));
                        list.add(sampleData);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", list);
                    LogUtils.v(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + GSON.toJson(map));
                    pendingCallback.onComplete(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    pendingCallback.onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum
                            .DATA_JSON_ERROR.toString() + ", " + e.getMessage());
                }

            }
            /**
             * 获取离线数据个数回调
             * */
            else if ("offlinenum".equals(action)) {
                // Stored-record count: completes the slot with offlineNum; during readHistory the
                // slot holds the HistoryReadCallback, which then installs the page callback.
                try {
                    JsonObject offline = JsonParser.parseString(message).getAsJsonObject();
                    int offlineNum = offline.get("offlinenum").getAsInt();
                    Map<String, Object> offlineData = new HashMap<>();
                    offlineData.put("offlineNum", offlineNum);
                    reportComplete(offlineData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    reportError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR
                            .toString() + ", " + e.getMessage());
                }
            }
            /**
             * 单位显示回调
             * */
            else if ("action_show_unit_display".equals(action)) {

                // The unit answer has no data to pass on; when the unit was set during setup,
                // completing it moves the chain from setMmHgUnit on to readDeviceInfoAndSetup.
                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                reportComplete(null);

            }

            /**
             * 离线测量模式回调
             * */
            else if ("action_set_mode".equals(action)) {

                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                reportComplete(null);

            }
            /**
             * 返回离线测量是否打开
             * */
            else if ("is_enable_offline".equals(action)) {

                // Reports whether offline measuring is on, under the key isEnableOffline.
                try {
                    JsonObject object = JsonParser.parseString(message).getAsJsonObject();
                    boolean isOpen = object.get("offlinestatus").getAsBoolean();
                    Map<String, Object> map = new HashMap<>();
                    map.put("isEnableOffline", isOpen);
                    reportComplete(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    reportError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR
                            .toString() + ", " + e.getMessage());
                }

            }
            /**
             * 获取模块相关信息
             * */
            else if ("function_info_bp".equals(action)) {

                // Function info: the device's flag keys are renamed to the names callers see,
                // firmware and hardware versions are added from the manager's ID JSON for this
                // device's colon-free address, and the slot is completed; readDeviceInfoAndSetup
                // maps the first four keys back.
                try {
                    JsonObject function = JsonParser.parseString(message).getAsJsonObject();
                    boolean isOpen = function.get("function_measure_offline_open").getAsBoolean();
                    boolean hasUint = function.get("function_show_unit").getAsBoolean();
                    boolean upAirFlag = function.get("upAirMeasureFlg").getAsBoolean();
                    int capacity = function.get("function_max_memory_capacity").getAsInt();
                    Map<String, Object> data = new HashMap<>();
                    data.put("offlineMeasureFlag", isOpen);
                    data.put("upAirMeasureFlag", upAirFlag);
                    data.put("unitKPa", hasUint);
                    data.put("maxHistoryCount", capacity);
                    JsonObject deviceInfo = JsonParser
                            .parseString(iHealthDevicesManager.getInstance().getDevicesIDPS(
                                    toHardwareMac(device.getId())))
                            .getAsJsonObject();
                    data.put("fwVersion", deviceInfo.get("firmwareversion").getAsString());
                    data.put("hwVersion", deviceInfo.get("hardwareversion").getAsString());
                    reportComplete(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    reportError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR
                            .toString() + ", " + e.getMessage());
                }
            }
            /**
             * 测量时压力值回调
             * */
            else if ("online_pressure_bp".equals(action)) {

                // Live pressure during a measurement is passed to the slot's callback without
                // taking it, so the startMeasure callback keeps receiving updates; the null check
                // drops pressure events that arrive when no request is pending.
                try {
                    JsonObject onlinePressure = JsonParser.parseString(message).getAsJsonObject();
                    int pressure = onlinePressure.get("pressure").getAsInt();
                    Map<String, Object> data = new HashMap<>();
                    data.put("pressure", pressure);
                    data.put("action", "ONLINE_PRESSURE_BP");
                    Callback cb = pendingCallback;
                    if (cb != null) {
                        cb.onComplete(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    Callback cb = pendingCallback;
                    if (cb != null) {
                        cb.onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum
                                .DATA_JSON_ERROR.toString() + ", " + e.getMessage());
                    }
                }
            }
            /**
             * 测量时压力实时波形回调
             * */
            else if ("online_pulsewave_bp".equals(action)) {

                // Live pulse wave is streamed like pressure, without emptying the slot; the wave
                // field is passed on as the raw string.
                try {
                    JsonObject onlinePulseWaveBP = JsonParser.parseString(message).getAsJsonObject();
                    Map<String, Object> data = new HashMap<>();
                    int pressure = onlinePulseWaveBP.get("pressure").getAsInt();
                    String wave = onlinePulseWaveBP.get("wave").getAsString();
                    boolean heartBeat = onlinePulseWaveBP.get("heartbeat").getAsBoolean();
                    data.put("pressure", pressure);
                    data.put("heartbeat", heartBeat);
                    data.put("wave", wave);
                    data.put("action", "ONLINE_PULSEWAVE_BP");
                    Callback cb = pendingCallback;
                    if (cb != null) {
                        cb.onComplete(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    Callback cb = pendingCallback;
                    if (cb != null) {
                        cb.onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum
                                .DATA_JSON_ERROR.toString() + ", " + e.getMessage());
                    }
                }

            }
            /**
             * 测量结束回调
             * */
            else if ("online_result_bp".equals(action)) {

                // Final result of a live measurement: a SampleData flagged as not flash data is
                // built and saved, then the slot is completed and emptied with the sample and
                // action ONLINE_RESULT_BP, which ends the startMeasure call.
                try {
                    JsonObject onlineResultBP = JsonParser.parseString(message).getAsJsonObject();
                    int heart = onlineResultBP.get("heartRate").getAsInt();
                    int sys = onlineResultBP.get("sys").getAsInt();
                    int dia = onlineResultBP.get("dia").getAsInt();
                    String dataID = onlineResultBP.get("dataID").getAsString();
                    boolean arrhythmia = onlineResultBP.get("arrhythmia").getAsBoolean();
                    boolean hsd = onlineResultBP.get("hsd").getAsBoolean();
                    SampleData sampleData = new SampleData();
                    sampleData.deviceID = device.getId();
                    sampleData.deviceModel = device.getModel();
                    sampleData.deviceName = device.getName();
                    sampleData.putData(DataType.DataKey.flash, false);
                    sampleData.putData("dataID", dataID);
                    sampleData.putData(BP5SConstant.DataKeys.sys, sys);
                    sampleData.putData(BP5SConstant.DataKeys.dia, dia);
                    sampleData.putData(DataType.DataKey.rssi, device.getRssi());
                    sampleData.putData(DataType.DataKey.battery, getBatteryLevel());
                    sampleData.putData(BP5SConstant.DataKeys.heartRate, heart);
                    sampleData.putData(BP5SConstant.DataKeys.hsdValue, hsd);
                    sampleData.putData(BP5SConstant.DataKeys.arrhythmia, arrhythmia);
                    // Truncates to whole seconds, so 123456 ms becomes 123000; the same value is
                    // used as both measure time and receive time.
                    long time = System.currentTimeMillis() / 1000 * 1000;
                    sampleData.setTime(time);
                    sampleData.putData(DataType.DataKey.time, time);
                    sampleData.putData(DataType.DataKey.receiveTime, time);
                    sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(device
                            .getExtras()));
                    DatabaseManager.postDataSaveEvent(new VitalData(sampleData));
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", sampleData);
                    map.put("action", "ONLINE_RESULT_BP");
                    reportComplete(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, LogCommon.getPrefix(device,
                            Bp5sDeviceMaster.this) + ", " + e.getMessage());
                    reportError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR
                            .toString() + ", " + e.getMessage());
                }

            }
            /**
             * 全部删除成功的回调
             * */
            else if ("action_delete_all_memory_success".equals(action)) {
                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                reportComplete(null);
            }
            /**
             * 测量中断回调
             * */
            else if ("interrupted_bp".equals(action)) {
                // Completes and empties the slot; if stopMeasure has run, the slot holds its
                // callback, so that is the one completed.
                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                reportComplete(null);
            }
            /**
             * 正在归零
             * */
            else if ("zoreing_bp".equals(action)) {
                // Zeroing notices only log; the pending callback is left in place, so the
                // measurement keeps receiving events.
                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                Map<String, Object> map = new HashMap<>();
                map.put("data", null);
                map.put("action", "ZOREING_BP");
            }
            /**
             * 归零完成
             * */
            else if ("zoreover_bp".equals(action)) {
                LogUtils.d(TAG, LogCommon.getPrefix(device,
                        Bp5sDeviceMaster.this) + ", " + message);
                Map<String, Object> map = new HashMap<>();
                map.put("data", null);
                map.put("action", "ZOREOVER_BP");
            }
        }

        @Override
        public void onUserStatus(String username, int userStatus) {
            LogUtils.i(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) +
                    ", username: " + username + ", userState: " + userStatus);
        }

    };
    /**
     * Set by cancelConnect and watchConnection before they disconnect; read and reset when the
     * status-2 event arrives, and also reset on status 3.
     */
    public boolean forceDisconnect = false;

    /**
     * Subscribes the task queue at once so tasks posted later run on the I/O scheduler, makes a
     * main-looper handler, and registers on the event bus; cleanup completes the queue and
     * unregisters.
     */
    public Bp5sDeviceMaster(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
        this.context = context;
        this.device = device;
        this.deviceHub = deviceHub;
        this.handler = new Handler(Looper.getMainLooper());

        taskQueue.observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(e -> LogUtils.e(e))
                .subscribe(Runnable::run);

        EventBusHelper.register(this);
    }

    /**
     * Wraps a device and profile in a ProfileInitEvent and posts it on the default event bus.
     */
    public static void postProfileEvent(Device device, Profile profile) {
        DeviceConnection.ProfileInitEvent event = new DeviceConnection.ProfileInitEvent();
        event.device = device;
        event.profile = profile;
        EventBusHelper.getDefault().post(event);
    }

    /**
     * Takes the slot before invoking, so a callback that installs the next stage, such as
     * HistoryReadCallback setting the page callback, is not wiped afterwards; with an empty slot
     * the result is dropped.
     */
    public final void reportComplete(Map<String, Object> data) {
        Callback cb = takePendingCallback();
        if (cb != null) {
            cb.onComplete(data);
        }
    }

    /**
     * Same take-then-invoke order as reportComplete, for failures.
     */
    public final void reportError(int code, String errorMsg) {
        Callback cb = takePendingCallback();
        if (cb != null) {
            cb.onError(code, errorMsg);
        }
    }

    /**
     * Reads the battery at once through startWith(0) and then every autoReadBatteryInterval
     * milliseconds; for example 60000 gives one read now and one each minute after. Any earlier
     * poll is cancelled first, so one poll runs at most, and zero or a negative interval just
     * stops polling.
     */
    public final void startBatteryPolling(long autoReadBatteryInterval) {
        cancelBatteryPolling();
        if (autoReadBatteryInterval <= 0) {
            return;
        }

        batteryTimer = io.reactivex.Observable.interval(autoReadBatteryInterval, TimeUnit.MILLISECONDS)
                .startWith(0L)
                .flatMap(new Function<Long, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<Object> apply(Long aLong) throws Exception {

                        // read battery
                        readDeviceBattery(device, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> data) {
                                batteryData = data;
                            }

                            @Override
                            public void onError(int code, String error) {

                            }
                        });

                        // A source that completes with no items; the flatMap is used only for the
                        // read it triggers.
                        return Observer::onComplete;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();

    }

    /**
     * Filters manager events to this device's colon-free address and fetches the command handle,
     * then starts the unit step; requests made before this point fail with BP5_SDK_NOT_Initialize.
     */
    public final void setupAfterConnect(String mac) {

        iHealthDevicesManager.getInstance().addCallbackFilterForAddress(callbackId,
                toHardwareMac(device.getId()));
        control = (Bp5sControl) iHealthDevicesManager.getInstance().getBp5sControl(toHardwareMac(device.getId()));
        // set unit
        setMmHgUnit();

    }

    /**
     * Returns the slot's callback and empties the slot, so each answer resolves the callback once.
     */
    public final Callback takePendingCallback() {

        Callback cb = this.pendingCallback;
        this.pendingCallback = null;
        return cb;

    }

    /**
     * Returns the cached level or -1 if no read has succeeded yet; the cast unboxes the Integer
     * stored by the battery branch.
     */
    public final int getBatteryLevel() {
        if (batteryData != null && batteryData.containsKey("battery")) {
            return (int) batteryData.get("battery");
        } else {
            return -1;
        }
    }

    /**
     * Setup step one forces the display unit to mmHg. Success moves on to readDeviceInfoAndSetup;
     * failure disconnects through stopKeepAlive and passes the error to the connect listener, so
     * in that case the device is not reported ready.
     */
    public final void setMmHgUnit() {
        setUnit(device, BP5SManager.UnitName.mmHg, new Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Map<String, Object> data) {
                readDeviceInfoAndSetup();
            }

            @Override
            public void onError(int code, String error) {
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", code = " + code + ", msg = " +
                        error);
                stopKeepAlive();
                if (connectListener != null) {
                    connectListener.onError(device, code, error);
                }
            }
        });
    }

    /**
     * Setup step two copies function info into the device extras: unitKPa, offlineMeasureFlag,
     * upAirMeasureFlag and maxHistoryCount get the device's own key names back, and fwVersion and
     * hwVersion are stored under their own names. notifyDeviceReady runs even if copying throws,
     * since the exception is only logged.
     */
    public final void readDeviceInfoAndSetup() {
        readDeviceInfo(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                try {
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (key.equals("unitKPa")) {
                            device.putExtraInfo("function_show_unit", value);
                        } else if (key.equals("offlineMeasureFlag")) {
                            device.putExtraInfo("function_measure_offline_open", value);
                        } else if (key.equals("upAirMeasureFlag")) {
                            device.putExtraInfo("upAirMeasureFlg", value);
                        } else if (key.equals("maxHistoryCount")) {
                            device.putExtraInfo("function_max_memory_capacity", value);
                        } else {
                            device.putExtraInfo(key, value);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, LogCommon.getPrefix(device, Bp5sDeviceMaster.this) + ", " + e.getMessage());
                }
                notifyDeviceReady(connectListener);
            }

            @Override
            public void onError(int code, String error) {
                // connect failed
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", code = " + code + ", msg = " +
                        error);
                stopKeepAlive();
                if (connectListener != null) {
                    connectListener.onError(device, code, error);
                }
            }
        });
    }

    /**
     * Removes colons, so A1:B2:C3 becomes A1B2C3; the manager is given addresses in this form.
     */
    public final String toHardwareMac(String deviceMac) {
        return deviceMac.replace(":", "");
    }

    /**
     * 取消断开连接
     */
    @Override
    public void cancelConnect() {
        // Requested disconnect: the callback stays registered, so the status-2 event still arrives
        // and is reported with forceDisconnect true; state 3 marks the link as disconnecting until
        // then.
        if (device == null || StringUtils.isBlank(device.getId()) || control == null) {
            return;
        }
        forceDisconnect = true;
        connectState = 3;
        control.disconnect();
    }

    /**
     * 删除离线数据
     */
    @Override
    public void deleteAllHistoryData(Device device, Callback callback) {
        // Each request uses this guard order, and onStart is called even for a rejected call, so
        // callers always see onStart before onError.
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        // The slot is filled before the command goes out, so the reply finds the caller's
        // callback.
        this.pendingCallback = callback;
        callback.onStart();
        control.deleteMemoryData();

    }

    @Override
    public void notifyDeviceReady(BluetoothConnectListener listener) {
        super.notifyDeviceReady(listener);
        // Polls at 60000 ms: one read now, then one each minute, after the base class has reported
        // the device ready.
        startBatteryPolling(60000L);
    }

    @Override
    public void getOfflineDataNum(Device device, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        // The answer arrives as the offlinenum action and completes with the key offlineNum.
        control.getOfflineDataNum();
    }

    /**
     * Unregisters the manager callback and sets state 0 before disconnecting; because
     * onDisconnected ignores reports in state 0, this disconnect is not passed on to the base
     * class or listener.
     */
    @Override
    public void stopKeepAlive() {
        if (device == null || StringUtils.isBlank(device.getId()) || control == null) {
            return;
        }
        forceDisconnect = false;
        connectState = 0;
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        control.disconnect();
    }

    @Override
    public int getConnectionState() {
        return connectState;
    }

    @Override
    public Map<String, Object> newDataMap() {
        // Returns the cached battery map itself, which is null before the first read.
        return batteryData;
    }

    @Override
    public void onConnected(String address) {
        connectState = 2;
        // DeviceManager may hold another Device object for this address; if it does, it is passed
        // to updateDeviceInfo before the listener is told.
        Device newDevice = DeviceManager.getInstance().getDevice(address);
        if (newDevice != null) {
            updateDeviceInfo(newDevice);
        }
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onConnected(" +
                address + ")");
        if (connectListener != null) {
            connectListener.onConnected(device);
        }
        setupAfterConnect(address);
    }

    @Override
    public void onConnecting(String address) {
        // State 1 marks connecting; isStreaming returns true only in this state.
        connectState = 1;
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onConnecting(" +
                address + ")");
        if (connectListener != null) {
            connectListener.onConnecting(device);
        }
    }

    @Override
    public void onDisConnecting(String address, boolean isForceDisConnect) {
        connectState = 3;
        super.onDisConnecting(address, isForceDisConnect);

    }

    @Override
    public void onDisconnected(String address, boolean isForceDisConnect) {
        // Drops repeated disconnect reports: once the state is 0, a later report does not reach
        // the base class.
        if (connectState == 0) {
            return;
        }
        connectState = 0;
        super.onDisconnected(address, isForceDisConnect);

    }

    @Override
    public void onError(String address, int errorCode, String message) {
        // State drops to 0 before the base class reports the error.
        connectState = 0;
        super.onError(address, errorCode, message);
    }

    @Override
    public void onStart(String address) {
        if (connectListener != null) {
            connectListener.onStart(device);
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True only in state 2, that is after onConnected and before any disconnect, error or cleanup
     * changes the state.
     */
    @Override
    public boolean isSessionActive() {
        return connectState == 2;
    }

    @Override
    public void readDeviceBattery(Device device, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        // The answer arrives as the battery_bp action.
        control.getBattery();
    }

    @Override
    public void readDeviceInfo(Device device, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        // The function_info_bp branch answers with the flags, the capacity and both versions.
        control.getFunctionInfo();
    }

    /**
     * Two-stage read: installs HistoryReadCallback and first asks for the stored count; that
     * callback then installs HistoryPageCallback and requests the records, so the caller gets one
     * onComplete per page until all records arrive.
     */
    @Override
    public void readHistory(Device device, Callback callback, boolean deleteHistory) {

        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        callback.onStart();
        pendingCallback = new HistoryReadCallback(this, callback, deleteHistory);
        control.getOfflineDataNum();

    }

    @Override
    public boolean isStreaming() {
        return connectState == 1;
    }

    /**
     * 设置离线检测或自动测量
     */
    @Override
    public void setOfflineDetector(Device device, boolean offline, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        // offline true sends mode 1, false sends mode 0.
        control.setMode(offline ? 1 : 0);
    }

    /**
     * 设置单位
     */
    @Override
    public void setUnit(Device device, BP5SManager.UnitName unitName, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        // Sends 0 for mmHg and 1 for any other unit, compared by ordinal.
        control.setUnitDisplay(
                unitName.ordinal() ==
                        BP5SManager.UnitName.mmHg.ordinal() ?
                        0 : 1);

    }

    /**
     * 开启在线测量
     */
    @Override
    public void startMeasure(Device device, Callback callback) {
        if (pendingCallback != null) {
            callback.onStart();
            callback.onError(ResultEnum.OTHER_COMMAND_IS_PROCESSING.code, ResultEnum
                    .OTHER_COMMAND_IS_PROCESSING.msg);
            return;
        }

        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        // The callback stays in the slot for the whole measurement: pressure and pulse-wave events
        // stream to it, and online_result_bp or an error ends it.
        this.pendingCallback = callback;
        callback.onStart();
        control.startMeasure();

    }

    /**
     * Has no busy check, so it can run while startMeasure holds the slot; it replaces that
     * callback, so any later events of the measurement reach this one.
     */
    @Override
    public void stopMeasure(Device device, Callback callback) {
        if (control == null) {
            callback.onStart();
            callback.onError(ResultEnum.BP5_SDK_NOT_Initialize.code, ResultEnum
                    .BP5_SDK_NOT_Initialize.msg);
            return;
        }

        this.pendingCallback = callback;
        callback.onStart();
        control.interruptMeasure();

    }

    /**
     * Tears down in state 3: completes and drops the task queue, removes the device from the hub,
     * stops polling, clears the listeners and the slot, and leaves the event bus if registered.
     */
    @Override
    public void cleanup() {
        connectState = 3;
        if (taskQueue != null) {
            taskQueue.onComplete();
            taskQueue = null;
        }

        deviceHub.forgetHandler(device);
        cancelBatteryPolling();
        clearDataListener();
        clearSampleListener();
        pendingCallback = null;

        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.unregister(this);
        }

    }

    /**
     * Disposes only a live subscription but always sets the field to null, so repeated calls do
     * nothing more.
     */
    public final void cancelBatteryPolling() {
        if (batteryTimer != null && !batteryTimer.isDisposed()) {
            batteryTimer.dispose();
        }
        batteryTimer = null;
    }

    /**
     * Disconnects like cancelConnect, but first replaces the connect listener when one is passed,
     * so the status-2 report goes to that listener; with no device id or handle it returns without
     * acting.
     */
    @Override
    public void watchConnection(BluetoothConnectListener listener) {

        if (device == null || StringUtils.isBlank(device.getId()) || control == null) {
            return;
        }
        // The disconnect is reported to the listener the caller hands in, as DeviceConnection does.
        if (listener != null) {
            connectListener = listener;
        }
        forceDisconnect = true;
        connectState = 3;
        control.disconnect();

    }

    /**
     * Registers the manager callback before asking to connect, so connection events reach this
     * instance; the listener sees onStart then onConnecting, then the device is addressed by its
     * colon-free id and the model from DeviceInfoUtils.
     */
    @Override
    public void connect(final BleConnectOptions options, final BluetoothConnectListener connectListener) {

        this.connectOptions = options;
        this.connectListener = connectListener;
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(iHealthCallback);
        onStart(device.getId());
        onConnecting(device.getId());
        iHealthDevicesManager.getInstance()
                .connectDevice("", device.getId().replace(":", ""),
                        DeviceInfoUtils.getModel(device).toString());

    }

    @Override
    public void releaseDevice(Device device) {
        watchDog.removeDevice(device);
    }

    @Override
    public void autoConnect(Device device, BleConnectOptions options) {
        // The device is saved with the watchdog only when the options ask for auto-connect;
        // otherwise nothing is recorded.
        if (options.isAutoConnect()) {
            watchDog.saveDevice(device, options);
        }
    }

}
