/*
 * Bridges Android GATT events to per-device protocols and to listeners, keeping all per-device
 * state in concurrent maps keyed by the mac without colons, in upper case. A connection creates
 * the BleDevice entry and starts service discovery, and listeners hear of the connection once
 * discovery ends. Only after getService has stored a write characteristic can sendData reach the
 * device. Values that arrive before a protocol is registered with addCommNotify reach the
 * listeners only. A disconnect removes the device entry and closes its GATT, while the protocol
 * and the stored characteristics stay in their maps.
 */
package com.ellelor.communication.base.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * BLE transport over Android's BluetoothGatt. Each connected device is a BleDevice; what it
 * sends goes to the protocol registered for its mac: the characteristics turned on with
 * getService to unPackageDataUuid, anything else (framed bytes) to unPackageData. The events go
 * to the added BtleCallbacks as well. It also runs the BLE scan of discovery; the advertised
 * service UUIDs go to onScanResult.
 */
@SuppressLint("MissingPermission")
public class AndroidBle implements BleComm {
    private static final String TAG = "AndroidBle";
    /**
     * The standard Client Characteristic Configuration descriptor; writing an enable value to it
     * makes the remote device start notifying or indicating.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Copy-on-write, so the Bluetooth callback threads can iterate while listeners are added or
     * removed.
     */
    private final List<BtleCallback> callbacks = new CopyOnWriteArrayList<BtleCallback>();
    /**
     * Holds live connections only: filled on STATE_CONNECTED and emptied on STATE_DISCONNECTED.
     */
    private final Map<String, BleDevice> devices = new ConcurrentHashMap<String, BleDevice>();
    private final Map<String, BaseCommProtocol> protocols = new ConcurrentHashMap<String, BaseCommProtocol>();
    /**
     * Holds the write characteristic of each device, filled by getService; sendData drops data for
     * a mac missing here.
     */
    private final Map<String, BluetoothGattCharacteristic> writeChars = new ConcurrentHashMap<String, BluetoothGattCharacteristic>();
    /**
     * Holds, per device, the notify characteristic UUIDs turned on by getService, stored in lower
     * case so they match UUID.toString(), which is lower case.
     */
    private final Map<String, Set<String>> uuidChars = new ConcurrentHashMap<String, Set<String>>();

