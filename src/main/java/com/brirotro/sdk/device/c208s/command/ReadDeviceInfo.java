/*
 * Reads Device Information Service characteristics from one device as a chain of asynchronous BLE
 * reads, where each listener starts the next read from its completion handler. Each value is
 * decoded from its raw bytes as text and stored in a map keyed by the characteristic's enum name.
 * The map is delivered once through a CallbackPoster that holds the registered callback. A failed
 * serial number or software version read is skipped and the chain continues, while a failure of
 * any other read ends the chain with an error. execute starts the chain after resetting the map.
 */
package com.brirotro.sdk.device.c208s.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadDeviceInfo {
    public Device device;
    /**
     * Created by execute and null before that, so the listeners depend on execute having started
     * the chain.
     */
    private Map<String, Object> ret;
    public RealCommand.CallbackPoster poster;

    public ReadDeviceInfo(Device device, Callback callback) {
        // A null device or callback fails here with NullPointerException instead of later inside a
        // BLE listener.
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.poster = new RealCommand.CallbackPoster();
        poster.registerCallback(callback);
    }

    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID srv, UUID chara) {
        // Every read in the chain addresses the device by its id through the BleConnectionManager
        // singleton.
        BleConnectionManager.getInstance().readCharacter(device.getId(), srv, chara, listener, true);
    }

    private void read_firmwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                // new String decodes with the platform default charset, which is UTF-8 on Android.
                ret.put(DeviceInfoService.Characteristics.firmwareVersion.name(), new String(rawData));
                read_hardwareVersion();
            }

            @Override
            public void onError(int reasonCode, String message) {
                // A firmware read error ends the chain, so the later characteristics are never
                // read and the values collected so far are not delivered.
                poster.onError(reasonCode, message);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.firmwareVersion.getUUID());
    }

    private void read_hardwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                ret.put(DeviceInfoService.Characteristics.hardwareVersion.name(), new String(rawData));
                read_softwareVersion();
            }

            @Override
            public void onError(int reasonCode, String message) {
                poster.onError(reasonCode, message);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.hardwareVersion.getUUID());
    }

    private void read_manufacture() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                ret.put(DeviceInfoService.Characteristics.manufacture.name(), new String(rawData));
                // This is the last step of the chain; the map now holds up to six entries, or
                // fewer if the serial or software reads failed.
                poster.onComplete(ret);
            }

            @Override
            public void onError(int reasonCode, String message) {
                poster.onError(reasonCode, message);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.manufacture.getUUID());
    }

    private void read_modelNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                ret.put(DeviceInfoService.Characteristics.modelNumber.name(), new String(rawData));
                read_serialNumber();
            }

            @Override
            public void onError(int reasonCode, String message) {
                poster.onError(reasonCode, message);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.modelNumber.getUUID());
    }

    private void read_serialNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                ret.put(DeviceInfoService.Characteristics.serialNumber.name(), new String(rawData));
                read_firmwareVersion();
            }

            @Override
            public void onError(int reasonCode, String message) {
                // A serial number read error is not fatal: its key is simply absent and the chain
                // moves on to the firmware version.
                read_firmwareVersion();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.serialNumber.getUUID());
    }

    private void read_softwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic gattCharacteristic, int state, byte[] rawData) {
                ret.put(DeviceInfoService.Characteristics.softwareVersion.name(), new String(rawData));
                read_manufacture();
            }

            @Override
            public void onError(int reasonCode, String message) {
                // As with the serial read, a failed software version read only leaves its key out
                // before the manufacturer read.
                read_manufacture();
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.softwareVersion.getUUID());
    }

    // Reads run in sequence: model, serial, firmware, hardware, software, manufacturer.
    public void execute() {
        // A fresh map lets the same instance run again without entries left over from an earlier
        // run.
        this.ret = new HashMap<>();
        read_modelNumber();

    }
}
