/*
 * Runs one listener's BLE scan through BluetoothLeScannerCompat. Public start and stop calls only
 * enqueue messages. handleMessage runs on the manager's shared looper: it checks the runtime,
 * builds filters and settings, schedules the timeout, takes a partial wake lock and starts the
 * scanner. Scanner callbacks send each result both to a ScanEventPoster, which delivers it to the
 * listener on its handler, and to BleScanManager's cache. While a scan runs, the task is
 * registered on the EventBus to stop on Bluetooth-off, and every stop path goes through
 * stopScanningQuiet and releaseCPULock.
 */
package com.brirotro.sdk.common.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.exception.BleCode;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanTask implements Handler.Callback {

    public static final String TAG = "ScanTask";

    private final Context mContext;
    private Handler mHandler;

    /**
     * Set true in handleMessage only after the scanner has started, and false in
     * stopScanningQuiet. It is volatile because startScan and stopScanning read it on the caller's
     * thread.
     */
    private volatile boolean mScanning = false;

    private static final int MSG_SCAN_START = 0x2019;
    private static final int MSG_SCAN_TIMEOUT = 0x2018;
    private static final int MSG_SCAN_STOP = 0x2020;

    private ScanWrapper mWrapper;

    private ScanEventPoster poster;

    public PowerManager.WakeLock wakeLock;

    private PowerManager powerManager;
    private BleScanManager bleScanManager;

    public ScanTask(Context context, Handler handler, ScanWrapper wrapper, BleScanManager manager) {
        this.mContext = context.getApplicationContext();
        // Own Handler on the manager's looper with this task as callback, so its messages reach
        // handleMessage, and removeCallbacksAndMessages clears only this task's messages.
        this.mHandler = new Handler(handler.getLooper(), this);
        this.mWrapper = wrapper;
        this.bleScanManager = manager;
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        poster = new ScanEventPoster();
        // The poster holds just this listener; a null listener is stored but skipped by the
        // poster's null checks.
        poster.registerCallback(wrapper.listener);
        this.mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a scan record are neither delivered nor cached.
                if (result.getScanRecord() != null) {
                    poster.onScanResult(result);
                    bleScanManager.onDeviceScan(result);
                }
            }


            @Override
            public void onBatchScanResults(List<ScanResult> scanResults) {
                // Batch results are forwarded one by one, without the scan-record check that
                // single results get.
                for (int i = 0; i < scanResults.size(); i++) {
                    poster.onScanResult(scanResults.get(i));
                    bleScanManager.onDeviceScan(scanResults.get(i));
                }
            }


            @Override
            public void onScanFailed(final int errorCode) {
                // Stops and clears the flag first, then reports, then frees the wake lock; the
                // listener gets onError but no onStop.
                stopScanningQuiet();
                poster.onError(errorCode, "scan error, reason = " + getScanErrorMsg(errorCode)
                        + ", listener = " + System.identityHashCode(mWrapper.listener));
                releaseCPULock();
            }
        };
    }

    private ScanCallback mScanCallback;

    /**
     * Names scanner failure codes 1 to 6; any other code reads as, for example, UNKNOWN(9).
     */
    private String getScanErrorMsg(int errorCode) {
        int code = errorCode;
        switch (code) {
            case 1:
                return "ALREADY_STARTED";
            case 2:
                return "APPLICATION_REGISTRATION_FAILED";
            case 3:
                return "INTERNAL_ERROR";
            case 4:
                return "FEATURE_UNSUPPORTED";
            case 5:
                return "OUT_OF_HARDWARE_RESOURCES";
            case 6:
                return "SCANNING_TOO_FREQUENTLY";
            default:
                return "UNKNOWN(" + code + ")";
        }
    }

    /**
     * Does nothing when no lock exists or the timed lock has already expired, since isHeld is then
     * false.
     */
    private void releaseCPULock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * Sends no listener callback. EventBus is always unregistered, even if no scan runs. Only a
     * running scan has its pending messages removed, including the timeout, so a manual stop is
     * not followed by a second onStop. Exceptions are logged and swallowed.
     */
    private void stopScanningQuiet() {
        try {
            EventBusHelper.unregister(this);
            if (!mScanning) {
                return;
            }
            mHandler.removeCallbacksAndMessages(null);
            BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
            this.mScanning = false;
            this.bleScanManager.onScanStop(this.mWrapper);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        switch (what) {
            case MSG_SCAN_START:
                int code = BleRuntimeChecker.checkBleRuntime(mContext);
                // A failed runtime check reports the error and aborts the start.
                if (code != 0) {
                    poster.onError(code, "runtime checking not pass, code = "
                            + code + ", listener = " + System.identityHashCode(mWrapper.listener));
                    return false;
                }
                boolean report = false;
                BluetoothLeScannerCompat bleScanner = BluetoothLeScannerCompat.getScanner();
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setLegacy(report);
                builder.setScanMode(2);
                builder.setReportDelay(20L);
                builder.setUseHardwareBatchingIfSupported(false);
                ScanSettings bleScanSettings = builder.build();
                List<ScanFilter> scanFilters = new ArrayList<>();
                // Filters are converted in order. A single malformed UUID aborts the whole start
                // with error 3001 before the timeout, wake lock or scanner are touched, so
                // mScanning stays false and no onStart is sent.
                ScanOptions.Filter[] filters = mWrapper.options.getScanFilter();
                if (filters != null) {
                    for (ScanOptions.Filter filter : filters) {
                        try {
                            scanFilters.add(toScanFilter(filter));
                        } catch (IllegalArgumentException e) {
                            poster.onError(3001, "scan error: " + e.getMessage());
                            return false;
                        }
                    }
                } else {
                    // no filters given: scan with a single empty filter
                    scanFilters.add(new ScanFilter.Builder().build());
                }
                try {
                    final long timeout = mWrapper.options.getScanTimeout();
                    // Scheduled before the scanner starts; with the default 15000 ms, the scan
                    // ends through the stop branch 15 seconds later.
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeout);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyScan::"
                            + System.currentTimeMillis());
                    // The lock is timed at twice the scan timeout, 30000 ms for the default, so it
                    // lapses on its own if no stop path releases it.
                    wakeLock.acquire(timeout * 2);
                    // Clears any scan still registered with this callback before starting again
                    // with it.
                    bleScanner.stopScan(mScanCallback);
                    bleScanner.startScan(scanFilters, bleScanSettings, mScanCallback);
                    // Registered only once the scanner has started, so Bluetooth-off events arrive
                    // only while scanning.
                    EventBusHelper.register(this);
                    this.mScanning = true;
                    poster.onStart();
                } catch (Exception e) {
                    if (mWrapper.options.getEnableLog()) {
                        LogUtils.e(true, true, TAG, e, "scan error, listener = " + System.identityHashCode(mWrapper.listener));
                    }
                    stopScanningQuiet();
                    poster.onError(3001, "scan error: " + e.getMessage());
                    releaseCPULock();
                }
                break;
            case MSG_SCAN_TIMEOUT:
            case MSG_SCAN_STOP:
                stopScanningQuiet();
                poster.onStop();
                releaseCPULock();
                break;
        }
        return false;
    }

    /**
     * Used by BleScanManager.destroy: it stops quietly and frees the lock without notifying the
     * listener.
     */
    public void destroy() {
        stopScanningQuiet();
        releaseCPULock();
    }

    @Subscribe
    public void onBluetoothStateChange(BluetoothStateEvent event) {
        // Runs on the thread that posted the event; a Bluetooth-off stop reports
        // BLUETOOTH_NOT_ENABLED instead of onStop.
        if (event.state == BluetoothAdapter.STATE_OFF) {
            stopScanningQuiet();
            poster.onError(BleCode.BLUETOOTH_NOT_ENABLED, "bluetooth close");
            releaseCPULock();
        }
    }

    public void startScan() {
        // Checked on the caller's thread; a start message that is queued but not yet handled does
        // not count as running.
        if (mScanning) {
            if (mWrapper.options.getEnableLog()) {
                LogUtils.i("scan is running, listener = " + System.identityHashCode(mWrapper.listener));
            }
            return;
        }
        mHandler.sendEmptyMessage(MSG_SCAN_START);
    }

    public void stopScanning() {
        // A stop for a scan that is not running is only logged, and no onStop is sent.
        if (!mScanning) {
            if (mWrapper.options.getEnableLog()) {
                LogUtils.i("scan is not running, listener = " + System.identityHashCode(mWrapper.listener));
            }
            return;
        }
        mHandler.sendEmptyMessage(MSG_SCAN_STOP);
    }

    private ScanFilter toScanFilter(ScanOptions.Filter filter) {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName(filter.deviceName)
                .setDeviceAddress(filter.deviceAddress);
        // Empty or null text becomes null. ParcelUuid.fromString throws IllegalArgumentException
        // for malformed text, which handleMessage turns into error 3001.
        builder.setServiceUuid(
                StringUtils.isEmpty(filter.serviceUuid) ?
                        null : ParcelUuid.fromString(filter.serviceUuid),
                !StringUtils.isEmpty(filter.serviceUuidMask) ? ParcelUuid.fromString(filter.serviceUuidMask) : null);
        if (!StringUtils.isEmpty(filter.serviceDataUuid)) {
            builder.setServiceData(ParcelUuid.fromString(filter.serviceDataUuid), filter.serviceData, filter.serviceDataMask);
        }
        builder.setManufacturerData(filter.manufacturerId, filter.manufacturerData, filter.manufacturerDataMask);
        return builder.build();
    }

}
