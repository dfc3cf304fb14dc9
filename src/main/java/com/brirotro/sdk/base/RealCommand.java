/*
 * Runs one request/response exchange with a BLE device and reports its outcome to callbacks.
 * execute() marks the command started and posts onStart, then realExecute arms a timeout timer,
 * checks the connection and parameters, and writes the subclass's request bytes to a GATT
 * characteristic. Reply frames passed to parseResponse are checked against their checksum and then
 * sent to the subclass's onResponse or turned into error codes. Whichever of onComplete, onCancel
 * or a non-retried onError first finds state at STATE_ON_START moves it to a final state, stops
 * the timer, posts to callbacks through CallbackPoster and hands the command back to the
 * CommandScheduler; later calls are logged and ignored. Timeouts (code 4097) re-run realExecute up
 * to the request's retry count, and static helpers build checksums and compare firmware versions.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.bp5s.GattUuids;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CharUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.report.EventReporter;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 命令执行抽象类, 所有的{@link RealCommand}, 只负责{@link Device}发命令，处理{@link Device}返回结果
 */
public abstract class RealCommand implements Handler.Callback {

    public static final String TAG = "RealCommand";

    /**
     * State values are compared with equals, and only STATE_ON_START allows a terminal transition.
     */
    public static final String STATE_ON_START = "STATE_ON_START";
    public static final String STATE_ON_COMPLETE = "STATE_ON_COMPLETE";
    public static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    public static final String STATE_ON_CANCEL = "STATE_ON_CANCEL";

    /**
     * 设备
     */
    public Device device;
    /**
     * 参数
     */
    public CommandRequest request;
    /**
     * Poster
     */
    public CallbackPoster poster;
    /**
     * 回调
     */
    public Callback callback;
    /**
     * 状态
     */
    public volatile String state;
    /**
     * 参数
     */
    public Map<String, Object> params;
    /**
     * 重试次数
     */
    public int retry;
    /**
     * 超时定时器
     */
    public RxTimer mRxTimer;
    /**
     * Disposable Id
     */
    public long disposableId = 0;
    /**
     * 发送命令时，命令参数, 可以用这个标识是不是公开的
     */
    public static final String key_internal = "internal";
    /**
     * 执行优先级
     */
    public Priority priority;
    /**
     * Command调度器
     */
    private CommandScheduler dispatcher;