    /**
     * These methods run on Android's Bluetooth callback threads, and every map they touch is a
     * concurrent one.
     */
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = key(gatt.getDevice().getAddress());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleDevice device = new BleDevice(gatt);
                device.setStatus(BleDevice.Status.Connected);
                devices.put(mac, device);
                // When discovery cannot start, control falls through and listeners get
                // STATE_CONNECTED at once, with no services known.
                if (gatt.discoverServices()) {
                    // the connection is reported once the services are known, in onServicesDiscovered
                    return;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removing the entry first makes later sendData, getService and Obtain calls for
                // this mac return early.
                BleDevice device = devices.remove(mac);
                if (device != null) {
                    device.setStatus(BleDevice.Status.Disconnected);
                    device.setClosed(true);
                }
                // Close releases this BluetoothGatt for good; a later connection arrives with a
                // new one, which the connected branch wraps in a new BleDevice.
                gatt.close();
            }
            // Other states, such as connecting, pass to listeners unchanged; a disconnect reaches
            // them only after the cleanup above.
            for (BtleCallback callback : callbacks) {
                callback.onConnectionStateChange(gatt.getDevice(), status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Reported as a connection change carrying the discovery status, so a failed discovery
            // reaches listeners as STATE_CONNECTED with a non-zero status; this class never calls
            // BtleCallback.onServicesDiscovered.
            for (BtleCallback callback : callbacks) {
                callback.onConnectionStateChange(gatt.getDevice(), status, BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String mac = key(gatt.getDevice().getAddress());
            byte[] value = characteristic.getValue();
            BaseCommProtocol protocol = protocols.get(mac);
            if (protocol != null) {
                Set<String> profileChars = uuidChars.get(mac);
                // The check is per mac: a device that never went through getService sends every
                // value to unPackageData as framed bytes.
                if (profileChars != null && profileChars.contains(characteristic.getUuid().toString())) {
                    protocol.unPackageDataUuid(characteristic.getUuid().toString(), value);
                } else {
                    protocol.unPackageData(value);
                }
            }
            // Listeners get the raw value whether or not a protocol is registered.
            for (BtleCallback callback : callbacks) {
                callback.onCharacteristicChanged(gatt.getDevice(), value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseCommProtocol protocol = protocols.get(key(gatt.getDevice().getAddress()));
            // A failed read skips the protocol but still reaches listeners, with its status passed
            // as errorCode.
            if (protocol != null && status == BluetoothGatt.GATT_SUCCESS) {
                protocol.unPackageDataUuid(characteristic.getUuid().toString(), characteristic.getValue());
            }
            for (BtleCallback callback : callbacks) {
                callback.onCharacteristicRead(characteristic.getValue(), characteristic.getUuid(), status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseCommProtocol protocol = protocols.get(key(gatt.getDevice().getAddress()));
            if (protocol != null) {
                // The status is ignored, so a failed write finishes the same way a successful one
                // does.
                protocol.packageDataFinish();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BaseCommProtocol protocol = protocols.get(key(gatt.getDevice().getAddress()));
            if (protocol != null && status == BluetoothGatt.GATT_SUCCESS) {
                // a null value tells the instruction set that the characteristic is turned on
                protocol.unPackageDataUuid(descriptor.getCharacteristic().getUuid().toString(), null);
            }
            // Listeners hear onServicesObtain after every descriptor write, failed ones included;
            // the CCCD write in getService is the only descriptor write in this class.
            for (BtleCallback callback : callbacks) {
                callback.onServicesObtain();
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The advertised UUIDs are joined with single spaces: two UUIDs give "uuid1 uuid2",
            // and none give "" after the trim.
            StringBuilder serviceUuids = new StringBuilder();
            ScanRecord record = result.getScanRecord();
            if (record != null && record.getServiceUuids() != null) {
                for (ParcelUuid uuid : record.getServiceUuids()) {
                    serviceUuids.append(uuid.toString()).append(' ');
                }
            }
            for (BtleCallback callback : callbacks) {
                // The advertising data argument is always a new, empty map.
                callback.onScanResult(result.getDevice(), result.getRssi(), serviceUuids.toString().trim(),
                        new HashMap<String, Object>());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (BtleCallback callback : callbacks) {
                // No device is known for a failed scan, so "" goes as the mac, with the
                // ScanCallback error code.
                callback.onScanError("", errorCode);
            }
        }
    };

    /** Starts a BLE scan; each advertisement goes to the callbacks' onScanResult. */
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off (the scanner is null then), the call does nothing
        // and reports no error.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            // The same scanCallback instance has to be passed here to stop the scan that startScan
            // began.
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; a null mac throws
     * NullPointerException.
     */
    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    public void addCallback(BtleCallback callback) {
        // Adding the same listener again has no effect, so each event reaches it once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(BtleCallback callback) {
        callbacks.remove(callback);
    }

    /** Clears Android's cached GATT services of the device (hidden BluetoothGatt.refresh). */
    public boolean refresh(String mac) {
        BleDevice device = devices.get(key(mac));
        if (device == null) {
            return false;
        }
        try {
            // Looked up by reflection at each call; any failure, such as the method being absent,
            // is logged and gives false.
            Method method = BluetoothGatt.class.getMethod("refresh");
            return (Boolean) method.invoke(device.getGatt());
        } catch (Exception e) {
            Log.w(TAG, "refresh failed: " + e);
            return false;
        }
    }

    @Override
    public void sendData(String mac, byte[] data) {
        // The mac is checked for null here because key() would throw on it.
        BleDevice device = mac == null ? null : devices.get(key(mac));
        BluetoothGattCharacteristic characteristic = mac == null ? null : writeChars.get(key(mac));
        if (device == null || characteristic == null) {
            Log.w(TAG, "sendData: no connected device or write characteristic for " + mac);
            return;
        }
        characteristic.setValue(data);
        // The boolean result of writeCharacteristic is not checked; completion comes back through
        // onCharacteristicWrite.
        device.getGatt().writeCharacteristic(characteristic);
    }

    @Override
    public void addCommNotify(String mac, BaseCommProtocol protocol) {
        // A second protocol for the same mac replaces the first one.
        protocols.put(key(mac), protocol);
    }

    @Override
    public void addCommNotify(BaseCommProtocol protocol) {
    }

    @Override
    public void removeCommNotify(String mac) {
        protocols.remove(key(mac));
    }

    @Override
    public void disconnect(String mac) {
        BleDevice device = devices.get(key(mac));
        if (device != null) {
            // Only asks for the disconnect; the entry is removed and the GATT closed once
            // STATE_DISCONNECTED arrives.
            device.getGatt().disconnect();
        }
    }

    @Override
    public void disconnect() {
        for (BleDevice device : devices.values()) {
            // The map empties entry by entry as each device's STATE_DISCONNECTED callback arrives.
            device.getGatt().disconnect();
        }
    }

    @Override
    public void getService(String mac, String serviceUuid, String writeCharUuid, String notifyCharUuid,
                           String infoServiceUuid, boolean indicate) {
        BleDevice device = devices.get(key(mac));
        if (device == null) {
            return;
        }
        BluetoothGatt gatt = device.getGatt();
        // Needs discovered services; called before discovery has finished, it finds no service and
        // does nothing.
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return;
        }
        if (writeCharUuid != null) {
            BluetoothGattCharacteristic write = service.getCharacteristic(UUID.fromString(writeCharUuid));
            if (write != null) {
                // Stored before the notify lookup, so sendData works even when the notify
                // characteristic is missing.
                writeChars.put(key(mac), write);
            }
        }
        // notifyCharUuid must not be null, because UUID.fromString throws on null.
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(notifyCharUuid));
        if (notify == null) {
            return;
        }
        Set<String> profileChars = uuidChars.get(key(mac));
        if (profileChars == null) {
            profileChars = new CopyOnWriteArraySet<String>();
            uuidChars.put(key(mac), profileChars);
        }
        // Recorded before notifications are turned on, so the first value already goes to the
        // protocol by UUID.
        profileChars.add(notifyCharUuid.toLowerCase());
        // This only enables delivery on the phone; the device starts sending after the descriptor
        // write below.
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Completion arrives in onDescriptorWrite; a characteristic without this descriptor
            // never gets the null-value report that it was turned on.
            gatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public boolean Obtain(String mac, UUID serviceUuid, UUID charUuid) {
        BleDevice device = devices.get(key(mac));
        if (device == null) {
            return false;
        }
        BluetoothGattService service = device.getGatt().getService(serviceUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
        // A true result only means the read started; the value arrives through
        // onCharacteristicRead.
        return characteristic != null && device.getGatt().readCharacteristic(characteristic);
    }
}
