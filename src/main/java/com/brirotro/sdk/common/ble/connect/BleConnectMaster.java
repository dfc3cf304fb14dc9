/*
 * Manages one GATT connection to the device whose MAC is passed to the constructor, and drives it
 * through retries, service discovery and teardown. connect marks the state CONNECTING and
 * schedules process, which opens a fresh GATT handle for each attempt. Platform callbacks, and
 * state changes that connect and postUserDisconnect raise themselves, all pass through
 * onConnectionStateChange. That method routes success to connect, disconnect and discovery
 * handling, and failure to tryReconnectWithError, which either retries or gives up. mConnectState,
 * retryCount, isFirstConnect and userDisconnect are shared across these paths, and closeAndReset
 * serializes every teardown on mLock.
 */
package com.brirotro.sdk.common.ble.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.HciStatus;
import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseGattIOOperation;
import com.brirotro.sdk.common.ble.connect.base.IConnectOperation;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.model.BleGattProfile;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.scan.ScanResultEvent;
import com.brirotro.sdk.utils.GSON;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the platform GATT callback (passed as this to connectGatt) and exposes connection state
 * and the discovered profile to the rest of the SDK.
 */
public class BleConnectMaster extends BaseGattIOOperation implements
        IConnectOperation, IdentityLogger {
    public static final String TAG = "BleConnectMaster";
    private static final String KEY_IS_FORCE = "KEY_IS_FORCE";

    /**
     * Built from the MAC in the constructor, replaced by onScanEvent with a scanned device of the
     * same address, and set to null in onDestroy, which is why onCharacteristicChanged checks it
     * first.
     */
    public BluetoothDevice bluetoothDevice;
    /**
     * Holds at most one live handle, because process closes the previous handle before it opens a
     * new one; closeWithoutStatusChange sets it back to null.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Holds one of the BluetoothGatt STATE_* values and is read from several threads without the
     * lock; every write in this class goes through setConnectStatus.
     */
    public volatile int mConnectState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Counts attempts in the current connect cycle: process increments it before each attempt, and
     * connect, successfullyConnected and the give-up path in tryReconnectWithError reset it to
     * zero.
     */
    public int retryCount = 0;

    /**
     * closeAndReset holds this monitor, and forceCloseGatt takes it again around that call, which
     * works because Java monitors are reentrant.
     */
    public final Object mLock = new Object();

    /**
     * Set by postUserDisconnect and cleared at the end of closeAndReset after its callback has
     * run, so disconnect listeners still see true for a disconnect the caller asked for.
     */
    private boolean userDisconnect = false;

    public BleConnectOptions mConnectOptions;
    public BleDeviceManager bleDeviceManager;
    public BleGattProfileManager mProfileManager;
    public ConnectEventPoster poster;
    /**
     * Guards against registering the receiver and the event bus subscriber twice, and against
     * unregistering a receiver that was never registered, which Android rejects with an exception.
     */
    private volatile boolean startedMonitor = false;
    /**
     * True from connect until the first successful connection; tryReconnectWithError uses it to
     * stop the first cycle at the retry limit even when auto-connect is enabled.
     */
    private boolean isFirstConnect;
    /**
     * Only logs ACL events for this device and never changes the connection state; events for
     * other addresses are filtered out before any action is checked.
     */
    public BroadcastReceiver mAclConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || !device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                logD("AccessoryController", "ACL Connected Device: " + device.getName());
                return;
            }
            // No early return is needed here because an intent carries a single action, so at most
            // one of the last two branches logs.
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(intent.getAction())) {
                logD("AccessoryController", "ACL Disconnect Request Device: " + device.getName());
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                logD("AccessoryController", "ACL Disconnected Device: " + device.getName());
            }
        }
    };

    /**
     * Field initializers, including both timeout runnables, have already run by this point, so the
     * timers armed later always have a runnable to post.
     */
    public BleConnectMaster(Context context, String mac) {
        super(context, mac);

        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        bleDeviceManager = BleDeviceManager.getInstance();
        poster = new ConnectEventPoster();

        // Discovery success is reported as service ready. A discovery failure arrives while the
        // state is already CONNECTED, so tryReconnectWithError takes its non-retry branch, closes
        // the connection and reports the error.
        mProfileManager = new BleGattProfileManager(mac, new DiscoverService.DiscoverServiceListener() {
            @Override
            public void onComplete() {
                poster.onServiceReady(mac);
            }

            @Override
            public void onError(int code, String msg) {
                tryReconnectWithError(code, msg);
            }
        });

        // Both timeouts are posted on this handler and cancelled with removeCallbacks using the
        // same runnable instances, so stopping a timer never touches other queued work.
        mTimerHandler = new Handler(Looper.getMainLooper());
        startMonitor();
    }

    /**
     * 返回优选phy
     *
     * @return phy
     */
    private int getPreferPhy() {
        // Starts from 1M and adds each PHY the adapter supports; for example, with 2M supported
        // and Coded not supported, the mask is PHY_LE_1M_MASK | PHY_LE_2M_MASK, which is 1 | 2 =
        // 3.
        int preferPhy = BluetoothDevice.PHY_LE_1M_MASK;
        if (BluetoothUtils.isLe2MPhySupported(mContext)) {
            preferPhy |= BluetoothDevice.PHY_LE_2M_MASK;
        }
        if (BluetoothUtils.isLeCodedPhySupported(mContext)) {
            preferPhy |= BluetoothDevice.PHY_LE_CODED_MASK;
        }
        return preferPhy;
    }

    /**
     * Raises a DISCONNECTING transition itself, so the state changes and listeners get
     * onDisConnecting before the GATT call runs on the main handler.
     */
    private void postUserDisconnect() {
        userDisconnect = true;
        onConnectionStateChange(mBluetoothGatt, HciStatus.SUCCESS.value, BluetoothGatt.STATE_DISCONNECTING);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mBluetoothGatt;
                if (gatt != null) {
                    gatt.disconnect();
                    // If the platform never reports DISCONNECTED, the 5 second timer forces
                    // closeAndReset. A real DISCONNECTED callback cancels that timer, because
                    // onConnectionStateChange stops it for any state other than DISCONNECTING.
                    startDisconnectTiming();
                } else {
                    // Without a handle there is nothing to wait for, so teardown and the
                    // disconnect notice run at once.
                    closeAndReset(new Runnable() {
                        @Override
                        public void run() {
                            poster.onDisconnected(mac, userDisconnect);
                            stopMonitor();
                        }
                    });
                }
            }
        });
    }

    /**
     * Called both from the constructor and from every connect, because disconnect paths call
     * stopMonitor and a later connect must subscribe again.
     */
    private void startMonitor() {
        if (startedMonitor) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mContext.registerReceiver(mAclConnectReceiver, filter);

        EventBusHelper.register(this);
        startedMonitor = true;
    }

    /**
     * Used only to make the state log in onConnectionStateChange readable; values outside the four
     * constants are shown with their raw number.
     */
    public static String stateToString(final int state) {
        switch (state) {
            case BluetoothGatt.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothGatt.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothGatt.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothGatt.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN (" + state + ")";
        }
    }

    /**
     * After this runs, ACL logs and both event bus subscriptions stop until the next startMonitor.
     */
    private void stopMonitor() {
        if (!startedMonitor) {
            return;
        }
        mContext.unregisterReceiver(mAclConnectReceiver);
        EventBusHelper.unregister(this);
        startedMonitor = false;
    }

    /**
     * connect treats any non-zero result as a failure, while process compares the result with
     * BleRuntimeChecker.CHECK_RESULT_OK.
     */
    public int checkBleRuntime() {
        return BleRuntimeChecker.checkBleRuntime(mContext);
    }

    /**
     * close and reset connection state.
     */
    public void closeAndReset(final Runnable callback) {
        // The callback runs inside the lock and before userDisconnect is cleared, so a
        // notification sent from it sees the flag as it was during the disconnect.
        synchronized (mLock) {
            // if already disconnected, just return without change listener.
            if (mConnectState == BluetoothGatt.STATE_DISCONNECTED && BluetoothUtils.isDeviceDisconnected(mContext, mac)) {
                return;
            }
            // Queued GATT requests are dropped before the handle closes, so none of them runs
            // against a closed or replaced handle.
            dispatcher.clearAllRequest();
            currentRequest = null;
            closeWithoutStatusChange();
            setConnectStatus(BluetoothGatt.STATE_DISCONNECTED);
            if (callback != null) {
                callback.run();
            }
            userDisconnect = false;
        }
    }

    /**
     * Closes the handle but leaves mConnectState alone; the retry path relies on this so the state
     * stays CONNECTING between attempts.
     */
    public void closeWithoutStatusChange() {
        try {
            if (mBluetoothGatt != null) {
                // The cache refresh has to come before close, because close releases the handle it
                // needs.
                BluetoothUtils.refreshGattCache(mBluetoothGatt);
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            // doNothing
        }
    }

    @Override
    public void connect(final BleConnectOptions options, final BleConnectListener listener) {
        // Each connect replaces all earlier listeners with this single one, while
        // disconnect(listener) adds listeners alongside it.
        poster.unregisterCallbackAll();
        poster.registerCallback(listener);

        int checkResult = checkBleRuntime();
        if (checkResult != 0) {
            poster.onError(mac, checkResult, "runtime checking not pass, code = " + checkResult);
            return;
        }
        startMonitor();
        // The shortcut needs both this object's state and the system's view to report connected;
        // if either disagrees, a full connect cycle starts and the stored options are replaced.
        if (mConnectState == BluetoothGatt.STATE_CONNECTED && BluetoothUtils.isDeviceConnected(mContext, mac)) {
            poster.onConnected(mac);
            return;
        }
        mConnectOptions = options;

        poster.onStart(mac);
        // The CONNECTING transition must come before processConnect, because process returns at
        // once in any other state.
        isFirstConnect = true;
        retryCount = 0;
        onConnectionStateChange(mBluetoothGatt, HciStatus.SUCCESS.value, BluetoothGatt.STATE_CONNECTING);
        processConnect(0L);
    }

    /**
     * @param status   Not {@link HciStatus#SUCCESS} status.
     * @param prevState The previous connection state.
     * @param newState The new connection state.
     */
    public void connectionStateChangeUnsuccessful(HciStatus status, final int prevState, final int newState) {
        // The state is still CONNECTING when this branch runs, because mConnectState has not been
        // updated yet, so tryReconnectWithError retries or applies the retry limit with code 3106.
        if (prevState == BluetoothGatt.STATE_CONNECTING) {
            LogUtils.i(TAG, "connection failed with status '%s'(%d)", status, status.value);
            tryReconnectWithError(3106, "connection failed with status '" + status + "' (" + status.value + ")");
        } else if (prevState == BluetoothGatt.STATE_CONNECTED && newState == BluetoothGatt.STATE_DISCONNECTED) {
            LogUtils.i(TAG, "peripheral '%s' disconnected with status '%s' (%d)", bluetoothDevice.getName(), status, status.value);
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onDisconnected(mac, userDisconnect);
                    stopMonitor();
                }
            });
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            LogUtils.i(TAG, "peripheral '%s' disconnected with status '%s' (%d)", bluetoothDevice.getName(), status, status.value);
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onDisconnected(mac, userDisconnect);
                    stopMonitor();
                }
            });
        } else {
            LogUtils.i(TAG, "unexpected connection state change for '%s' status '%s' (%d)", bluetoothDevice.getName(), status, status.value);
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onDisconnected(mac, userDisconnect);
                    stopMonitor();
                }
            });
        }
    }

    /**
     * This listener gets onStart and any rejection straight away, without being registered; it is
     * added to the poster only when a disconnect actually starts, and both rejections use code
     * 3206.
     */
    @Override
    public void disconnect(BleConnectListener listener) {
        listener.onStart(mac);
        // The call counts as already disconnected only when this object's state and
        // BleDeviceManager both agree that the device is not connected.
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTED && !BleDeviceManager.getInstance().isConnected(mac)) {
            listener.onError(mac, 3206, "device already disconnected");
            return;
        }
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTING) {
            listener.onError(mac, 3206, "device is disconnecting");
            return;
        }

        poster.registerCallback(listener);
        postUserDisconnect();
    }

    @Override
    public void disconnectQuietly() {
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTED && !BleDeviceManager.getInstance().isConnected(mac)) {
            return;
        }
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTING) {
            return;
        }
        closeAndReset(null);
    }

    /**
     * The result of the request comes back through the DiscoverServiceListener given to
     * mProfileManager in the constructor.
     */
    public void executeDiscoveryService() {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(true)
                .build();

        DiscoverService discoverRequest = new DiscoverService(mac, options, mProfileManager);
        discoverRequest.setOptions(mConnectOptions);
        dispatcher.execute(discoverRequest);
    }

    /**
     * Runs the same teardown as disconnectQuietly, without its state checks, while holding mLock.
     */
    public void forceCloseGatt() {
        synchronized (mLock) {
            closeAndReset(null);
        }
    }

    public BleGattProfile getBleGattProfile() {
        return mProfileManager.getBleGattProfile();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothGattCharacteristic getCharacter(UUID serviceUUID, UUID characterUUID) {
        return mProfileManager.getCharacter(serviceUUID, characterUUID);
    }

    public int getConnectStatus() {
        return mConnectState;
    }

    /**
     * Falls back to 30000 ms when connect has not been called yet or onDestroy has cleared the
     * options.
     */
    public long getConnectTimeoutInMillis() {
        return null != mConnectOptions ? mConnectOptions.getConnectTimeout() : 30000L;
    }

    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        return mProfileManager.getDeviceProfile();
    }

    @Override
    public boolean isConnected() {
        return mConnectState == BluetoothGatt.STATE_CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return mConnectState == BluetoothGatt.STATE_CONNECTING;
    }

    /**
     * Checks the MAC that is passed in, which can differ from this object's own device.
     */
    public boolean isDeviceConnected(String mac) {
        return BluetoothUtils.isDeviceConnected(mContext, mac);
    }

    @Override
    public boolean isDisconnecting() {
        return mConnectState == BluetoothGatt.STATE_DISCONNECTING;
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // After onDestroy (bluetoothDevice null) a late notification is dropped.
        if (bluetoothDevice == null) {
            return;
        }
        // The value is copied at once because the characteristic object may hold a newer value by
        // the time the posted runnable runs. The log text is built now for the same reason.
        final byte[] data = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
        builder.setLength(0);
        final String printMsg = builder
                .append(bluetoothDevice.getAddress())
                .append(", name = ")
                .append(bluetoothDevice.getName())
                .append(", service=0x")
                .append(UUIDUtils.to32BitsString(characteristic.getService().getUuid()))
                .append(", character=0x")
                .append(UUIDUtils.to32BitsString(characteristic.getUuid()))
                .append(", data\u258C: ")
                .append(ByteUtils.getRawData(data)).toString();

        // Empty payloads are logged but produce no event. The event's device is read when the
        // runnable runs, not when the notification arrived.
        post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(true, TAG, printMsg);
                if (data != null && data.length > 0) {
                    CharacteristicChangedEvent event = new CharacteristicChangedEvent();
                    event.characteristic = characteristic;
                    event.device = bluetoothDevice;
                    event.data = data;
                    EventBusHelper.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Called by the platform and also by connect and postUserDisconnect with a SUCCESS status. Any
     * state other than CONNECTING cancels the connect timeout, and any state other than
     * DISCONNECTING cancels the disconnect timeout.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtils.i(TAG,
                "onConnectionStateChange for %s(master = %s): status = %d(%s), newState = %s",
                mac, System.identityHashCode(this) + "",
                status, HciStatus.fromValue(status).toString(),
                newState + " (" + stateToString(newState) + ")");
        if (newState != BluetoothGatt.STATE_CONNECTING) {
            stopConnectTiming();
        }
        if (newState != BluetoothGatt.STATE_DISCONNECTING) {
            stopDisconnectTiming();
        }
        // The previous state is captured before any branch changes mConnectState. For example, a
        // failure status that arrives while CONNECTING reaches connectionStateChangeUnsuccessful
        // with prevState CONNECTING, which leads to a retry.
        int previousState = mConnectState;
        HciStatus hciStatus = HciStatus.fromValue(status);
        if (hciStatus == HciStatus.SUCCESS) {
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    successfullyConnected();
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    successfullyDisconnected(hciStatus, previousState, newState);
                    break;
                case BluetoothGatt.STATE_CONNECTING:
                    LogUtils.i(TAG, "peripheral " + bluetoothDevice.getAddress() + " is connecting");
                    setConnectStatus(BluetoothGatt.STATE_CONNECTING);
                    poster.onConnecting(bluetoothDevice.getAddress());
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    LogUtils.i(TAG, "peripheral " + bluetoothDevice.getAddress() + " is disconnecting");
                    setConnectStatus(BluetoothGatt.STATE_DISCONNECTING);
                    poster.onDisConnecting(bluetoothDevice.getAddress(), userDisconnect);
                    break;
                default:
                    LogUtils.e(TAG, "unknown state received");
                    break;
            }
        } else {
            connectionStateChangeUnsuccessful(hciStatus, previousState, newState);
        }
    }

    /**
     * Only logs the connection parameters and changes no state.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void onConnectionUpdated(final int interval, final int latency, final int timeout) {
        LogUtils.w(true, "BleConnectMaster(" + System.identityHashCode(this) + " onConnectionUpdated, mac = " + mac + "), interval = " + interval
                + ", latency = " + latency
                + ", timeout = " + timeout);
    }

    /**
     * onDisconnected always reports true here, whatever userDisconnect holds. The poster and the
     * device are cleared only after closeAndReset, because its callback uses the poster.
     */
    @Override
    public void onDestroy() {
        stopConnectTiming();
        stopMonitor();
        // Only the disconnect notification happens inside the callback. Teardown of the base
        // class, the listeners and the fields runs even if closeAndReset returns early.
        closeAndReset(new Runnable() {
            @Override
            public void run() {
                poster.onDisconnected(mac, true);
            }
        });
        // Teardown of the base class runs after closeAndReset, so the dispatcher is cleared
        // through closeAndReset first when the connection was still open.
        super.onDestroy();
        mProfileManager.clear();

        mConnectOptions = null;
        poster = null;
        retryCount = 0;
        bluetoothDevice = null;
        mBluetoothGatt = null;
    }

    /**
     * Replaces the stored device with a new object from a scan result for the same address. This
     * address match is case sensitive, unlike the one in the ACL receiver.
     */
    @Subscribe
    public void onScanEvent(ScanResultEvent event) {
        if (!"ON_SCAN_RESULT".equals(event.event)) {
            return;
        }
        if (!event.scanResult.getDevice().getAddress().equals(bluetoothDevice.getAddress())) {
            return;
        }
        bluetoothDevice = event.scanResult.getDevice();
    }

    /**
     * Makes one connection attempt. The count is increased and the timeout armed before the
     * runtime check, so a failed check still uses up an attempt from the retry limit.
     */
    public void process() {
        if (mConnectState != BluetoothGatt.STATE_CONNECTING) {
            return;
        }
        retryCount++;
        startConnectTiming(getConnectTimeoutInMillis());
        LogUtils.i(true, String.format(Locale.US, "connect for %s", mac));

        int ble_runtime_ret = checkBleRuntime();
        if (ble_runtime_ret != BleRuntimeChecker.CHECK_RESULT_OK) {
            BluetoothLog.e(String.format(Locale.US, "connect on error, ble runtime check failed for %s, code = %s", mac, ble_runtime_ret));
            tryReconnectWithError(3106, "ble runtime check failed");
            return;
        }

        // Any handle left from an earlier attempt is closed first, so only one GATT client exists
        // for this device.
        closeWithoutStatusChange();
        // On API 26 itself the overload without a Handler is used. From API 27 callbacks are
        // delivered on the main looper, API 23 to 25 asks for the LE transport only, and older
        // versions use the default transport. autoConnect is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int preferPhy = getPreferPhy();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE, preferPhy);
            } else {
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE, preferPhy, new Handler(Looper.getMainLooper()));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this);
        }

        // A null handle goes down the same retry path as any other failed attempt, with code 3101.
        if (mBluetoothGatt == null) {
            BluetoothLog.e(String.format(Locale.US, "connect failed: connectGatt return null!"));
            tryReconnectWithError(3101, "can not open Gatt");
        } else {
            // The profile manager gets the new handle on every attempt, so discovery always uses
            // the current one.
            mProfileManager.setBluetoothGatt(mBluetoothGatt);
        }
    }

    /**
     * connect calls this with no delay, and retries wait 200 ms.
     */
    public void processConnect(long delayMillis) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                process();
            }
        }, delayMillis);
    }

    public void setConnectStatus(int status) {
        BluetoothLog.i(String.format("setConnectStatus status = " + status));
        mConnectState = status;
    }

    /**
     * Cancels any pending timeout first, so at most one connect timeout is queued.
     */
    public void startConnectTiming(long delay) {
        stopConnectTiming();
        mTimerHandler.postDelayed(connectTimeoutRunnable, delay);
    }

    /**
     * The disconnect timeout is fixed at 5 seconds and is not taken from the options.
     */
    public void startDisconnectTiming() {
        stopDisconnectTiming();
        mTimerHandler.postDelayed(disconnectTimeoutRunnable, 5 * 1000);
    }

    public void stopConnectTiming() {
        mTimerHandler.removeCallbacks(connectTimeoutRunnable);
    }

    public void stopDisconnectTiming() {
        mTimerHandler.removeCallbacks(disconnectTimeoutRunnable);
    }

    /**
     * Listeners get onConnected before discovery starts, and service readiness comes later through
     * onServiceReady. Discovery waits 300 ms, or 1600 ms when the device is bonded.
     */
    public void successfullyConnected() {
        setConnectStatus(BluetoothGatt.STATE_CONNECTED);
        poster.onConnected(mac);
        retryCount = 0;
        isFirstConnect = false;
        boolean isBonded = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        int discoverServiceDelay = 300;
        if (isBonded) {
            discoverServiceDelay = 1600;
        }

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeDiscoveryService();
            }
        }, discoverServiceDelay);
    }


    /**
     * Always tears down and notifies; the status and state arguments do not change what happens.
     */
    public void successfullyDisconnected(HciStatus status, int previousState, int newState) {
        closeAndReset(new Runnable() {
            @Override
            public void run() {
                poster.onDisconnected(mac, userDisconnect);
                stopMonitor();
            }
        });
    }

    /**
     * 异常后，重连
     */
    public void tryReconnectWithError(final int code, final String msg) {
        // A getConnectRetry() of -1 never reaches the give-up branch, so the attempts go on until
        // a connection succeeds.
        if (mConnectState == BluetoothGatt.STATE_CONNECTING) {
            // Give up only when the limit is reached and no auto-reconnect applies. The limit
            // counts the first attempt: with a limit of 3 and auto-connect off, the third failure
            // calls onError. With auto-connect on, only the first connect attempt gives up; later
            // reconnects keep retrying.
            if (retryCount >= mConnectOptions.getConnectRetry() && mConnectOptions.getConnectRetry() != -1
                    && (!mConnectOptions.isAutoConnect() || isFirstConnect)) {
                // The give-up notice keeps the caller's code but replaces its message with the
                // retry limit. The count is reset inside the lock.
                closeAndReset(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        poster.onError(mac, code, "over retry count: " + mConnectOptions.getConnectRetry());
                    }
                });
            } else {
                // 提示回调：正在进行第几次重试
                poster.onRetryConnect(mac, mConnectOptions.getConnectRetry(), retryCount, mConnectOptions.getConnectTimeout());
                // Only the handle is closed here, so the state stays CONNECTING and process goes
                // ahead after the 200 ms delay.
                closeWithoutStatusChange();
                processConnect(200);
            }
        } else {
            // Outside CONNECTING, for example after a discovery failure while CONNECTED or when a
            // timeout runs after the state has changed, the connection is closed and the original
            // code and message are reported.
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onError(mac, code, msg);
                }
            });
        }
    }

    /**
     * Only the adapter turning off is handled, and it is reported as an error rather than a
     * disconnect; the monitor stays registered.
     */
    @Subscribe
    public void onScanEvent(BluetoothStateEvent event) {
        if (event.state == BluetoothAdapter.STATE_OFF) {
            LogUtils.i(TAG, "onBluetoothStateChange for event = " + GSON.toJson(event));
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onError(mac, BleCode.BLUETOOTH_NOT_ENABLED, "bluetooth not enable");
                }
            });
        }
    }

    /**
     * Makes the same checks as disconnect(listener), but without notifying anyone when it
     * declines.
     */
    @Override
    public void disconnect() {
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTED && !BleDeviceManager.getInstance().isConnected(mac)) {
            return;
        }
        if (mConnectState == BluetoothGatt.STATE_DISCONNECTING) {
            return;
        }

        postUserDisconnect();
    }

    /**
     * A timeout while CONNECTING counts as a failed attempt and goes through the retry limit, with
     * code 3105.
     */
    public Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            tryReconnectWithError(3105, "connect time out");
        }
    };
    /**
     * This is the fallback armed by postUserDisconnect, which forces teardown and a disconnect
     * notice.
     */
    private Runnable disconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onDisconnected(mac, userDisconnect);
                    stopMonitor();
                }
            });
        }
    };
    public static final int MSG_CONNECT_TIMEOUT = 0x20;
    public static final int MSG_CONNECT_ON_CONNECTED = 0x21;
    public static final int MSG_CONNECT_DISCOVER_SERVICE = 0x22;
    public static final int MSG_CONNECT_ON_DISCONNECTED = 0x23;
    /**
     * Assigned in the constructor, and only the connect and disconnect timeouts are posted on it.
     */
    private Handler mTimerHandler;


    /**
     * The same buffer is reused for every notification message and reset with setLength(0) before
     * each use.
     */
    public StringBuffer builder = new StringBuffer();
}
