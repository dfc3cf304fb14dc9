/*
 * Process-wide singleton that runs BLE scans as one ScanTask per listener, all on a single
 * background HandlerThread, and caches the latest ScanResult per device address. startScan creates
 * or reuses the listener's task. The task reports results back through onDeviceScan and removes
 * itself through onScanStop when a running scan stops. A receiver for classic discovery broadcasts
 * is registered on construction and only logs. destroy stops every task and ends the thread.
 */
package com.brirotro.sdk.common.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.utils.GPSUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class BleScanManager implements IScanOperation {

    public static final String TAG = "BleScanManager";

    private Context mContext;

    private ConcurrentHashMap<Integer, ScanTask> scanTaskMap;
    private ConcurrentHashMap<String, ScanResult> scanResultMap;


    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private static volatile BleScanManager INSTANCE;

    /**
     * Double-checked locking on a volatile field; the context is used only by the call that
     * creates the instance and is ignored afterwards.
     */
    public static BleScanManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BleScanManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleScanManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private BleScanManager(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        this.mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Shared by every ScanTask, which builds its own Handler on this looper, so start, stop
        // and timeout messages of all tasks run one at a time on this thread.
        this.mHandler = new Handler(mHandlerThread.getLooper());
        this.scanTaskMap = new ConcurrentHashMap<>();
        this.scanResultMap = new ConcurrentHashMap<>();

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        mContext.registerReceiver(mDiscoveryReceiver, intent);
    }

    private BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    LogUtils.d("AccessoryController", "ACL Device Found: " + device.getAddress()
                            + ", " + device.getName());
                }
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtils.d("AccessoryController", "ACL ACTION_DISCOVERY_FINISHED.");
            }
        }
    };

    /**
     * After this the HandlerThread stops, so this instance cannot scan again; getInstance then
     * builds a new one.
     */
    public void destroy() {
        mContext.unregisterReceiver(mDiscoveryReceiver);
        // Each task's destroy may call onScanStop and remove entries while this loop runs;
        // ConcurrentHashMap iteration tolerates that.
        for (ScanTask value : scanTaskMap.values()) {
            value.destroy();
        }
        scanTaskMap.clear();
        scanResultMap.clear();
        mHandlerThread.quitSafely();
        synchronized (BleScanManager.class) {
            if (INSTANCE == this) {
                // Cleared only if no newer instance has replaced this one, so the next getInstance
                // builds a fresh manager.
                INSTANCE = null;
            }
        }
    }

    /**
     * Uses the identity hash, not equals(): two equal but distinct listeners get separate tasks. A
     * null listener maps to 0, so all null-listener calls share one task.
     */
    private static int getScanTaskMapKey(BleScanListener listener) {
        return System.identityHashCode(listener);
    }

    public ScanResult getScanResult(String deviceId) {
        return scanResultMap.get(deviceId);
    }


    /**
     * Called from the scanner callbacks; a later result for the same address replaces the earlier
     * one.
     */
    public void onDeviceScan(ScanResult result) {
        String address = result.getDevice().getAddress();
        scanResultMap.put(address, result);
    }

    /**
     * Lets the next startScan with this listener build a fresh task instead of reusing a stopped
     * one.
     */
    public void onScanStop(ScanWrapper wrapper) {
        this.scanTaskMap.remove(getScanTaskMapKey(wrapper.listener));
    }

    @Override
    public void startScan(ScanOptions options, BleScanListener listener) {
        if (!GPSUtils.isLocationEnabled(mContext)) {
            if (listener != null) {
                listener.onStart();
                listener.onError(BleCode.LOCATION_NOT_ENABLED, "location not enable");
            }
            if (options.getEnableLog()) {
                LogUtils.e(TAG, "gps not enable");
            }
        }
        // An existing task is reused; its startScan ignores the call while a scan is running.
        ScanTask task = scanTaskMap.get(getScanTaskMapKey(listener));
        if (task == null) {
            ScanWrapper wrapper = new ScanWrapper();
            wrapper.options = options;
            wrapper.listener = listener;
            task = new ScanTask(mContext, mHandler, wrapper, this);
            this.scanTaskMap.put(getScanTaskMapKey(listener), task);
        }
        task.startScan();
    }

    @Override
    public void stopScanning(BleScanListener listener) {
        // The task is removed before stopping, so the map drops it even when no stop message is
        // sent because no scan is running.
        ScanTask task = scanTaskMap.remove(getScanTaskMapKey(listener));
        if (task != null) {
            task.stopScanning();
        }
    }
}
