/*
 * Runs a Bluetooth LE pulse-oximeter connection: it reads device information, then the battery,
 * marks the device ready and subscribes to a measurement characteristic whose 12-byte
 * notifications become SpO2, pulse-rate and perfusion-index samples. completeConnect starts the
 * chain and startBatteryFlow reads the battery and looks up the measurement characteristic.
 * subscribe routes incoming packets to parseSpo2Packet and, once notifications are enabled, calls
 * startBatteryFlow again. Each parsed sample goes to dataListener and is posted for database
 * storage. Battery state is kept in batteryInfo and the device extras, and notifyDeviceReady
 * starts a 60-second battery poll that cleanup cancels.
 */
package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.device.c208s.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MacUtils;
import com.brirotro.sdk.utils.RxTimer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

/**
 * Relies on inherited state (client, dataListener, connectListener, timestamp, lastSeen, handler),
 * which the connection flow below reads and writes.
 */
public class Spo2DeviceMaster extends DeviceConnection {
    /**
     * SERVICE_UUID and CHARACTERISTIC_UUID are used together by findCharacteristic to locate the
     * measurement characteristic and by subscribe to enable notifications on it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");
    public static final String TAG = "DeviceMaster_C208S";
    /**
     * Set by findCharacteristic; a non-null value is what lets the flow go on to subscribe instead
     * of reporting error 3108.
     */
    public BluetoothGattCharacteristic characteristic;
    /**
     * Stays null until the first battery reading, then saveBatteryLevel replaces it with a new
     * one-entry map each time rather than updating it in place.
     */
    public Map<String, Object> batteryInfo = null;
    public RxTimer timer = null;
    /**
     * Id of the running battery-poll interval, kept so startPolling and stopPolling can cancel it.
     */
    public long timerId = 0;
    /**
     * Relays every status and data callback to the current dataListener; the field is read on each
     * call, so a listener assigned later still receives events, and callbacks are dropped while it
     * is null.
     */
    public DataReceiveListener forwardingListener = new DataReceiveListener() {
        @Override
        public void onReceiveData(Device device, Map<String, Object> map) {
            DataListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onReceiveData(device, map);
            }
        }