    /**
     * The callback is registered on the poster so events reach it on the poster's handler.
     * setDispatcher must be called before any terminal event, because scheduleNextCall uses the
     * dispatcher without a null check.
     */
    public RealCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        this.device = device;
        this.request = request;
        this.params = request.getParams();
        this.poster = new CallbackPoster();
        this.poster.registerCallback(callback);
        this.callback = callback;
        mRxTimer = new RxTimer();
        priority = Priority.DEFAULT;
    }

    /**
     * A Handler message with this what value is handled as a timeout, the same way the RxTimer
     * firing is.
     */
    private static final int MSG_SCHEDULE_TIMEOUT = 19;

    /**
     * 开始执行
     */
    public void execute() {
        // State is set before realExecute, so an error that realExecute reports at once (not
        // connected, bad parameter) still passes the STATE_ON_START check in onError and reaches
        // the callbacks.
        onStart();
        realExecute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other messages are ignored. Returning false tells Android's Handler to run its own
        // handleMessage as well.
        if (msg.what == MSG_SCHEDULE_TIMEOUT) {
            handleTimeoutCall();
        }
        return false;
    }

    /**
     * 实际执行命令
     */
    public void realExecute() {
        // The timer is armed first, and every error path below goes through onError, which cancels
        // it. When isParameterOK returns false, nothing is written; unless the check has already
        // called onError, the command ends only when the timer fires.
        startTimer();
        if (!BleConnectionManager.getInstance().isConnected(device.getId())) {
            onError(3200, "device not connected");
            return;
        }
        if (!isParameterOK()) {
            return;
        }
        // This call only starts an asynchronous write. Reply frames are handled later through
        // parseResponse, not by the write listener.
        doWriteCharacter();
    }

    public void startTimer() {
        // Each call stores the new timer id in disposableId, including a retry's call, so
        // stopTimer cancels only the most recent timer.
        disposableId = mRxTimer.timer(request.getTimeout(), new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                handleTimeoutCall();
            }
        });
    }
    public void stopTimer() {
        mRxTimer.cancel(disposableId);
    }

    /**
     * Command Timeout
     */
    private void handleTimeoutCall() {
        if (request.isLoggable()) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", RealCommand#handleTimeoutCall: on command timeout, " + request);
        }
        // Code 4097 is the only code that onError retries.
        onError(4097, "command type " + getTypeName() + ", time out for " + request.getTimeout());
    }

    /**
     * TypeName
     */
    public String getTypeName() {
        return CommandAllType.getTypeName(getType());
    }

    /**
     * 执行开始
     */
    @CallSuper
    public void onStart() {
        // state is volatile because the timer callback, the write listener and the reply parsing
        // may each read it.
        state = STATE_ON_START;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onStart: type = " + getTypeName());
            }
            // Exceptions from posting are swallowed, so execute still goes on to realExecute.
            poster.onStart();
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * 取消
     */
    public void onCancel() {
        // The timer is stopped even when the cancel is ignored.
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " +
                    System.identityHashCode(this) + ")\uff0c receiver return after STATE_ON_START, state = " + state);
            return;
        }
        state = STATE_ON_CANCEL;
        try {
            if (request.isLoggable()) {
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onCancel: type = " + getTypeName());
            }
            poster.onCancel();
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            // The finally block makes sure the scheduler is told the command is done even when
            // posting to callbacks throws.
            scheduleNextCall();
        }
    }

    /**
     * 执行完成
     */
    public void onComplete() {
        onComplete(null);
    }

    /**
     * ret may be null. In that case the event report carries the text "null" and callbacks receive
     * null.
     */
    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " +
                    System.identityHashCode(this) + "), receiver return after STATE_ON_START, state = " + state);
            return;
        }

        state = STATE_ON_COMPLETE;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret));
            }
            // The event is reported before the callbacks are posted; onError does it the other way
            // around.
            onCommandCompleteEvent(ret);
            // A subclass that intercepts data delivers null to callbacks, unless params has
            // internal=true, in which case the real result is passed on.
            if (shouldInterceptData() && !isInternal()) {
                poster.onComplete(null);
            } else {
                poster.onComplete(ret);
            }
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            scheduleNextCall();
        }
    }

    /**
     * 是否拦截返回结果，不通知给Callback（internal 命令除外）
     *
     * @return 是否拦截
     */
    public boolean shouldInterceptData() {
        return false;
    }

    /**
     * 执行错误
     */
    public void onError(int code, String msg) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " +
                    System.identityHashCode(this) + "),  receiver return after STATE_ON_START, state = " + state);
            return;
        }
        // Only timeouts retry. With a retry count of 2, timeouts at retry 0 and 1 re-run
        // realExecute, and the third timeout (retry 2) becomes a final error. During a retry,
        // state stays STATE_ON_START, and onStart is neither called nor posted again.
        if (code == 4097 && retry < request.getRetryCount()) {
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", code = " + code + ", msg = " + msg + ", command retry = " + retry);
            retry++;
            realExecute();
        } else {
            state = STATE_ON_ERROR;
            try {
                if (request.isLoggable()) {
                    LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onError: type = " + getTypeName() + ", code = " + code + ", msg = " + msg);
                }
                poster.onError(code, msg);
                onCommandErrorEvent(code, msg);
            } catch (Exception e) {
                if (request.isLoggable()) {
                    LogUtils.e(e);
                }
            } finally {
                scheduleNextCall();
            }
        }
    }

    /**
     * 调度下一个命令
     */
    private void scheduleNextCall() {
        // Called once per final transition, from the finally blocks of onComplete, onCancel and
        // onError.
        dispatcher.schedule(this);
    }

    /**
     * A report is sent only when both LogEvent and LogEvent_complete are present and true, so
     * missing flags mean no report. This differs from onCommandErrorEvent, where missing flags
     * default to reporting. For devices whose names start with O2 or BabyO2, request types 27 and
     * 23 are skipped, and ret is copied into a HashMap before it is serialized.
     */
    public void onCommandCompleteEvent(Map<String, Object> ret) {
        Boolean logEvent = MapUtils.parserMapValue(params, "LogEvent", Boolean.class);
        if (logEvent == null || !logEvent) {
            return;
        }
        Boolean logEvent_complete = MapUtils.parserMapValue(params, "LogEvent_complete", Boolean.class);
        if (logEvent_complete == null || !logEvent_complete) {
            return;
        }
        if (device.getName().startsWith("O2") || device.getName().startsWith("BabyO2")) {
            if (request.getType() == 27 || request.getType() == 23) {
                return;
            }
        }
        if (ret != null) {
            HashMap<String, Object> retMap = new HashMap<>();
            retMap.putAll(ret);
            EventReporter.report(device, request.getTypeName(), null, GSON.toJson(retMap));
        } else {
            EventReporter.report(device, request.getTypeName(), null, "null");
        }
    }

    /**
     * The report is on by default. A missing flag counts as true, but a flag that is present must
     * hold a Boolean, because the value is cast directly.
     */
    public void onCommandErrorEvent(int code, String msg) {
        // Event 参数为空 或者 true 都打开 event
        if (!params.containsKey("LogEvent") || ((Boolean) params.get("LogEvent"))) {
            if (!params.containsKey("LogEvent_error") || ((Boolean) params.get("LogEvent_error"))) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.code = code;
                errorInfo.msg = msg;
                EventReporter.report(device, request.getTypeName(), GSON.toJson(errorInfo), null);
            }
        }
    }

    /**
     * The switch event is posted unless params holds flagTransient set to true. When that key is
     * present, its value is cast straight to boolean.
     */
    public void postModeSwitchEvent(Map<String, Boolean> value) {
        boolean isTransient = false;
        if (request.getParams() == null || !request.getParams().containsKey("flagTransient")) {
            isTransient = false;
        } else {
            isTransient = (boolean) request.getParams().get("flagTransient");
        }
        if (!isTransient) {
            DataStreamConfig.postSwitchEvent(device, value);
        }
    }

    /**
     * 写入设备
     */
    public void doWriteCharacter(UUID serviceId, UUID characterId) {
        // A write failure is routed into this command's onError, so the same state and retry rules
        // apply. A successful write only calls the onCharacterWriteComplete hook, which does
        // nothing by default; the command completes when a subclass calls onComplete.
        BleConnectionManager.getInstance().writeCharacter(device.getId(), serviceId, characterId, getRequestData(), new CharacterWrite.CharacterWriteListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String msg) {
                if (request.isLoggable()) {
                    LogUtils.w(TAG, LogCommon.getPrefix(device, RealCommand.this) + ", writeCharacter -- onError: code = " + code + ", msg = " + msg);
                }
                RealCommand.this.onError(code, msg);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                onCharacterWriteComplete(value);
            }
        }, request.isLoggable());
    }

    /**
     * 发送命令返回
     */
    public void parseResponse(byte[] data) {
        if (data == null) {
            return;
        }
        // A frame whose first byte is 55 goes straight to parse, with no checksum or header check.
        if ((data[0] & 0xff) == 55) {
            parse(data);
            return;
        }
        // The last two bytes are a big-endian sum of all earlier bytes. Example: FF FE 0A 20 00
        // has a sum of 255+254+10+32+0 = 551 = 0x0227, so the frame must end in 02 27.
        int checksum = ((data[data.length - 2] & 0xff) << 8) | (data[data.length - 1] & 0xff);
        int sum = 0;
        for (int i = 0; i < data.length - 2; i++) {
            sum += data[i] & 0xff;
        }
        if (sum != checksum) {
            onError(4001, "check sum error: " + ByteUtils.getRawData(data));
        } else {
            // The frame is dropped only when byte 0 is not 0xFF and byte 1 is not 0xFE together.
            // If either header byte matches, the frame goes on.
            if ((data[0] & 0xff) != 0xff && (data[1] & 0xff) != 0xfe) {
                LogUtils.i(LogCommon.getPrefix(device) + ", not a command response:" + ByteUtils.byteToString(data));
                return; // not a command response
            }
            // Byte 2 of 0x0A with byte 3 of 0xFF ends the command as unsupported, whatever the
            // frame length.
            if ((data[2] & 0xff) == 0x0a && (data[3] & 0xff) == 0xff) {
                onError(4024, "unsupported command");
            } else if (data.length == 7 && (data[2] & 0xff) == 0x0a) { // ack
                if (data[4] != 0x00) {
                    // ack error
                    handleErrorAck(data[4]);
                } else {
                    // Successful acks for these five command bytes are dropped, so those commands
                    // must finish from a later frame or by timeout.
                    if ((data[3] & 0xff) == 0x0f || (data[3] & 0xff) == 0x14 || (data[3] & 0xff) == 0x13 || (data[3] & 0xff) == 0x16 || (data[3] & 0xff) == 0x39) {
                        // these acks are not passed on
                    } else {
                        parse(data);
                    }
                }
            } else if ((data[2] & 0xff) == 0x09 || (data[2] & 0xff) == 0x08 || (data[2] & 0xff) == 0x0b
                    || (data[2] & 0xff) == 0x0c || (data[2] & 0xff) == 0x0e || (data[2] & 0xff) == 0x32 || (data[2] & 0xff) == 0x35
                    || (data[2] & 0xff) == 0x36 || (data[2] & 0xff) == 0x38 || (data[2] & 0xff) == 0x39 || (data[2] & 0xff) == 0x40
                    || (data[2] & 0xff) == 0x41 || (data[2] & 0xff) == 0x42 || (data[2] & 0xff) == 0x49 || (data[2] & 0xff) == 0x50
                    || (data[2] & 0xff) == 0x52 || (data[2] & 0xff) == 0x54 || (data[2] & 0xff) == 0x56 || (data[2] & 0xff) == 0x59
                    || (data[2] & 0xff) == 0x61 || (data[2] & 0xff) == 0x65) {
                // Frames whose byte 2 is in this list reach the subclass. Any other frame that
                // passes the checksum is ignored without logging.
                parse(data);
            }
        }
    }

    /**
     * 解析返回数据
     */
    public void parse(byte[] data) {
        // Exceptions from the subclass are only logged and do not end the command. To fail the
        // command, a subclass calls onDataParseError or onError.
        try {
            onResponse(data);
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Maps the ack status byte to an SDK error code and message. Status 0x09 and every unlisted
     * value, such as 0x13, give 4013.
     */
    private void handleErrorAck(byte ack) {
        int code;
        String msg;
        switch (ack & 0xff) {
            case 0x01:
                code = 4003;
                msg = "patch on charging";
                break;
            case 0x02:
                code = 4004;
                msg = "patch low battery";
                break;
            case 0x03:
                code = 4005;
                msg = "patch rf test pin disable";
                break;
            case 0x04:
                code = 4006;
                msg = "patch no flash data";
                break;
            case 0x05:
                code = 4007;
                msg = "patch uploading flash now";
                break;
            case 0x06:
                code = 4008;
                msg = "patch switching mode now";
                break;
            case 0x07:
                code = 4009;
                msg = "patch connected parameter updated fail";
                break;
            case 0x08:
                code = 4010;
                msg = "patch no uploading flash operation";
                break;
            case 0x09:
                code = 4013;
                msg = "patch unknown failure";
                break;
            case 0x0a:
                code = 4011;
                msg = "patch another command in progress";
                break;
            case 0x0b:
                code = 4012;
                msg = "patch input parameter fail";
                break;
            case 0x0c:
                code = 4014;
                msg = "clock not set";
                break;
            case 0x0d:
                code = 4015;
                msg = "self test fail";
                break;
            case 0x0e:
                code = 4016;
                msg = "sum check fail";
                break;
            case 0x0f:
                code = 4017;
                msg = "patch is sampling";
                break;
            case 0x10:
                code = 4018;
                msg = "patch is not sampling";
                break;
            case 0x11:
                code = 4019;
                msg = "unknown SF mode";
                break;
            case 0x12:
                code = 4020;
                msg = "already current SF mode";
                break;

            case 0x14:
                code = 4021;
                msg = "already write SN";
                break;
            case 0x15:
                code = 4022;
                msg = "already write HW";
                break;
            case 0x16:
                code = 4023;
                msg = "already write Security Key";
                break;
            case 0x17:
                code = 4027;
                msg = "already set this SF mode";
                break;
            case 0x18:
                code = 4030;
                msg = "invalid acc sampling frequency";
                break;
            case 0x19:
                code = 4031;
                msg = "already set this channel number";
                break;
            case 0xFD:
                // ALREADY SET INPUT PARAMETER
                code = 4041;
                msg = "already setup this input parameters";
                break;
            case 0xFE:
                // INPUT PARAMETER ERROR
                code = 4042;
                msg = "error input parameters";
                break;
            case 0xFF:
                //PATCH NOT SUPPORTED THE COMMAND
                code = 4026;
                msg = "invalid command";
                break;
            default:
                code = 4013;
                msg = "patch unknown failure";
                break;
        }
        // None of these codes is 4097, so an error ack never triggers a retry.
        onError(code, msg);
    }

    /**
     * DataPurse 解析异常返回
     */
    public void onDataParseError(byte[] data) {
        // Reports code 4002 with the raw bytes, following the usual onError state rules.
        onError(4002, " parse error, data = " + ByteUtils.getRawData(data));
    }

    public EcgDeviceMaster getEcgDeviceMaster() {
        // The cast throws ClassCastException if the hub's handler for this device is not an
        // EcgDeviceMaster.
        return (EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    /**
     * Request Data
     *
     * @return 需要写到 Device 的字节数据
     */
    public abstract byte[] getRequestData();

    /**
     * Type
     */
    public abstract int getType();

    /**
     * Receives the whole frame, including header and checksum bytes, unless the frame's first byte
     * was 55.
     */
    public abstract void onResponse(byte[] data);

    /**
     * Called with the value that was written, after a successful GATT write.
     */
    public void onCharacterWriteComplete(byte[] data) {

    }

    public void doWriteCharacter() {
        // Uses the default service and characteristic from GattUuids; subclasses call the
        // two-argument form to target others.
        doWriteCharacter(GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID);
    }

    /**
     * 参数是否合法
     *
     * @return 合法为 true
     */
    public boolean isParameterOK() {
        // An override that returns false should first report the problem through onError, as the
        // string and type helpers below do. Otherwise the command waits for its timeout.
        return true;
    }

    /**
     * 字符串值合法性检测, 只回调onError
     *
     * @param value     值
     * @param key       key
     * @param maxLength 最大长度
     * @return 合法为true
     */
    public boolean isASCIIStringOK(Object value, String key, int maxLength) {
        // The checks run in order, and the first one that fails reports code 5000 and returns
        // false. For example, with maxLength 4, "ABCDE" passes the ASCII check and then fails on
        // length.
        if (value == null) {
            onError(5000, "parameter " + key + " can not be null");
            return false;
        }
        if (!(value instanceof String)) {
            onError(5000, "parameter " + key + " must be a instance of String");
            return false;
        }
        String tmp = (String) value;
        if (tmp.length() <= 0) {
            onError(5000, "parameter " + key + " can not be an empty string");
            return false;
        }
        if (!CharUtils.isASCIIString(tmp)) {
            onError(5000, key + " string can not contains un-ASCII char, now " + key + " = " + value);
            return false;
        }
        if (tmp.length() > maxLength) {
            onError(5000, "parameter " + key + " character length can not more than " + maxLength);
            return false;
        }
        return true;
    }

    /**
     * Treats null as invalid.
     */
    public <T> boolean isTypeParameterOK(Class<T> clazz, Object param, String tag) {
        return isTypeParameterOK(clazz, param, tag, true);
    }

    /**
     * With checkNULL false, null counts as valid. The check is an exact instance test, so an
     * Integer param fails when clazz is Long.
     */
    public <T> boolean isTypeParameterOK(Class<T> clazz, Object param, String tag, boolean checkNULL) {
        if (param == null) {
            if (checkNULL) {
                onError(5000, "parameter " + tag + " can not be null");
                return false;
            } else {
                return true;
            }
        }
        if (!clazz.isInstance(param)) {
            onError(5000, tag +
                    " must be a " + clazz.getSimpleName() + " Object, now " + tag + " = " + param);
            return false;
        }
        return true;
    }

    /**
     * internal 参数
     */
    public boolean isInternal() {
        // Returns true only when internal maps to a Boolean true. The string "true" or a missing
        // params map gives false.
        boolean res = false;
        if (params != null) {
            if (params.containsKey(key_internal)) {
                Object obj = params.get(key_internal);
                if (obj instanceof Boolean) {
                    res = (boolean) obj;
                }
            }
        }
        return res;
    }

    public Callback getCallback() {
        return callback;
    }

    public CommandRequest getRequest() {
        return request;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Sums the low bytes of array[begin] through array[end], both ends inclusive.
     */
    public static int getCheckSum(int[] array, int begin, int end) {
        int checksum = 0;
        for (int i = begin; i <= end; i++) {
            checksum += array[i] & 0xff;
        }
        return checksum;
    }

    /**
     * Sums every element except the last two, which are the slots for the checksum itself.
     */
    public static int getCheckSum(int[] array) {
        int checksum = 0;
        for (int i = 0; i <= array.length - 3; i++) {
            checksum += array[i] & 0xff;
        }
        return checksum;
    }

    /**
     * Writes the sum as high byte then low byte into the last two slots. For example, a sum of 551
     * stores 2 and 39.
     */
    public static void initCheckSum(int[] array) {
        int checksum = getCheckSum(array);
        array[array.length - 2] = checksum / 256;
        array[array.length - 1] = checksum % 256;
    }

    /**
     * True when VersionUtils reports the stored firmware version as ordering before 2.0.0.
     */
    public static boolean isUnder_V2_0_0(Device device) {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(fwVersion, "2.0.0") < 0;
    }

    public static boolean isUnder_V2_2_0(Device device) {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(fwVersion, "2.2.0") < 0;
    }

    /**
     * Covers the half-open range from 2.0.0 inclusive to 2.2.0 exclusive, the gap between
     * isUnder_V2_0_0 and isOver_V2_2_0.
     */
    public static boolean isBetween_V2_0_0_And_V2_2_0(Device device) {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(fwVersion, "2.0.0") >= 0
                && VersionUtils.compareVersion(fwVersion, "2.2.0") < 0;
    }

    public static boolean isOver_V2_2_0(Device device) {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(fwVersion, "2.2.0") >= 0;
    }

    @Override
    public String toString() {
        // Reads device.getName(), so it needs a non-null device.
        return "RealCommand{" +
                "request=" + request +
                ", command=" + getTypeName() +
                ", device=" + device.getName() +
                '}';
    }

    public Priority getPriority() {
        return priority;
    }

    public void setDispatcher(CommandScheduler dispatcher) {
        // Must be set before the command can reach a final state, since scheduleNextCall calls
        // into it.
        this.dispatcher = dispatcher;
    }

    /**
     * Serialized with GSON as the error payload of the reported event.
     */
    public static class ErrorInfo {
        public int code;
        public String msg;
    }

    /**
     * 回调Poster
     */
    public static class CallbackPoster extends AbsPoster<Callback> implements Callback {

        /**
         * Each non-null registered callback gets its event posted to the inherited handler, so
         * callbacks run on that handler's thread rather than the caller's and after this method
         * returns.
         */
        @Override
        public void onStart() {
            for (Callback r : callbackList) {
                if (r != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r != null) {
                                r.onStart();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onCancel() {
            for (Callback r : callbackList) {
                if (r != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r != null) {
                                r.onCancel();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onComplete(final Map<String, Object> ret) {
            for (Callback r : callbackList) {
                if (r != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r != null) {
                                r.onComplete(ret);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final int code, final String msg) {
            for (Callback r : callbackList) {
                if (r != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r != null) {
                                r.onError(code, msg);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 命令优先级
     */
    public enum Priority {
        /**
         * The constructor sets DEFAULT, and the public field can be reassigned before the command
         * is scheduled.
         */
        LOW,
        DEFAULT,
        HIGH,
        Immediately
    }

}
