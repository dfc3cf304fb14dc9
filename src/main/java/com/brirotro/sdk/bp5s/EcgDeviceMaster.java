/*
 * Drives one ECG patch connection over BLE as a chain of command callbacks: device info and
 * firmware version, then MTU and notification setup, serial number, time, channel, product type,
 * calibration, data number and patch status, and finally clock sync, an optional sampling start
 * and data receive. Each step starts the next from its success callback. Most failures call
 * stopKeepAlive, which clears all per-connection state, and report to the listener. Incoming
 * characteristic bytes go to the VitalBleHandler, which reports decoded data through the
 * DataReceiver. Stream config, patch status and battery are shared state that acks and listeners
 * read.
 */
package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.CommandFactory;
import com.brirotro.sdk.base.CommandScheduler;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command4.SetTimeZoneCommand;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.ByteUtils;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.data.stream.posture.PostureCalibrationHelper;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.helper.VitalHelper;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.patchcommand.PatchStatusCommand;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;
import com.brirotro.sdk.vitalble.ProtocolBleManager;
import com.brirotro.sdk.vitalble.VV330BleManager;
import com.brirotro.sdk.vitalble.VitalBleHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class EcgDeviceMaster extends DeviceConnection implements BleConnectListener, BleConnectionManager.DataListener {

    public static final String TAG = "DeviceMaster_ECG";

    /**
     * Suffix of the per-device key; getTemperatureCompensationKey puts the device id in front of
     * it.
     */
    public static final String KEY_TEMPERATURE_COMPENSATION_PRE = "key_temperature_compensation_pre";

    /**
     * Set by startCalibration together with calibrationType and reset by clearCalibrating, which
     * leaves calibrationType as it was.
     */
    public boolean calibrating = false;
    public PostureCalibrationHelper.CalibrationType calibrationType;

    /**
     * Null until queryPatchStatus sets it, true unless the patch reports false. continueConnect
     * unboxes it, so it must be set before that call. The baseline request outcome then rewrites
     * it before startDataReceive passes it to the handler.
     */
    public Boolean baseLineAlgoOpen;

    /**
     * Every RealCommand for this device is dispatched here through onRealCommand, and its buffer
     * is handed to the data handler with each payload; cleanup clears it.
     */
    public CommandScheduler commandDispatcher;
    public CommandFactory commandFactory;

    /**
     * Created by initDataHandler and nulled by cleanup; characteristic data is dropped while it is
     * null.
     */
    public VitalBleHandler dataHandler;
    /**
     * Built with this before the constructor body runs; initDataHandler hands it to the data
     * handler, so decoded callbacks come back to the master through it.
     */
    public DataReceiveListener dataReceiveListener = new DataReceiver(this);

    /**
     * Latest reading stored by reportBattery; newDataMap hands it out, and it is null until the
     * first report.
     */
    public BatteryInfo batteryInfo;
    /** Time of the newest sample handed on, so later samples can be told from replays. */
    public volatile long lastSampleTime;
    /**
     * Created in queryPatchStatus from the patch's stream flags and destroyed in cleanup. While it
     * is null, getDataStreamMode answers None, setDataStreamMode fails with 3210, and sendDataAck
     * skips its mode check.
     */
    public DataStreamConfig dataStreamConfig;
    /**
     * Set from the status reply during connect and from PatchStatusResult events; startDataReceive
     * reads samplingMultiple from it, so it must be set before data receive starts.
     */
    public PatchStatusInfo patchStatus;

    public long lastReceiveTime;  //last time of received data
    public boolean flashFull;     // is saving data to flash full, need information for calculating flash is cleared.


    /**
     * Only the scheduler and factory are built here; the data handler, stream config and patch
     * status come later in the connect chain.
     */
    public EcgDeviceMaster(Context context, DeviceHub hub, Device dev) {
        super(context, hub, dev);
        commandDispatcher = new CommandScheduler();
        commandFactory = new CommandFactory();
    }

    @Override
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        // Drops events for other devices by comparing the address with device.getId(), and drops
        // null or empty payloads, so onCharacteristicData always gets at least one byte from this
        // path.
        BluetoothDevice bluetoothDevice = event.device;
        if (bluetoothDevice != null && !bluetoothDevice.getAddress().isEmpty()) {
            if (!event.device.getAddress().equals(device.getId())) {
                return;
            }
            BluetoothGattCharacteristic characteristic = event.characteristic;
            if (characteristic != null && characteristic.getUuid() != null) {
                byte[] data = event.data;
                if (data != null && data.length != 0) {
                    onCharacteristicData(device, event.characteristic, data);
                }
            }
        }
    }

    /**
     * Stored in the shared key-value store under the per-device key, so it outlives the
     * connection; getTemperatureCompensation reads it back with 0 as the default.
     */
    public void saveTemperatureCompensation(float compensation) {
        VivaLINKMMKV
                .defaultMMKV()
                .putFloat(getTemperatureCompensationKey(), compensation);
    }

    /**
     * Example: a name made of the second prefix followed by 0123 yields 0123; an empty name, or
     * one with neither prefix, yields an empty string. Only the first matching prefix is stripped.
     */
    public final String parseSnFromName(Device mDevice) {
        String[] snFormat = new String[]{"Vitalscout_", "ECGRec_"};
        String sn = "";
        String devName = mDevice.getName();
        if (!StringUtils.isEmpty(devName)) {
            if (devName.startsWith(snFormat[0])) {
                sn = devName.substring(snFormat[0].length());
            } else if (devName.startsWith(snFormat[1])) {
                sn = devName.substring(snFormat[1].length());
            }
        }

        return sn;
    }

    /**
     * A failure is never passed to callback. It ends the connection through stopKeepAlive and goes
     * to connectListener, so callers of this method only see success.
     */
    public final void setTimeZone(int timezone, Callback callback) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2035)
                .addParam(SetTimeZoneCommand.timeZoneKey, timezone)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {

            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (connectListener != null) {
                    connectListener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void startCalibration(PostureCalibrationHelper.CalibrationType calibrationType) {
        calibrating = true;
        this.calibrationType = calibrationType;
    }

    /**
     * The change is delegated to the stream config, which exists only after queryPatchStatus has
     * run; before that, the callback fails at once with 3210.
     */
    public void setDataStreamMode(final DataStreamMode dataStreamMode, final Callback callback) {
        DataStreamConfig cfg = this.dataStreamConfig;
        if (null == cfg) {
            callback.onError(3210, "is your device not connected?");
            return;
        }
        cfg.setDataStreamMode(dataStreamMode, callback);
    }

    public void sendDataAck(Integer ackedCnt) {
        // Nothing is sent when isVV310 or isVV33_2 holds, or when the stream config is in None
        // mode; with no config at all, the ack still goes ahead.
        if (DeviceInfoUtils.isVV310(this.device) || DeviceInfoUtils.isVV33_2(this.device)) {
            return;
        }
        DataStreamConfig cfg = this.dataStreamConfig;
        if (null != cfg && DataStreamMode.None == cfg.getDataStreamMode()) {
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + "， None mode, do not sendDataAck");
            return;
        }

        AbsProtocol.isParseFinished(device);
        int ackCount = 0;
        // Firmware newer than 1.4.0.0006 uses the given count, with null meaning 1; older or equal
        // firmware always passes 0. Example: sendDataAck(null) sends 1 on newer firmware and 0 on
        // 1.4.0.0006 itself.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "1.4.0.0006") > 0) {
            ackCount = (null == ackedCnt) ? 1 : ackedCnt;
        }

        VitalBleHandler handler = this.dataHandler;
        // Without a handler the computed count is discarded and nothing is configured.
        if (null != handler) {
            handler.configurePackageLost(ackCount, 3000, 0L);
        }
    }

    public void ackDataNumber(Long number) {
        // Only a VV330BleManager handler takes the number; a null number or any other handler type
        // is ignored.
        if (this.dataHandler instanceof VV330BleManager && null != number) {
            ((VV330BleManager) this.dataHandler).setPreFlashNum(number.intValue());
        }

    }

    /**
     * Needs dataHandler to exist. In the connect chain, attachDevice has created it before
     * querySerialNumber calls this.
     */
    public void persistSnAndHw(String sn, String hw) {
        this.dataHandler.setDeviceInfo(sn, hw);
    }

    public void setAutoAck(boolean autoAck) {
        if (this.dataHandler != null) {
            this.dataHandler.setAutoAck(autoAck);
        }
    }

    public void setPatchStatus(PatchStatusInfo patchStatusInfo) {
        this.patchStatus = patchStatusInfo;
    }

    /**
     * Both outcomes go straight to callback; unlike the connect steps, an error here does not tear
     * down the connection.
     */
    public void requestBaseLineAlgo(Callback callback) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2003)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    @Override
    public void completeConnect(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // First command of the connect chain. The reply's attribute table sets the device model
        // and extras, and success moves on to queryFirmwareVersion; failure ends the connection.
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1018)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                Map<String, Object> mapData = new HashMap<>(data);
                DeviceModel targetModel = DeviceInfoUtils.getModelFromVivalinkEcgDeviceInfo(mapData);
                device.setModel(targetModel);

                Map<String, Object> extraMap = new LinkedHashMap<>();
                extraMap.put("model", targetModel);
                extraMap.put("productType", 0);

                extraMap.put("ecgSamplingFrequency", DeviceInfoUtils.getEcgSFFromDeviceAttributeTable(mapData));
                extraMap.put("magnification", DeviceInfoUtils.getMagnification(mapData));
                extraMap.put("encryption", DeviceInfoUtils.isEncryption(mapData));
                extraMap.put("manufacturer", DeviceInfoUtils.getManufacturer(mapData));
                extraMap.put("hasHR", DeviceInfoUtils.hasHR(mapData));

                // Acc sampling frequency is left out of the extras when the model is VV330_1,
                // while sampling accuracy is stored for every model.
                if (!DeviceInfoUtils.isVV330_1(targetModel)) {
                    extraMap.put("accSamplingFrequency", DeviceInfoUtils.getAccSFFromDeviceAttributeTable(mapData));
                }
                extraMap.put("accSamplingAccuracy", DeviceInfoUtils.getAccSamplingAccuracy(mapData));

                device.putExtras(extraMap);

                queryFirmwareVersion(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void startDataReceive(PatchStatusInfo patchStatusInfo, BluetoothConnectListener listener, BleConnectOptions connectOptions) {
        // The sampling multiple comes from the patchStatus field rather than the argument, so both
        // patchStatus and dataHandler must be non-null here.
        dataHandler.setBaseline(device, baseLineAlgoOpen);
        dataHandler.setSampleMultiple(patchStatus.samplingMultiple);
        // Auto-ack is turned off before the handler starts when isVV33_2 holds; onDataModeChange
        // repeats this on every mode change.
        if (DeviceInfoUtils.isVV33_2(device)) {
            dataHandler.setAutoAck(false);
        }
        // Device ready is announced 100 ms after init. The handler is then started, and 1 s later
        // the priority step and first ack run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDeviceReady(listener);
                dataHandler.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkFirmwareAck(listener, connectOptions);
                    }
                }, 1000);
            }
        }, 100);
    }

    public final void continueConnect(final PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions connectOptions) {
        // Devices where isVV310 holds skip the baseline request. Otherwise it runs only when
        // baseLineAlgoOpen is true and isVV330 holds; success sets the flag to false, an error
        // sets it to true, and every path ends in syncClockAndConnect.
        if (DeviceInfoUtils.isVV310(device)) {
            syncClockAndConnect(patchStatusInfo, listener, connectOptions);
            return;
        }
        if (baseLineAlgoOpen && DeviceInfoUtils.isVV330(device)) {
            requestBaseLineAlgo(new Callback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    baseLineAlgoOpen = false;
                    syncClockAndConnect(patchStatusInfo, listener, connectOptions);
                }

                @Override
                public void onError(int code, String msg) {
                    baseLineAlgoOpen = true;
                    syncClockAndConnect(patchStatusInfo, listener, connectOptions);
                }
            });
            return;
        }
        syncClockAndConnect(patchStatusInfo, listener, connectOptions);
    }

    @Override
    public void readRssi(Callback callback) {
        readRssiLogged(callback, true);
    }

    @Override
    public void readRssiLogged(final Callback callback, final boolean loggable) {
        // The RSSI is handed on as a map with a single "rssi" entry, which readRssiThenConnect
        // reads back; loggable also controls logging in the client call.
        client.readRemoteRssi(device.getId(), new ReadRemoteRssi.ReadRssiListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int rssi, int status) {
                if (loggable) {
                    LogUtils.i(LogCommon.getPrefix(device, EcgDeviceMaster.this) + ", readRemoteRssi onComplete(rssi = " + rssi + ", status = " + status + ")");
                }

                Map<String, Object> data = new HashMap<>();
                data.put("rssi", rssi);
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (loggable) {
                    LogUtils.w(LogCommon.getPrefix(device, EcgDeviceMaster.this) + ", readRemoteRssi onError(code = " + code + ", msg = " + msg + ")");
                }
                callback.onError(code, msg);
            }
        }, loggable);
    }

    @Override
    public void readRssiThenConnect(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Entry of the connect chain. The RSSI is stored only when the reply holds an Integer, and
        // a read error does not stop the connect: completeConnect runs either way.
        readRssi(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                if (data.get("rssi") != null && data.get("rssi") instanceof Integer) {
                    Integer rssi = (Integer) data.get("rssi");
                    device.setRssi(rssi);
                }
                completeConnect(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                completeConnect(listener, options);
            }
        });
    }

    @Override
    @Subscribe
    public void onInitProfileEvent(ProfileInitEvent event) {
        // The base class handles every event first. Only events for this device then push the
        // profile into the data handler, and only when one exists.
        super.onInitProfileEvent(event);

        if (!device.equals(event.device)) {
            return;
        }

        if (dataHandler != null) {
            dataHandler.setProfile(profile);
        }
    }

    @Subscribe
    public void onDataModeChange(DataStreamConfig.DataModeChangeEvent e) {
        // Events for other devices are ignored.
        if (!e.device.equals(device)) {
            return;
        }

        if (DeviceInfoUtils.isVV33_2(device)) {
            setAutoAck(false);
        }

        //send data ack if streammode enable
        if (e.preMode == DataStreamMode.None) {
            sendDataAck(1);
        }
    }

    @Subscribe
    public void onPatchStatusInfo(PatchStatusCommand.PatchStatusResult r) {
        // A result without a device throws NullPointerException before the device check. For this
        // device, the status replaces the field and refreshes the info entries.
        Objects.requireNonNull(r.device);
        if (!device.equals(r.device)) {
            return;
        }

        patchStatus = r.info;
        updatePatchStatus(r.info);
    }

    public void initDataHandler() {
        // The handler is created only when none exists, after initVVDeviceSN runs: a
        // ProtocolBleManager when isVV310 holds, otherwise a VV330BleManager. Both are wired to
        // dataReceiveListener.
        if (this.dataHandler == null) {
            DeviceInfoUtils.initVVDeviceSN(this.device);
            if (DeviceInfoUtils.isVV310(device)) {
                dataHandler = new ProtocolBleManager(this, device, dataReceiveListener);
            } else {
                dataHandler = new VV330BleManager(this, device, dataReceiveListener);
            }
        }
    }

    public VitalBleHandler getDataHandler() {
        return dataHandler;
    }

    public DataStreamConfig getDataStreamConfig() {
        return dataStreamConfig;
    }

    public DataStreamMode getDataStreamMode() {
        // None stands in for the mode until queryPatchStatus has built the config, and again after
        // cleanup.
        DataStreamConfig cfg = this.dataStreamConfig;
        if (null == cfg) {
            return DataStreamMode.None;
        } else {
            return cfg.getDataStreamMode();
        }
    }

    public final String getTemperatureCompensationKey() {
        // Example: a device with id X uses the key X_key_temperature_compensation_pre, so each
        // device keeps its own value.
        return device.getId() + "_" + KEY_TEMPERATURE_COMPENSATION_PRE;
    }

    public PatchStatusInfo getPatchStatus() {
        return patchStatus;
    }

    public PostureCalibrationHelper.CalibrationType getCalibrationType() {
        return calibrationType;
    }

    public float getTemperatureCompensation() {
        return VivaLINKMMKV
                .defaultMMKV()
                .getFloat(getTemperatureCompensationKey(), 0);
    }

    private void attachDevice(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Registers this master for the client's data for this device, then creates the handler if
        // needed and starts it. In the MTU path it runs twice, and the null check in
        // initDataHandler keeps the first handler.
        client.addDataListener(device.getId(), this);
        initDataHandler();

        if (null != dataHandler) {
            dataHandler.start();
        }
    }

    @Override
    public void cleanup() {
        // Runs after the base class cleanup: the stream config is destroyed, the scheduler
        // cleared, and the handler stopped. The nulled fields let the next connect build fresh
        // ones. stopKeepAlive calls this.
        super.cleanup();

        if (dataStreamConfig != null) {
            dataStreamConfig.destroy();
            dataStreamConfig = null;
        }

        commandDispatcher.clear();

        if (dataHandler != null) {
            dataHandler.stop();
            dataHandler = null;
        }
    }

    public boolean isDataHandlerReady() {
        // Always returns true; prepare is called only when a handler exists.
        if (dataHandler != null) {
            dataHandler.prepare();
        }
        return true;
    }

    @Override
    public void onCharacteristicData(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
        // Reads data[0], so data must be non-empty. A first byte of 0xFE marks an error frame,
        // which is logged and dropped; every other payload goes to the handler together with the
        // scheduler's buffer.
        final int errorFrame = 0xFE;
        if ((data[0] & 0xFF) == errorFrame) {
            LogUtils.w(LogCommon.getPrefix(this.device) + ", error frame = " + ByteUtils.byteToString(data));
            return;
        }

        VitalBleHandler handler = this.dataHandler;
        if (null == handler) {
            return;
        }

        handler.handleData(this, commandDispatcher.getBuffer(), data);
    }

    @Override
    public void onRealCommand(RealCommand realCommand) {
        // The command is tied to this master's scheduler before the scheduler dispatches it.
        realCommand.setDispatcher(commandDispatcher);
        commandDispatcher.dispatch(realCommand);
    }

    @Override
    public void enableNotification(NotifyRequest.NotifyChangeListener callback) {
        enableNotificationDefault(callback, true);
    }

    @Override
    public void enableNotificationDefault(NotifyRequest.NotifyChangeListener callback, boolean loggable) {
        // Both notification methods use the fixed service and characteristic from GattUuids; the
        // variants without a flag always log.
        enableNotificationFor(callback, GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID, loggable);
    }

    @Override
    public void disableNotification(Callback callback) {
        disableNotificationDefault(callback, true);
    }

    @Override
    public void disableNotificationDefault(Callback callback, boolean loggable) {
        disableNotificationFor(callback, GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID, loggable);
    }

    @Override
    public void reportBattery(BatteryInfo batteryInfo) {
        // The cached copy and the patch status are updated before the base class and the info map.
        // A reading of zero percent records a BatteryLow cloud event in the database and the event
        // store, once for each such call.
        this.batteryInfo = batteryInfo;
        if (patchStatus != null)
            patchStatus.batteryInfo = batteryInfo;
        super.reportBattery(batteryInfo);
        putInfo("batteryLevel", batteryInfo.getLevel());
        putInfo("batteryStatus", batteryInfo.getStatus());
        if (batteryInfo.getPercent() == 0) {
            CloudEvent event = new CloudEvent()
                    .setSubtype("BatteryLow")
                    .setType("sensorEvent")
                    .setSensorId(this.device.getName())
                    .setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                    .setRecordTime(System.currentTimeMillis())
                    .setManual(1);
            DatabaseManager.postCloudEventSave(event);
            CloudEventStore.save(this.device.getName(), event);
        }
    }

    /**
     * 修正至固件3.0.0.0017才支持时区同步的命令，否则跳过时区同步处理
     */
    public final void checkTimeZone() {
        // Read once and captured by the callback, so both version checks use the same value.
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        if (VersionUtils.compareVersion(fwVersion, "3.0.0.0017") < 0) {
            return;
        }
        // A query error goes to the teardown in queryTimeZone, not to this callback.
        queryTimeZone(new Callback() {

            @Override
            public void onComplete(Map<String, Object> data) {
                Calendar calendar = Calendar.getInstance();
                // t is the phone's current UTC offset in seconds, including daylight saving.
                // Example: UTC+8 gives 28800000 ms / 1000 = 28800.
                int t = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
                // Firmware from 3.0.0.0017 up to, but not including, 3.0.0.0021 compares whole
                // hours; later firmware compares seconds.
                if (VersionUtils.compareVersion(fwVersion, "3.0.0.0021") < 0) {
                    // Whole hours default to 8 when the reply lacks timeZone. Integer division
                    // truncates, so UTC+5:30 gives 19800 / 3600 = 5.
                    int deviceTimezone = MapUtils.parserMapValue(data, "timeZone", Integer.class, 8);
                    int mobileTimezone = t / 3600;
                    if (deviceTimezone != mobileTimezone) {
                        LogUtils.w(TAG, LogCommon.getPrefix(device) + ", patch timeZone = " + deviceTimezone + ", mobile timeZone = " + mobileTimezone);
                        // A mismatch sends the phone's value through setTimeZone. Only success is
                        // logged, and errors go through the teardown in setTimeZone.
                        setTimeZone(mobileTimezone, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> data) {
                                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", time zone sync finish, sensor will restart now");
                            }
                        });
                    }
                } else {
                    // Seconds default to 28800 when timeZoneOffset is missing, so a phone at UTC+8
                    // sends nothing in that case.
                    int deviceGMTOffset = MapUtils.parserMapValue(data, "timeZoneOffset", Integer.class, 28800);
                    if (deviceGMTOffset != t) {
                        LogUtils.w(TAG, LogCommon.getPrefix(device) + ", patch timeZone offset = " + deviceGMTOffset + ", mobile timeZone offset = " + t);
                        setTimeZone(t, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> data) {
                                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", time zone sync finish, sensor will restart now");
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public Map<String, Object> newDataMap() {
        // A new map is built on each call, holding the latest battery reading, which is null
        // before the first report.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("batteryInfo", batteryInfo);
        return dataMap;
    }

    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public void setLastSampleTime(Long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    public void clearCalibrating() {
        this.calibrating = false;
    }

    @Override
    public void updatePatchStatus(PatchStatusInfo status) {
        // Lead and sampling flags are always written. The two optional extras are written only
        // when the status carries them, so otherwise their earlier values stay.
        putInfo("patchLeadStatus", status.isLeadOn());
        putInfo("patchSamplingStatus", status.isSampling());
        Boolean leadOffAccEnable = (Boolean) status.getExtra("leadOffAccEnable");
        if (leadOffAccEnable != null) {
            putInfo("leadOffAccEnable", leadOffAccEnable);
        }
        Boolean accSamplingEnable = (Boolean) status.getExtra("accSamplingEnable");
        if (accSamplingEnable != null) {
            putInfo("accSamplingEnable", accSamplingEnable);
        }
    }

    @Override
    public void updateDeviceInfo(Device info) {
        // Only non-empty names and RSSI values other than -100 are copied, so a partial update
        // keeps the current values.
        if (info == null) return;
        if (!StringUtils.isEmpty(info.getName())) {
            device.setName(info.getName());
        }
        if (info.getRssi() != -100) {
            device.setRssi(info.getRssi());
        }
    }

    @Override
    public void stopKeepAlive() {
        // Stopping keep-alive is a full cleanup here; every failing connect step calls it before
        // reporting the error.
        cleanup();
    }

    /**
     * Errors here never stop the chain: success and failure both lead to queryPatchStatus, and a
     * parse exception is logged and also continues.
     */
    public void queryDataNumber(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1001)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                //在连接时候使用该命令主要是为了要获取最大的number作为回复ack的number
                try {
                    Long number = MapUtils.parserMapValue(data, "number", Long.class, null);
                    if (dataHandler instanceof VV330BleManager && null != number) {
                        ((VV330BleManager) dataHandler).setPreFlashNum(number.intValue());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, LogCommon.getPrefix(device, EcgDeviceMaster.this) + ", e = " + e.getMessage());
                }

                queryPatchStatus(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                queryPatchStatus(listener, options);
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void syncClockAndConnect(PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions connectOptions) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Needs battery info in the status; inCharging is true for every charge status other than
        // NOT_INCHARGING.
        BatteryInfo.ChargeStatus chargeStatus = patchStatusInfo.getBatteryInfo().getStatus();
        ClockSyncFactors factors = new ClockSyncFactors()
                .setUserForceSync(VitalClient.getInstance().getBuilder().isAllowForceClockSyncOnceConnected())
                .setLeadOn(patchStatusInfo.isLeadOn())
                .setSampling(patchStatusInfo.isSampling())
                .setInCharging(!chargeStatus.equals(BatteryInfo.ChargeStatus.NOT_INCHARGING));
        LogUtils.i(TAG, LogCommon.getPrefix(device, this) + ", ConnectProcess: Factor = " + GSON.toJson(factors));
        // Example: lead on, sampling, not charging and not forced means no sync, so the phone's
        // time becomes timestamp and no 1006 command is sent.
        if (!factors.needsClockSync()) {
            timestamp = currentTimeMillis;
            startSamplingIfNeeded(patchStatusInfo, listener, connectOptions);
        } else {
            CommandRequest commandRequest = new CommandRequest.Builder()
                    .setType(1006)
                    .addParam("time", currentTimeMillis)
                    .setTimeout(3000)
                    .build();
            RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    // timestamp takes the time the device returns, falling back to the send time
                    // when the reply lacks it.
                    timestamp = MapUtils.parserMapValue(data, "time", Long.class, currentTimeMillis);
                    startSamplingIfNeeded(patchStatusInfo, listener, connectOptions);
                }

                @Override
                public void onError(int code, String msg) {
                    final int errorSyncAgain = 4017;
                    final String versionSyncProtectStart = "2.0.0.0014";
                    final int errorClockNotAllowedSync = 4028;
                    // 4017 always continues with the phone time; 4028 does so only on firmware
                    // newer than 2.0.0.0014. Any other code ends the connection.
                    if (errorSyncAgain == code || (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), versionSyncProtectStart) > 0
                            && errorClockNotAllowedSync == code)) {
                        timestamp = currentTimeMillis;
                        startSamplingIfNeeded(patchStatusInfo, listener, connectOptions);
                    } else {
                        stopKeepAlive();
                        if (null != listener) {
                            listener.onError(device, code, msg);
                        }
                    }
                }
            });
            DeviceCommandManager.getInstance().sendCommand(realCommand);
        }
    }

    public final void startSamplingIfNeeded(final PatchStatusInfo patchStatusInfo, final BluetoothConnectListener listener, final BleConnectOptions connectOptions) {
        // The start command is sent only when the patch is not sampling and the builder allows
        // auto start. A failed start is logged, and data receive begins anyway.
        boolean autoStartSampling = VitalClient.getInstance().getBuilder().isAutoStartSampling();
        if (!patchStatusInfo.isSampling() && autoStartSampling) {
            CommandRequest commandRequest = new CommandRequest.Builder()
                    .setType(1009)
                    .setTimeout(3000)
                    .build();
            DeviceCommandManager.getInstance().sendCommand(device, commandRequest, new DefaultCallback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    startDataReceive(patchStatusInfo, listener, connectOptions);
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtils.e(TAG, LogCommon.getPrefix(device, EcgDeviceMaster.this) + ", startSampling code = " + code + ", msg = " + msg);
                    startDataReceive(patchStatusInfo, listener, connectOptions);
                }
            });
        } else {
            startDataReceive(patchStatusInfo, listener, connectOptions);
        }
    }

    /**
     * Success stores the channel, which may be null. Codes 4024 and 4026 go on to queryProductType
     * without storing one, and any other error ends the connection.
     */
    public final void queryChannelNumber(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1021)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String channel = MapUtils.parserMapValue(data, "channelNumber", String.class, null);
                device.putExtraInfo("channelNumber", channel);
                queryProductType(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024 || code == 4026) {
                    queryProductType(listener, options);
                } else {
                    stopKeepAlive();
                    if (listener != null) {
                        listener.onError(device, code, msg);
                    }
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    /**
     * Errors bypass callback: they end the connection through stopKeepAlive and report to
     * connectListener.
     */
    public final void queryTimeZone(final Callback callback) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2034)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (connectListener != null) {
                    connectListener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    /**
     * Same tolerance as queryChannelNumber, but a tolerated error stores productType 0, matching
     * the default for a reply without the value.
     */
    public final void queryProductType(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2030)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                Integer productType = MapUtils.parserMapValue(data, "productType", Integer.class, 0);
                device.putExtraInfo("productType", productType);
                queryCalibration(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024 || code == 4026) {
                    device.putExtraInfo("productType", 0);
                    queryCalibration(listener, options);
                } else {
                    stopKeepAlive();
                    if (listener != null) {
                        listener.onError(device, code, msg);
                    }
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    /**
     * Tolerated errors store 0 as accChipTempCalibration, as a reply without the value does, and
     * go on to queryDataNumber.
     */
    public final void queryCalibration(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1023)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                Integer calibration = MapUtils.parserMapValue(data, "calibration", Integer.class, 0);
                device.putExtraInfo("accChipTempCalibration", calibration);
                queryDataNumber(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 4024 || code == 4026) {
                    device.putExtraInfo("accChipTempCalibration", 0);
                    queryDataNumber(listener, options);
                } else {
                    stopKeepAlive();
                    if (listener != null) {
                        listener.onError(device, code, msg);
                    }
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void requestMtu(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Asks for an MTU of 517; on success the handler is attached again and notifications are
        // enabled.
        requestMtu(517, new Callback() {

            @Override
            public void onComplete(Map<String, Object> data) {
                attachDevice(listener, options);
                enableNotify(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                // Only 3209 (MTU request not supported) carries on at the default MTU; any other
                // error ends the chain and is reported to the listener.
                if (code == 3209) {
                    LogUtils.w("not support requestMtu request, mtu set to 23");
                    attachDevice(listener, options);
                    enableNotify(listener, options);
                } else {
                    stopKeepAlive();
                    if (listener != null) {
                        listener.onError(device, code, msg);
                    }
                }
            }
        }, false);
    }

    /**
     * Firmware below 2.2.0.0047 acks at once. Newer firmware first asks for connection priority 1
     * and sends the ack whatever the result.
     */
    public final void checkFirmwareAck(final BluetoothConnectListener listener, final BleConnectOptions options) {
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(this.device), "2.2.0.0047") < 0) {
            sendDataAck(1);
        } else {
            requestConnectionPriority(1, new Callback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    sendDataAck(1);
                }

                @Override
                public void onError(int code, String msg) {
                    sendDataAck(1);
                }
            }, true);
        }
    }

    public void enableNotify(final BluetoothConnectListener listener, final BleConnectOptions options) {
        // Success tells the listener that notifications are on and moves to querySerialNumber;
        // failure ends the connection.
        enableNotification(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean updated) {
                if (listener != null) {
                    listener.onEnableNotify(device);
                }
                LogUtils.i("BluetoothConnectListener#onEnableNotify()");
                querySerialNumber(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
    }

    /**
     * Sent through VitalHelper rather than the command factory. The reply's data must be a
     * PatchStatusInfo, which seeds the stream config, battery, info map and baseline flag before
     * continueConnect. The three sampling extras are written only after continueConnect has been
     * called.
     */
    public void queryPatchStatus(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1017)
                .setTimeout(3000)
                .build();
        VitalHelper.handleRequest(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                patchStatus = (PatchStatusInfo) data.get("data");
                dataStreamConfig = new DataStreamConfig(EcgDeviceMaster.this, device);
                dataStreamConfig.setRTSDataSend(patchStatus.RTSDataSend);
                dataStreamConfig.setRTSDataSaveToFlash(patchStatus.RTSDataSaveToFlash);
                dataStreamConfig.setRTSChannelEnable(patchStatus.RTSChannelEnable);
                dataStreamConfig.setFlashChannelEnable(patchStatus.flashChannelEnable);
                reportBattery(patchStatus.batteryInfo);
                updatePatchStatus(patchStatus);
                // A missing baseline flag counts as open.
                baseLineAlgoOpen = (null == patchStatus.baseLineAlgoOpen || patchStatus.baseLineAlgoOpen);
                continueConnect(patchStatus, listener, options);

                device.putExtraInfo("samplingMultiple", patchStatus.samplingMultiple);
                device.putExtraInfo("ecgSamplingFrequency", patchStatus.ecgSampleFrequency);
                device.putExtraInfo("accSampleFrequency", patchStatus.accSampleFrequency);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
    }

    /**
     * Stores the firmware and hardware versions and the serial parsed from the name, then attaches
     * the handler. Models VV330_1 and VV330_2 go through requestMtu before notifications; other
     * models enable notifications directly.
     */
    public void queryFirmwareVersion(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1016)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String firmwareVersion = (String) data.get("fwVersion");
                String hwVersion = (String) data.get("hwVersion");
                DeviceInfoUtils.setFwVersion(device, firmwareVersion);
                DeviceInfoUtils.setHwVersion(device, hwVersion);
                device.putExtraInfo("sn", parseSnFromName(device));

                //set default device model
                final String VERSION_FOR_VVBP = "1.0.9.0001";
                final String VERSION_FOR_VVBP_DEPRECATED = "1.0.9.0016";
                // Firmware strictly between 1.0.9.0001 and 1.0.9.0016 replaces the model set by
                // completeConnect with VVBP. Example: 1.0.9.0010 matches, while 1.0.9.0016 does
                // not.
                if (!StringUtils.isEmpty(firmwareVersion) && VersionUtils.compareVersion(firmwareVersion, VERSION_FOR_VVBP) > 0 && VersionUtils.compareVersion(firmwareVersion, VERSION_FOR_VVBP_DEPRECATED) < 0) {
                    device.setModel(DeviceModel.VVBP);
                }
                attachDevice(listener, options);

                DeviceModel targetModel = device.getModel();
                if (DeviceModel.VV330_1 == targetModel || DeviceModel.VV330_2 == targetModel) {
                    requestMtu(listener, options);
                } else {
                    enableNotify(listener, options);
                }
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void querySerialNumber(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1015)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {

            @Override
            public void onComplete(Map<String, Object> data) {
                String sn = (String) data.get("sn");
                // the connect flow only continues once a serial number was returned
                if (!StringUtils.isEmpty(sn)) {
                    device.setSn(sn);
                    // The serial is kept on the device and in the handler, paired with the
                    // hardware version stored earlier by queryFirmwareVersion.
                    persistSnAndHw(device.getSn(), DeviceInfoUtils.getHwVersion(device));
                    queryTimeSync(listener, options);
                }
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    public void queryTimeSync(final BluetoothConnectListener listener, final BleConnectOptions options) {
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(1005)
                .setTimeout(3000)
                .build();
        RealCommand realCommand = commandFactory.createCommand(device, commandRequest, new Callback() {

            // The reply content is ignored; success alone moves the chain to queryChannelNumber.
            @Override
            public void onComplete(Map<String, Object> data) {
                queryChannelNumber(listener, options);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
        DeviceCommandManager.getInstance().sendCommand(realCommand);
    }

    @Override
    public void notifyDeviceReady(BluetoothConnectListener listener) {
        // The time zone is checked after the base class announces readiness, and a setTimeZone
        // command follows when the patch and phone differ.
        super.notifyDeviceReady(listener);
        checkTimeZone();
    }

    public boolean isCalibrating() {
        return this.calibrating;
    }

    /**
     * Holds the inputs of the clock-sync decision made while connecting. syncClockAndConnect fills
     * it from the builder and patch status, then logs it as JSON before calling needsClockSync.
     */
    public static class ClockSyncFactors {

        // True indicate user force sync clock.
        public boolean userForceSync;

        // True indicate lead on/off.
        public boolean leadOn;

        // True indicate collecting/not collecting.
        public boolean sampling;

        // True indicate charging.
        public boolean inCharging;

        // Returns True indicate sensor needs sync clock. Else return False.
        public boolean needsClockSync() {
            // The sync is skipped only when all four conditions hold together: not forced, lead
            // on, sampling, and not charging.
            final boolean invalidLead = !leadOn;
            final boolean notOnCollecting = !sampling;
            final boolean charging = inCharging;
            return userForceSync || (invalidLead || notOnCollecting || charging);
        }

        public ClockSyncFactors setUserForceSync(boolean userForceSync) {
            this.userForceSync = userForceSync;
            return this;
        }

        public ClockSyncFactors setLeadOn(boolean leadOn) {
            this.leadOn = leadOn;
            return this;
        }

        public ClockSyncFactors setSampling(boolean sampling) {
            this.sampling = sampling;
            return this;
        }

        public ClockSyncFactors setInCharging(boolean inCharging) {
            this.inCharging = inCharging;
            return this;
        }
    }

}
