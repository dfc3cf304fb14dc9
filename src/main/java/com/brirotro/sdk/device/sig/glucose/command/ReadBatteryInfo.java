/*
 * Reads the battery level characteristic of one device and reports it to a callback. execute()
 * creates a fresh result map and starts an asynchronous read through BleConnectionManager. The
 * listener turns the returned bytes into an unsigned int, stores it under the characteristic's
 * enum name and posts the map on completion. Start and error events go straight to the same
 * poster.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadBatteryInfo {
    public RealCommand.CallbackPoster poster;
    public Device device;

    public ReadBatteryInfo(Device device, Callback callback) {
        // A null device or callback throws NullPointerException here, before anything is
        // registered.
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);

        this.device = device;
        poster = new RealCommand.CallbackPoster();
        poster.registerCallback(callback);
    }

    private void readCharacteristic(CharacterRead.CharacterReadListener characterReadListener,
                                    UUID servieUUID,
                                    UUID characteristicUUID) {
        BleConnectionManager.getInstance().readCharacter(device.getId(),
                servieUUID,
                characteristicUUID,
                characterReadListener,
                true);
    }

    /**
     * Replaced on every execute(), so a result from an earlier read is not carried into the next.
     */
    private Map<String, Object> ret;

    public void execute() {
        ret = new HashMap<>();
        read_batteryLevel();
    }

    private void read_batteryLevel() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] date) {
                // The raw bytes are converted with ByteUtils.byte2UnsignedInt, and the key is the
                // enum constant's name.
                int value = ByteUtils.byte2UnsignedInt(date);
                ret.put(BatteryService.Characteristics.batteryLevel.name(), value);
                poster.onComplete(ret);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                poster.onError(errorCode, errorMsg);
            }

            @Override
            public void onStart() {
                poster.onStart();
            }
        }, BatteryService.uuid, BatteryService.Characteristics.batteryLevel.getUUID());
    }
}
