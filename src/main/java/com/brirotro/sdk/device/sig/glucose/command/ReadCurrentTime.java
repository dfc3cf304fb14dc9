/*
 * Reads the Current Time characteristic of the Current Time Service from a connected device once
 * and reports it in milliseconds since the epoch. execute creates a fresh result map and issues a
 * single read through BleConnectionManager. The read listener passes start and error events to the
 * registered callback through the poster. On success it parses the bytes into a Calendar and posts
 * the map with that one entry.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.data.Data;

public class ReadCurrentTime  {
    public Device device;
    public RealCommand.CallbackPoster poster;
    /**
     * Result map handed to the callback. execute replaces it with a new map before the read
     * starts, so each run posts its own map.
     */
    private Map<String, Object> values;

    /**
     * Rejects a null device or callback at once. The callback is wrapped in a CallbackPoster, and
     * every listener event below is reported through it.
     */
    public ReadCurrentTime(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        poster = new RealCommand.CallbackPoster();
        poster.registerCallback(callback);
    }

    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID service, UUID characteristic) {
        BleConnectionManager.getInstance()
                .readCharacter(device.getId(), service, characteristic, listener, true);
    }

    private void read_currentTime() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                Data d = new Data(data);
                // Parses a date-time starting at offset 0 of the raw bytes. A null result means
                // the bytes could not be read as one, for example when too few bytes arrived.
                Calendar calendar = DateTimeDataCallback.readDateTime(d, 0);
                if (calendar == null) {
                    // Reports code 4001 with the raw bytes in the message and returns, so a run
                    // ends with either this error or a completion, not both.
                    poster.onError(4001,
                            "can not parser current time: " + ByteUtils.byteToString(data));
                    return;
                }
                // Keyed by the enum constant's name, with the parsed time converted to
                // milliseconds since the epoch.
                values.put(CurrentTimeService.Characteristics.currentTime.name(), calendar.getTimeInMillis());
                poster.onComplete(values);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                poster.onError(errorCode, errorMsg);
            }
        }, CurrentTimeService.uuid, CurrentTimeService.Characteristics.currentTime.getUUID());
    }

    public void execute() {
        values = new HashMap<>();
        read_currentTime();
    }

}