        @Override
        public void onLeadStatusChange(Device device, boolean isLeadOn) {
            DeviceStatusListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onLeadStatusChange(device, isLeadOn);
            }
        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> map) {
            DeviceStatusListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onDeviceInfoUpdate(device, map);
            }
        }

        @Override
        public void onBatteryChange(Device device, Map<String, Object> map) {
            DeviceStatusListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onBatteryChange(device, map);
            }
        }

        @Override
        public void onFlashStatusChange(Device device, int remainderFlashBlock) {
            DeviceStatusListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onFlashStatusChange(device, remainderFlashBlock);
            }
        }

        @Override
        public void onFlashUploadFinish(Device device) {
            DeviceStatusListener listener = Spo2DeviceMaster.this.dataListener;
            if (listener != null) {
                listener.onFlashUploadFinish(device);
            }
        }
    };

    public Spo2DeviceMaster(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
        this.context = context;
        this.device = device;
        this.deviceHub = deviceHub;
        this.timer = new RxTimer();
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Registers this instance with the event bus from construction on, so posted events can
        // reach it.
        EventBusHelper.register(this);
    }

    @Override
    public void completeConnect(BluetoothConnectListener bluetoothConnectListener, BleConnectOptions bleConnectOptions) {
        // First step after the link is up: device information is read before any battery or
        // measurement work starts.
        new ReadDeviceInfo(this.device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                Spo2DeviceMaster.this.device.putExtraInfo("modelNumber", map.get("modelNumber"));
                Spo2DeviceMaster.this.device.putExtraInfo("fwVersion", map.get("firmwareVersion"));
                Spo2DeviceMaster.this.device.putExtraInfo("hwVersion", map.get("hardwareVersion"));
                Spo2DeviceMaster.this.device.putExtraInfo("softwareVersion", map.get("softwareVersion"));
                Spo2DeviceMaster.this.device.putExtraInfo("manufacturer", map.get("manufacture"));
                // The serial number is not read from the device; it is built from a fixed prefix
                // plus MacUtils.getMacAddress on the context.
                Spo2DeviceMaster.this.device.putExtraInfo("sn", "C208S_" + MacUtils.getMacAddress(Spo2DeviceMaster.this.context));
                // Only a successful info read continues the chain into the battery flow.
                Spo2DeviceMaster.this.startBatteryFlow();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure the keep-alive stops and the listener passed to this method gets the
                // error; later failures in the flow go to the connectListener field instead.
                Spo2DeviceMaster.this.stopKeepAlive();
                BluetoothConnectListener errorListener = bluetoothConnectListener;
                if (errorListener != null) {
                    errorListener.onError(Spo2DeviceMaster.this.device, code, msg);
                }
            }
        }).execute();
    }

    @Override
    public Map<String, Object> newDataMap() {
        // Returns null before any battery level has been saved.
        return this.batteryInfo;
    }

    @Override
    public void cleanup() {
        // Polling is cancelled before the superclass cleanup so the timer cannot trigger
        // updateBatteryLevel during or after teardown.
        stopPolling();
        super.cleanup();
    }

    @Override
    public void onCharacteristicData(Device device, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] bytes) {
        // Only one-byte payloads from the battery-level characteristic are handled; every other
        // characteristic is ignored here.
        if (bluetoothGattCharacteristic.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID()) && new Data(bytes).size() == 1) {
            // battery level is a single unsigned byte
            int batteryLevel = new Data(bytes).getIntValue(17, 0);
            // Values outside 0–100 are dropped, so neither batteryInfo nor the listener is
            // updated.
            if (batteryLevel < 0 || batteryLevel > 100) {
                return;
            }
            saveBatteryLevel(batteryLevel);
            DeviceStatusListener listener = this.dataListener;
            if (listener != null) {
                listener.onBatteryChange(this.device, this.batteryInfo);
            }
        }
    }

    public final void saveBatteryLevel(int batteryLevel) {
        // A fresh map means a listener that kept the previous map still sees the old level.
        HashMap hashMap = new HashMap();
        hashMap.put("batteryLevel", Integer.valueOf(batteryLevel));
        this.batteryInfo = hashMap;
        this.device.putExtraInfo("batteryLevel", Integer.valueOf(batteryLevel));
    }

    public final boolean findCharacteristic(Device device) {
        // Gets the GATT connection for this device id and looks up the measurement service on it.
        BluetoothGattService service = this.client.getBluetoothGatt(device.getId()).getService(SERVICE_UUID);
        if (service != null) {
            this.characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
        }
        // When the service is missing, the field keeps whatever an earlier lookup stored, so the
        // result reflects that earlier value.
        return this.characteristic != null;
    }

    public void readDeviceInfo(Callback callback) {
        new ReadDeviceInfo(this.device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                // The map's serial-number entry is overwritten with the same prefixed MAC-based
                // value that completeConnect stores as "sn".
                map.put(DeviceInfoService.Characteristics.serialNumber.name(), "C208S_" + MacUtils.getMacAddress(Spo2DeviceMaster.this.context));
                callback.onComplete(map);
            }
        }).execute();
    }

    public void readCurrentTime(Callback callback) {
        new ReadCurrentTime(this.device, callback).execute();
    }

    public void readBatteryInfo(Callback callback) {
        // Callers read the level from the result under
        // BatteryService.Characteristics.batteryLevel.name() and cast it to Integer.
        new ReadBatteryInfo(this.device, callback).execute();
    }

    /**
     * Parses a 0x1C measurement packet: SpO2 in bytes 1-2, pulse rate in bytes 3-4 and
     * perfusion index from bytes 10-11 (12-bit mantissa in byte 10 and the low nibble of byte 11,
     * exponent in the high nibble of byte 11).
     */
    public void parseSpo2Packet(byte[] data) {
        // Only packets whose first byte is 28 (0x1C) are parsed; anything else returns without
        // output.
        if (data == null || (data[0] & 255) != 28) {
            return;
        }
        // Reads two bytes little-endian as unsigned; for example bytes 0x62 0x00 give spo2 = 98.
        int spo2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 1, 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        int pulseRate = ByteBuffer.wrap(Arrays.copyOfRange(data, 3, 5)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        // getShort reads only the first two bytes of the copied range, so for the 12-byte packets
        // that subscribe passes in this is bytes 10 and 11.
        int rawPi = ByteBuffer.wrap(Arrays.copyOfRange(data, 10, data.length)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        // -1.0 is the sentinel kept for every reserved or invalid perfusion index.
        double d = -1.0d;
        // reserved perfusion index values mark an invalid reading
        if (rawPi == 2047) {
            // The reserved checks compare the full 16-bit value, so they match only when the
            // exponent nibble in byte 11 is zero.
            LogUtils.w(TAG, LogCommon.getPrefix(this.device) + ", #onError: pi = 0x07ff, NaN", new Object[0]);
        } else if (rawPi == 2048) {
            LogUtils.w(TAG, LogCommon.getPrefix(this.device) + ", #onError: pi = 0x800, NRes", new Object[0]);
        } else if (rawPi == 2046) {
            LogUtils.w(TAG, LogCommon.getPrefix(this.device) + ", #onError: pi = 0x7fe, + infinity", new Object[0]);
        } else if (rawPi == 2050) {
            LogUtils.w(TAG, LogCommon.getPrefix(this.device) + ", #onError: pi = 0x802, - infinity", new Object[0]);
        } else if (rawPi != 2049) {
            // Keeps the low 12 bits and sign-extends them: 0x019 gives 25, while 0xFFF gives -1.
            int mantissa = (rawPi & 0x0FFF) << 20 >> 20;
            if (data[11] < 0) {
                // For a negative byte 11 the arithmetic shift gives the signed nibble x, and ~(x -
                // 1) * -1 equals x, so the factor is 10^x. For example, byte 10 = 0x19 and byte 11
                // = 0xF0 give mantissa 25 and exponent -1, so d = 2.5.
                d = Math.abs(Math.pow(10.0d, ~((data[11] >> 4) - 1) * (-1)) * mantissa);
            } else {
                // With a non-negative byte 11, the high nibble is used as the exponent as it is.
                // For example, 0x00 with a mantissa of 25 gives 25.0. Math.abs keeps the result
                // non-negative even when the 12-bit mantissa is negative.
                d = Math.abs(Math.pow(10.0d, data[11] >> 4) * mantissa);
            }
        }
        // The insertion-ordered map becomes both the listener payload and the extras of the stored
        // VitalData.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put(CheckmeO2Constants.DataKeys.pi, Double.valueOf(d));
        linkedHashMap.put(DataType.DataKey.time, Long.valueOf(System.currentTimeMillis()));
        linkedHashMap.put(CheckmeO2Constants.DataKeys.spo2, Integer.valueOf(spo2));
        linkedHashMap.put(CheckmeO2Constants.DataKeys.pr, Integer.valueOf(pulseRate));
        Map<String, Object> map = this.batteryInfo;
        if (map != null && map.get("batteryLevel") != null) {
            linkedHashMap.put(DataType.DataKey.battery, this.batteryInfo.get("batteryLevel"));
        } else {
            // -1 marks that no battery level has been read yet.
            linkedHashMap.put(DataType.DataKey.battery, -1);
        }
        // Builds the record that is stored, tagging it with this device's id, name, serial and a
        // fixed model constant.
        VitalData vitalData = new VitalData();
        vitalData.deviceID = this.device.getId();
        vitalData.deviceModel = DeviceModel.ChoiceMMed_C208S;
        vitalData.deviceName = this.device.getName();
        vitalData.deviceSN = this.device.getSn();
        vitalData.setTime((Long) linkedHashMap.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.time, linkedHashMap.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.receiveTime, linkedHashMap.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.flash, false);
        vitalData.putData(DataType.DataKey.rssi, this.device.getRssi());
        // receiveTime is written a second time with a fresh clock reading taken after the sample
        // time.
        vitalData.putData(DataType.DataKey.receiveTime, Long.valueOf(System.currentTimeMillis()));
        // Serialises the device extras filled in by completeConnect and the battery flows, such as
        // firmware versions and battery level.
        vitalData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(this.device.getExtras()));
        vitalData.addExtras(linkedHashMap);
        SampleData sampleData = new SampleData(vitalData);
        if (this.dataListener != null) {
            // The "data" entry is added only when a listener exists, so the map only carries the
            // SampleData when it is delivered.
            linkedHashMap.put("data", sampleData);
            this.dataListener.onReceiveData(this.device, linkedHashMap);
        }
        LogUtils.v(TAG, LogCommon.getPrefix(this.device, this) + ", " + GSON.toJson(vitalData), new Object[0]);
        // The record is posted for storage whether or not a listener is attached.
        DatabaseManager.postDataSaveEvent(vitalData);
    }

    public final void subscribe() {
        this.client.addDataListener(this.device.getId(), new BleConnectionManager.DataListener() {
            @Override
            public void onCharacteristicChanged(CharacteristicChangedEvent characteristicChangedEvent) {
                byte[] data;
                // Null events, null payloads and payloads not exactly 12 bytes long are dropped,
                // which keeps parseSpo2Packet's fixed offsets within bounds.
                if (characteristicChangedEvent == null || (data = characteristicChangedEvent.data) == null || data.length != 12) {
                    return;
                }
                Spo2DeviceMaster.this.parseSpo2Packet(data);
            }
        });
        // Once notification setup reports back, startBatteryFlow runs again, whatever the enable
        // flag is.
        BleConnectionManager.getInstance().openNotify(this.device.getId(), SERVICE_UUID, CHARACTERISTIC_UUID, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean enable) {
                Spo2DeviceMaster.this.startBatteryFlow();
            }
        }, true);
    }

    public final void startBatteryFlow() {
        new ReadBatteryInfo(this.device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                // Assumes the result holds an Integer under the battery-level key.
                int intValue = ((Integer) map.get(BatteryService.Characteristics.batteryLevel.name())).intValue();
                Spo2DeviceMaster.this.device.putExtraInfo("batteryLevel", Integer.valueOf(intValue));
                // Resets the inherited timestamp to -1 and marks the device as just seen.
                Spo2DeviceMaster.this.timestamp = -1L;
                Spo2DeviceMaster.this.lastSeen = System.currentTimeMillis();
                // If isConnected() already reports true (for example on the call from subscribe),
                // the flow stops here after refreshing the extras.
                if (Spo2DeviceMaster.this.isConnected()) {
                    return;
                }
                Spo2DeviceMaster spo2DeviceMaster = Spo2DeviceMaster.this;
                // Marking the device ready also starts the 60-second battery poll through the
                // override at the end of this class.
                spo2DeviceMaster.notifyDeviceReady(spo2DeviceMaster.connectListener);
                // A second battery read fills batteryInfo and notifies the listener before the
                // measurement characteristic is looked up.
                Spo2DeviceMaster.this.readBatteryInfo(new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> map2) {
                        int intValue2 = ((Integer) map2.get(BatteryService.Characteristics.batteryLevel.name())).intValue();
                        Spo2DeviceMaster.this.saveBatteryLevel(intValue2);
                        if (Spo2DeviceMaster.this.dataListener != null) {
                            Spo2DeviceMaster.this.dataListener.onBatteryChange(Spo2DeviceMaster.this.device, Spo2DeviceMaster.this.batteryInfo);
                        }
                        if (Spo2DeviceMaster.this.findCharacteristic(Spo2DeviceMaster.this.device)) {
                            Spo2DeviceMaster.this.subscribe();
                            return;
                        }
                        Spo2DeviceMaster.this.stopKeepAlive();
                        BluetoothConnectListener bluetoothConnectListener = Spo2DeviceMaster.this.connectListener;
                        if (bluetoothConnectListener != null) {
                            // 3108 is the error code reported when the measurement service or
                            // characteristic cannot be found on the device.
                            bluetoothConnectListener.onError(Spo2DeviceMaster.this.device, 3108, "required service not supported");
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // A failed first battery read still continues the connection when not yet
                // connected, but skips the extras, timestamp and lastSeen updates done on success.
                if (!Spo2DeviceMaster.this.isConnected()) {
                    Spo2DeviceMaster spo2DeviceMaster = Spo2DeviceMaster.this;
                    spo2DeviceMaster.notifyDeviceReady(spo2DeviceMaster.connectListener);
                    Spo2DeviceMaster.this.readBatteryInfo(new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> map) {
                            int intValue = ((Integer) map.get(BatteryService.Characteristics.batteryLevel.name())).intValue();
                            Spo2DeviceMaster.this.saveBatteryLevel(intValue);
                            if (Spo2DeviceMaster.this.dataListener != null) {
                                Spo2DeviceMaster.this.dataListener.onBatteryChange(Spo2DeviceMaster.this.device, Spo2DeviceMaster.this.batteryInfo);
                            }
                            if (Spo2DeviceMaster.this.findCharacteristic(Spo2DeviceMaster.this.device)) {
                                Spo2DeviceMaster.this.subscribe();
                                return;
                            }
                            Spo2DeviceMaster.this.stopKeepAlive();
                            BluetoothConnectListener bluetoothConnectListener = Spo2DeviceMaster.this.connectListener;
                            if (bluetoothConnectListener != null) {
                                bluetoothConnectListener.onError(Spo2DeviceMaster.this.device, 3108, "required service not supported");
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    public final void updateBatteryLevel() {
        // Polling path: each tick saves the new level and pushes batteryInfo to the listener,
        // without any 0–100 range check.
        readBatteryInfo(new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                int intValue = ((Integer) map.get(BatteryService.Characteristics.batteryLevel.name())).intValue();
                Spo2DeviceMaster.this.saveBatteryLevel(intValue);
                if (Spo2DeviceMaster.this.dataListener != null) {
                    Spo2DeviceMaster.this.dataListener.onBatteryChange(Spo2DeviceMaster.this.device, Spo2DeviceMaster.this.batteryInfo);
                }
            }
        });
    }

    public void startPolling() {
        // Any previous interval is cancelled first, so repeated ready notifications leave only one
        // poll running.
        this.timer.cancel(this.timerId);
        // Fires every 60,000 ms, i.e. one battery read per minute while connected.
        this.timerId = this.timer.interval(60000L, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                Spo2DeviceMaster.this.updateBatteryLevel();
            }
        });
    }

    public void stopPolling() {
        this.timer.cancel(this.timerId);
    }

    @Override
    public void notifyDeviceReady(BluetoothConnectListener bluetoothConnectListener) {
        super.notifyDeviceReady(bluetoothConnectListener);
        // Polling starts only after the superclass has handled readiness.
        startPolling();
    }
}
