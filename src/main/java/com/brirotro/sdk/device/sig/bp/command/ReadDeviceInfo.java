/*
 * Reads the standard device-information characteristics from a BLE device one at a time and
 * reports them together as a single map. execute creates the result map and starts a fixed chain
 * in which each read's listener, on success or error, starts the next read: system ID, model
 * number, serial number, firmware, hardware and software versions, manufacturer, then regulatory
 * certification data. The last listener hands the map to the registered callback through the
 * poster.
 */
package com.brirotro.sdk.device.sig.bp.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.blemanager.BleConnectionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadDeviceInfo {
    public RealCommand.CallbackPoster poster;
    public Device device;
    /**
     * Shared by every step of the chain and null until execute runs; keys are the characteristic
     * enum constant names, and a key is absent when its read failed.
     */
    private Map<String,Object> ret;

    /**
     * Both arguments are checked here so a missing device or callback fails at construction rather
     * than midway through the BLE chain.
     */
    public ReadDeviceInfo(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.poster = new RealCommand.CallbackPoster();
        this.poster.registerCallback(callback);
    }

    /**
     * Every read goes through the connection manager by device ID against the device-information
     * service; the listener decides what happens after each read.
     */
    private void readCharacteristic(CharacterRead.CharacterReadListener readCallBack, UUID service, UUID characteristic) {
        BleConnectionManager.getInstance().readCharacter(device.getId(), service,
        characteristic, readCallBack, true);
    }

    private void read_firmwareVersion(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                // new String turns the bytes into text with the platform default charset.
                ret.put(DeviceInfoService.Characteristics.firmwareVersion.name(),new String(value));
                read_hardwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error only skips this key; the chain still moves on, so one missing
                // characteristic does not stop the rest.
                read_hardwareVersion();
            }

        };

        // Ordering lives in the listeners, not here: this method returns once the read is
        // requested, and the next step starts only from a callback.
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.firmwareVersion.getUUID());


    }


    private void read_hardwareVersion(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.hardwareVersion.name(),new String(value));
                read_softwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_softwareVersion();
            }

        };
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.hardwareVersion.getUUID());

    }

    private void read_manufacture(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.manufacture.name(),new String(value));
                read_regulatoryCertificationDataList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_regulatoryCertificationDataList();
            }

        };
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.manufacture.getUUID());
    }

    private void read_modelNumber(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.modelNumber.name(),new String(value));
                read_serialNumber();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_serialNumber();
            }

        };
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.modelNumber.getUUID());


    }

    private void read_regulatoryCertificationDataList(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                // Unlike the text fields, this value and the system ID are turned into a string by
                // ByteUtils rather than decoded as characters.
                ret.put(DeviceInfoService.Characteristics.regulatoryCertificationDataList.name(),ByteUtils.byteToString(value));
                // End of the chain: completion is posted whether this last read succeeds or fails,
                // so the callback gets whatever keys were collected, an empty map if every read
                // failed.
                poster.onComplete(ret );
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                poster.onComplete(ret );
            }

        };

        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.regulatoryCertificationDataList.getUUID());


    }
    private void read_serialNumber(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.serialNumber.name(),new String(value));
                read_firmwareVersion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_firmwareVersion();
            }

        };
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.serialNumber.getUUID());

    }

    private void read_softwareVersion(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.softwareVersion.name(),new String(value));
                read_manufacture();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_manufacture();
            }

        };
        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.softwareVersion.getUUID());
    }




    /**
     * First step of the chain and the only listener that overrides onStart, so the poster's start
     * signal fires once per execute.
     */
    private void read_systemId(){
        CharacterRead.CharacterReadListener couldFoundService = new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                ret.put(DeviceInfoService.Characteristics.systemId.name(),ByteUtils.byteToString(value));
                read_modelNumber();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                read_modelNumber();
            }

            @Override
            public void onStart() {
                poster.onStart();
            }

        };

        readCharacteristic(couldFoundService,DeviceInfoService.uuid,DeviceInfoService.Characteristics.systemId.getUUID());


    }



    /**
     * Must be the entry point because the read steps write into ret; calling it again before the
     * chain ends swaps in a new map, and the remaining steps of the running chain then write into
     * that new map.
     */
    public void execute(){
        ret = new HashMap<>();
        read_systemId();
    }


}
