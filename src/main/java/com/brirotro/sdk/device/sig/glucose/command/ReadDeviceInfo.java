/*
 * Collects Device Information Service characteristics from a connected device into one map by
 * chaining single reads. Each read is issued from the previous read's callback, so only one
 * request is outstanding at a time. The order is system ID, model number, serial number, firmware,
 * hardware and software versions, manufacturer, regulatory certification data list, then PnP ID,
 * after which the map is posted as the result. A failed read never produces an error callback: the
 * chain moves on and the map simply lacks that characteristic's key.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadDeviceInfo  {
    public Device device;
    public RealCommand.CallbackPoster poster;
    /**
     * Shared by all nine read callbacks. Each successful read adds one entry keyed by its
     * characteristic's enum name. execute replaces it with a new map.
     */
    private Map<String, Object> values;

    /**
     * Rejects a null device or callback at once and wraps the callback in the poster that the
     * chain reports through.
     */
    public ReadDeviceInfo(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        poster = new RealCommand.CallbackPoster();
        poster.registerCallback(callback);
    }

    /**
     * Every read addresses the device by its id through the shared BleConnectionManager. The
     * listener passed in decides which step runs next.
     */
    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID service, UUID characteristic) {
        BleConnectionManager.getInstance()
                .readCharacter(device.getId(), service, characteristic, listener, true);
    }

    /**
     * Last link of the chain. It posts the accumulated map whether this read succeeds or fails,
     * which makes it the only place the command finishes.
     */
    private void read_PnPId() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                // Stored as ByteUtils.byteToString output rather than decoded text, as are the
                // system ID and the certification list.
                values.put(DeviceInfoService.Characteristics.PnPId.name(), ByteUtils.byteToString(data));
                poster.onComplete(values);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                poster.onComplete(values);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.PnPId.getUUID());
    }

    private void read_firmwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                // Text characteristics such as this one are decoded with new String, that is, with
                // the platform default charset.
                values.put(DeviceInfoService.Characteristics.firmwareVersion.name(), new String(data));
                read_hardwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Skipping to the next read on error keeps the chain alive, so one unreadable
                // characteristic does not stop the rest from being collected.
                read_hardwareVersion();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.firmwareVersion.getUUID());
    }

    private void read_hardwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.hardwareVersion.name(), new String(data));
                read_softwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_softwareVersion();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.hardwareVersion.getUUID());
    }

    private void read_manufacture() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.manufacture.name(), new String(data));
                read_regulatoryCertificationDataList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_regulatoryCertificationDataList();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.manufacture.getUUID());
    }

    private void read_modelNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.modelNumber.name(), new String(data));
                read_serialNumber();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_serialNumber();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.modelNumber.getUUID());
    }

    /**
     * Stored through ByteUtils.byteToString rather than as text. Both outcomes hand off to the
     * final PnP ID read.
     */
    private void read_regulatoryCertificationDataList() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.regulatoryCertificationDataList.name(),
                        ByteUtils.byteToString(data));
                read_PnPId();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_PnPId();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.regulatoryCertificationDataList.getUUID());
    }

    private void read_serialNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.serialNumber.name(), new String(data));
                read_firmwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_firmwareVersion();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.serialNumber.getUUID());
    }

    private void read_softwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.softwareVersion.name(), new String(data));
                read_manufacture();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_manufacture();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.softwareVersion.getUUID());
    }

    /**
     * First link of the chain, started by execute. It is the only read that forwards onStart, so
     * the callback sees one start event per run rather than one per characteristic.
     */
    private void read_systemId() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                values.put(DeviceInfoService.Characteristics.systemId.name(), ByteUtils.byteToString(data));
                read_modelNumber();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_modelNumber();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.systemId.getUUID());
    }

    /**
     * Resets the result map before starting the chain at the system ID read. The results reach the
     * callback only when the PnP ID step posts them.
     */
    public void execute() {
        values = new HashMap<>();
        read_systemId();
    }
}
