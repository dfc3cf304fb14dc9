/*
 * Keeps a lookup table of a connected device's GATT characteristics, keyed first by service UUID
 * and then by characteristic UUID, and sits between service discovery and an outer listener. When
 * discovery reports completion, it rebuilds the table from the BluetoothGatt given through
 * setBluetoothGatt and then passes the event on; start and error events are only forwarded.
 * setBluetoothGatt must therefore be called before discovery completes, or the rebuild logs and
 * keeps the old table.
 */
package com.brirotro.sdk.common.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.model.BleGattProfile;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BleGattProfileManager implements DiscoverService.DiscoverServiceListener {


    /**
     * The outer key is the service UUID and the inner key the characteristic UUID;
     * refreshServiceProfile refills this same instance rather than replacing it.
     */
    private Map<UUID, Map<UUID, BluetoothGattCharacteristic>> mDeviceProfile = new HashMap<>();
    private BluetoothGatt mBluetoothGatt;
    private BleGattProfile mBleGattProfile;
    private String mac;

    private DiscoverService.DiscoverServiceListener listener;
    public static final String TAG = "BleGattProfileManager";

    public BleGattProfileManager(String mac, DiscoverService.DiscoverServiceListener discoverListener) {
        this.mac = mac;
        this.listener = discoverListener;
    }

    private void refreshServiceProfile() {
        if (mBluetoothGatt == null) {
            LogUtils.v(TAG, "error, mBluetoothGatt = null");
            return;
        }
        BluetoothLog.v(String.format(Locale.US, "refreshServiceProfile for %s", mac));
        List<BluetoothGattService> supportedGattServices = mBluetoothGatt.getServices();
        Map<UUID, Map<UUID, BluetoothGattCharacteristic>> uuidMapMap = new HashMap<>();
        for (BluetoothGattService bluetoothGattService : supportedGattServices) {
            UUID uuid = bluetoothGattService.getUuid();
            // Services sharing a UUID are merged into one inner map, so a characteristic UUID seen
            // twice keeps the one met last.
            Map<UUID, BluetoothGattCharacteristic> characteristicMap = uuidMapMap.get(uuid);
            if (characteristicMap == null) {
                BluetoothLog.v("Service: " + uuid);
                characteristicMap = new HashMap<>();
                uuidMapMap.put(bluetoothGattService.getUuid(), characteristicMap);
            }
            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                BluetoothLog.v("character: uuid = " + characteristic.getUuid());
                characteristicMap.put(characteristic.getUuid(), characteristic);
            }
        }
        // Clearing first drops services absent from the latest discovery. Because clear and putAll
        // keep the same map object, references obtained earlier from getDeviceProfile see the new
        // content.
        mDeviceProfile.clear();
        mDeviceProfile.putAll(uuidMapMap);
        mBleGattProfile = new BleGattProfile(mDeviceProfile);
    }

    public void clear() {
        mDeviceProfile.clear();
        // After this the map is gone and nothing here recreates it, so getCharacter and a later
        // discovery completion must not run on this instance.
        mDeviceProfile = null;
        mBleGattProfile = null;
    }

    public BleGattProfile getBleGattProfile() {
        return mBleGattProfile;
    }

    /**
     * Looks in the cached table first. When that misses, or either UUID is null, it asks the live
     * BluetoothGatt directly, and it returns null if neither has the characteristic.
     */
    public BluetoothGattCharacteristic getCharacter(UUID serviceUuid, UUID characterUuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (serviceUuid != null && characterUuid != null) {
            Map<UUID, BluetoothGattCharacteristic> serviceMap = mDeviceProfile.get(serviceUuid);
            if (serviceMap != null) {
                characteristic = serviceMap.get(characterUuid);
            }
        }
        if (characteristic == null && mBluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(serviceUuid);
            if (bluetoothGattService != null) {
                characteristic = bluetoothGattService.getCharacteristic(characterUuid);
            }
        }
        return characteristic;
    }

    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        return mDeviceProfile;
    }

    @Override
    public void onComplete() {
        // The table is rebuilt before the listener hears of completion, so a listener calling
        // getCharacter or getBleGattProfile sees the fresh services.
        refreshServiceProfile();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    public void setDiscoverListener(DiscoverService.DiscoverServiceListener listener) {
        this.listener = listener;
    }

}
