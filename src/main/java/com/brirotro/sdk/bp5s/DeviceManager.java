/*
 * A single shared instance. Each listener gets one ScanAdapter, which is reused for its later
 * starts and handed to BleScanManager again to stop it. One listener-less adapter serves null
 * listeners, and all adapters store their results in the same address map.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanManager;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.thermometer.CryptoUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scanning for DeviceHub: runs BleScanManager scans for BluetoothScanListeners, turns each scan
 * result into a Device (address, advertised name, RSSI, the model the name gives and, for a VV200
 * thermometer, the advertisement as hex under "packetHex", as ThermometerDevice.setPacketHex takes
 * it), and keeps the latest Device per address for the connections (getDevice).
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    /**
     * Keyed by address. Each result replaces the earlier Device for that address, and nothing in
     * this class removes one, so entries outlive the scans that found them.
     */
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /**
     * Maps a caller's listener to its adapter, because stopping needs the same adapter object the
     * scan was started with.
     */
    private final Map<BluetoothScanListener, BleScanListener> scans = new ConcurrentHashMap<>();
    /**
     * Used when startScan gets no listener: its results still fill the device map but reach no
     * caller.
     */
    private final BleScanListener anonymousScan = new ScanAdapter(null);

    public static DeviceManager getInstance() {
        return instance;
    }

    public Device getDevice(String mac) {
        // The guard is needed because a ConcurrentHashMap lookup with a null key throws
        // NullPointerException.
        return mac == null ? null : devices.get(mac);
    }

    public void startScan(ScanOptions options, BluetoothScanListener listener) {
        BleScanListener adapter = anonymousScan;
        if (listener != null) {
            adapter = scans.get(listener);
            if (adapter == null) {
                adapter = new ScanAdapter(listener);
                scans.put(listener, adapter);
            }
        }
        scanManager().startScan(options, adapter);
    }

    /**
     * A null listener stops every scan started here.
     */
    public void stopScan(BluetoothScanListener listener) {
        // Stops every listener's adapter, forgets them all, and also stops the listener-less scan.
        if (listener == null) {
            for (BleScanListener adapter : scans.values()) {
                scanManager().stopScanning(adapter);
            }
            scans.clear();
            scanManager().stopScanning(anonymousScan);
            return;
        }
        // A listener never passed to startScan finds nothing here, so nothing is stopped.
        BleScanListener adapter = scans.remove(listener);
        if (adapter != null) {
            scanManager().stopScanning(adapter);
        }
    }

    private static BleScanManager scanManager() {
        return BleScanManager.getInstance(DeviceHub.getInstance().appContext);
    }

    public final Device toDevice(ScanResult result) {
        String id = result.getDevice().getAddress();
        // The name in the advertisement wins and the device's own name is the fallback; both may
        // be null.
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = result.getDevice().getName();
        }
        Device device = new Device(id, name, result.getRssi());
        device.setModel(DeviceInfoUtils.getDeviceModel(id, name));
        // Only for a VV200 model with a scan record; the raw bytes of the whole record are stored
        // as hex.
        if (device.isVV200() && result.getScanRecord() != null) {
            device.putExtraInfo("packetHex", CryptoUtils.bytesToHex(result.getScanRecord().getBytes()));
        }
        return device;
    }

    private final class ScanAdapter implements BleScanListener {
        private final BluetoothScanListener listener;

        ScanAdapter(BluetoothScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onScanResult(ScanResult result) {
            Device device = toDevice(result);
            // The Device is stored before the listener is told, so a getDevice call from
            // onDeviceFound already finds it.
            devices.put(device.getId(), device);
            if (listener != null) {
                listener.onDeviceFound(device);
            }
        }

        @Override
        public void onError(int error, String message) {
            if (listener != null) {
                listener.onError(error, message);
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onStop();
            }
        }
    }
}
