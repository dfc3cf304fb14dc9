/*
 * Drives a glucose meter over Bluetooth LE through the standard Bluetooth SIG glucose, battery,
 * current time and device information services. Connection setup is a chain of callbacks:
 * completeConnect reads device information, findCharacteristics locates the glucose
 * characteristics, and enableNotifications subscribes to them. After that, readBatteryLevel and
 * syncTime run, and notifyDeviceReady starts a one-minute battery poll and fetches new glucose
 * records. Battery values from polling or from battery-level notifications go through
 * applyBatteryLevel, which replaces batteryData before listeners hear of it. The public record and
 * read methods each wrap one command object and execute it with the caller's callback.
 */
package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.device.sig.SigDataManager;
import com.brirotro.sdk.device.sig.glucose.command.DeleteAllRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetAllRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetFirstRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetLastRecords;
import com.brirotro.sdk.device.sig.glucose.command.GetNewRecords;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.glucose.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public class GlucoseDeviceMaster extends DeviceConnection {
    public static final String MASTER_NAME = "DeviceMaster_BLE_SIG_Glucose";
    /**
     * These are Bluetooth SIG 16-bit assigned numbers expanded onto the standard base UUID; the
     * record commands address the glucose service and the record access control point by these
     * values.
     */
    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    public static final UUID GLUCOSE_MEASUREMENT_CONTEXT_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    public static final UUID GLUCOSE_FEATURE_UUID = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
    public static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    /**
     * Set by findCharacteristics. The measurement and record access characteristics must both be
     * non-null for setup to continue; the context characteristic is optional and only decides
     * which subscription path enableNotifications takes.
     */
    public BluetoothGattCharacteristic measurementCharacteristic;
    private BluetoothGattCharacteristic contextCharacteristic;
    public BluetoothGattCharacteristic recordAccessCharacteristic;

    /**
     * pollTimerId holds the id returned by the latest interval, so startPolling and stopPolling
     * can cancel it.
     */
    public RxTimer pollTimer;
    public long pollTimerId;
    /**
     * Latest battery snapshot, holding one "batteryLevel" entry; null until the first value goes
     * through applyBatteryLevel, and also returned by newDataMap.
     */
    public Map<String, Object> batteryData;

    /**
     * Relays each callback to dataListener when one is set and drops the event otherwise.
     */
    public DataReceiveListener dataReceiveListener = new DataReceiveListener() {
        @Override
        public void onBatteryChange(Device device, Map<String, Object> data) {
            if (dataListener != null) {
                dataListener.onBatteryChange(device, data);
            }
        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
            if (dataListener != null) {
                dataListener.onDeviceInfoUpdate(device, data);
            }
        }

        @Override
        public void onFlashStatusChange(Device device, int remainderFlashBlock) {
            if (dataListener != null) {
                dataListener.onFlashStatusChange(device, remainderFlashBlock);
            }
        }

        @Override
        public void onFlashUploadFinish(Device device) {
            if (dataListener != null) {
                dataListener.onFlashUploadFinish(device);
            }
        }

        @Override
        public void onLeadStatusChange(Device device, boolean isLeadOn) {
            if (dataListener != null) {
                dataListener.onLeadStatusChange(device, isLeadOn);
            }
        }

        @Override
        public void onReceiveData(Device device, Map<String, Object> data) {
            if (dataListener != null) {
                dataListener.onReceiveData(device, data);
            }
        }
    };

    /**
     * Posts go to the main thread through the handler, and the instance registers itself with
     * EventBusHelper from construction on.
     */
    public GlucoseDeviceMaster(Context context, DeviceHub hub, Device device) {
        super(context, hub, device);
        this.context = context;
        this.device = device;
        this.deviceHub = hub;
        pollTimer = new RxTimer();
        handler = new Handler(Looper.getMainLooper());
        EventBusHelper.register(this);
    }

    /**
     * Each record method sends its command to the record access control point of the glucose
     * service, and the caller's callback receives the command's result.
     */
    public void deleteAllRecords(Callback callback) {
        new DeleteAllRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, callback).execute();
    }

    /**
     * Returns false at once when BleConnectionManager has no GATT connection for this device id.
     */
    private boolean findCharacteristics(Device mDevice) {
        BluetoothGatt mBluetoothGatt = BleConnectionManager.getInstance().getBluetoothGatt(mDevice.getId());
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService service = BleConnectionManager.getInstance().getBluetoothGatt(mDevice.getId()).getService(GLUCOSE_SERVICE_UUID);
        if (null != service) {
            measurementCharacteristic = service.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
            contextCharacteristic = service.getCharacteristic(GLUCOSE_MEASUREMENT_CONTEXT_UUID);
            recordAccessCharacteristic = service.getCharacteristic(RECORD_ACCESS_CONTROL_POINT_UUID);
        }
        // A missing context characteristic does not fail the check, so a meter that offers only
        // measurement and record access still returns true.
        return (measurementCharacteristic != null && recordAccessCharacteristic != null);
    }

    public void getAllRecords(Callback callback) {
        new GetAllRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, callback).execute();
    }

    public void getFirstRecords(Callback callback) {
        new GetFirstRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, callback).execute();
    }

    public void getLastRecords(Callback callback) {
        new GetLastRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, callback).execute();
    }

    public void getNewRecords(Callback callback) {
        new GetNewRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, callback).execute();
    }

    /**
     * Unlike the record commands, the battery, time and device-info reads take only the device and
     * no service or characteristic UUIDs.
     */
    public void readBatteryInfo(Callback callback) {
        new ReadBatteryInfo(device, callback).execute();
    }

    public void readCurrentTime(Callback callback) {
        new ReadCurrentTime(device, callback).execute();
    }

    public void readDeviceInfo(Callback callback) {
        new ReadDeviceInfo(device, callback).execute();
    }

    /**
     * Invoked from notifyDeviceReady. A successful result is pushed first to SigDataManager and
     * then to dataListener; no onError is overridden here.
     */
    private void fetchNewGlucoseRecords() {
        new GetNewRecords(device, GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                SigDataManager.getInstance().notifySigGlucoseData(data);
                if (dataListener != null) {
                    dataListener.onReceiveData(device, data);
                }
            }
        }).execute();
    }

    // Subscribes to the glucose characteristics one after another, then reads the battery level
    private void enableNotifications() {
        // Each subscription starts only inside the previous one's callback, so GATT operations run
        // one at a time. With a context characteristic the order is measurement notify, context
        // notify, record access indicate, then the battery read. Without it the order is
        // measurement notify, record access indicate, battery-level notify, then the battery read.
        // Errors on the indicate or battery-notify steps still lead to readBatteryLevel, so setup
        // does not stall on a failed subscription.
        BleConnectionManager.getInstance().openNotify(device.getId(), GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean isEnabled) {
                if (contextCharacteristic != null) {
                    BleConnectionManager.getInstance().openNotify(device.getId(), GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_CONTEXT_UUID, new NotifyRequest.NotifyChangeListener() {
                        @Override
                        public void onComplete(boolean isEnabled) {
                            BleConnectionManager.getInstance().openIndicate(device.getId(), GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, new IndicateRequest.IndicateListener() {
                                @Override
                                public void onComplete() {
                                    readBatteryLevel();
                                }
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    readBatteryLevel();
                                }
                            }, true);
                        }
                    }, true);
                } else {
                    BleConnectionManager.getInstance().openIndicate(device.getId(), GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID, new IndicateRequest.IndicateListener() {
                        @Override
                        public void onComplete() {
                            BleConnectionManager.getInstance().openNotify(device.getId(), BatteryService.uuid, BatteryService.Characteristics.batteryLevel.getUUID(), new NotifyRequest.NotifyChangeListener() {
                                @Override
                                public void onComplete(boolean isEnabled) {
                                    readBatteryLevel();
                                }
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    readBatteryLevel();
                                }
                            }, true);
                        }
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            readBatteryLevel();
                        }
                    }, true);
                }
            }
        }, true);
    }

    /**
     * Writes the level straight into extra info rather than through applyBatteryLevel, so
     * batteryData stays unset and no listener is told during setup. Success and failure both
     * continue to syncTime.
     */
    private void readBatteryLevel() {
        new ReadBatteryInfo(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                int batteryLevel = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                device.putExtraInfo("batteryLevel", batteryLevel);
                syncTime();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                syncTime();
            }
        }).execute();
    }

    /**
     * Last setup step. On success it records the meter's clock in timestamp and the local time in
     * milliseconds in lastSeen. On either outcome notifyDeviceReady runs only while isConnected()
     * is false, so a later run does not report readiness again or restart polling.
     */
    private void syncTime() {
        new ReadCurrentTime(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                timestamp = (long) data.get(CurrentTimeService.Characteristics.currentTime.name());
                lastSeen = System.currentTimeMillis();
                if (!isConnected()) {
                    notifyDeviceReady(connectListener);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isConnected()) {
                    notifyDeviceReady(connectListener);
                }
            }
        }).execute();
    }

    /**
     * Body of the poll. Only success is handled, so a failed read leaves the previous batteryData
     * in place.
     */
    private void refreshBattery() {
        readBatteryInfo(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                int battery = (int) data.get(BatteryService.Characteristics.batteryLevel.name());
                applyBatteryLevel(battery);
                if (dataListener != null) {
                    dataListener.onBatteryChange(device, batteryData);
                }
            }
        });
    }

    /**
     * The stored id is cancelled before a new interval is scheduled, so repeated calls keep a
     * single id. The 60000 ms period means one battery refresh per minute.
     */
    public void startPolling() {
        pollTimer.cancel(pollTimerId);
        pollTimerId = pollTimer.interval(60000, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                refreshBattery();
            }
        });
    }

    public void stopPolling() {
        pollTimer.cancel(pollTimerId);
    }

    /**
     * The base readiness notification goes first, and only then do polling and the asynchronous
     * record fetch begin.
     */
    @Override
    public void notifyDeviceReady(BluetoothConnectListener listener) {
        super.notifyDeviceReady(listener);
        startPolling();
        fetchNewGlucoseRecords();
    }

    /**
     * Entry point of setup once the link is up. Several device-info keys are stored under new
     * names: serialNumber becomes sn, firmwareVersion becomes fwVersion, hardwareVersion becomes
     * hwVersion and manufacture becomes manufacturer. The other keys keep their names.
     */
    @Override
    public void completeConnect(final BluetoothConnectListener listener, BleConnectOptions opts) {
        new ReadDeviceInfo(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                device.putExtraInfo("modelNumber", data.get("modelNumber"));
                device.putExtraInfo("systemId", data.get("systemId"));
                device.putExtraInfo("sn", data.get("serialNumber"));
                device.putExtraInfo("fwVersion", data.get("firmwareVersion"));
                device.putExtraInfo("hwVersion", data.get("hardwareVersion"));
                device.putExtraInfo("softwareVersion", data.get("softwareVersion"));
                device.putExtraInfo("manufacturer", data.get("manufacture"));
                device.putExtraInfo("PnPId", data.get("PnPId"));
                if (findCharacteristics(device)) {
                    enableNotifications();
                } else {
                    // Both failure paths stop keep-alive and report to the listener. Code 3108 is
                    // used when the glucose characteristics are missing; otherwise the device-info
                    // read's own code and message are passed on.
                    stopKeepAlive();
                    if (listener != null) {
                        listener.onError(device, 3108, "required service not supported");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, errorCode, errorMsg);
                }
            }
        }).execute();
    }

    /**
     * Hands out the current battery snapshot, which is null before any battery value has been
     * applied.
     */
    @Override
    public Map<String, Object> newDataMap() {
        return batteryData;
    }

    /**
     * Polling is stopped before the base cleanup runs, so no battery refresh is left scheduled for
     * this connection.
     */
    @Override
    public void cleanup() {
        stopPolling();
        super.cleanup();
    }

    @Override
    public void onCharacteristicData(Device mDevice, BluetoothGattCharacteristic c, byte[] data) {
        if (c.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID())) {
            Data mData = new Data(data);
            if (mData.size() == 1) {
                int battery = mData.getIntValue(17, 0);
                if (battery >= 0 && battery <= 100) {
                    applyBatteryLevel(battery);
                    if (dataListener != null) {
                        dataListener.onBatteryChange(device, batteryData);
                    }
                }
            }
        } else if (c.getUuid().equals(GLUCOSE_MEASUREMENT_UUID)) {
        } else if (c.getUuid().equals(GLUCOSE_MEASUREMENT_CONTEXT_UUID)) {
        } else if (c.getUuid().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
        }
    }

    /**
     * Builds a new map on each call instead of changing the old one, so a map already handed to a
     * listener keeps its value. The device's "batteryLevel" extra info is updated at the same
     * time.
     */
    private void applyBatteryLevel(int battery) {
        Map<String, Object> data = new HashMap<>();
        data.put("batteryLevel", battery);
        batteryData = data;
        device.putExtraInfo("batteryLevel", battery);
    }
}
