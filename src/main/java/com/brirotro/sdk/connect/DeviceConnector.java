/*
 * Watches one BLE device's link and reconnects it after it drops. It subscribes to event-bus
 * characteristic, OTA and scan events, but only after register(). Each notification from the
 * device records a timestamp and re-arms a data-timeout check on the handler, which may send a
 * heartbeat or disconnect a silent device. A scan result for a device that is neither connected
 * nor connecting starts one resume attempt: it posts resume and scan state events, notifies the
 * resume listener, and schedules a delayed reconnect through DeviceHub. The resuming flag,
 * retryCount, lastDataReceiveTime and otaInProgress are shared between these event handlers and
 * the handler runnables.
 */
package com.brirotro.sdk.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.BaseConnectListener;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.event.OTAEvent;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalDevice;
import com.brirotro.sdk.scan.ScanResultEvent;
import com.brirotro.sdk.ble.state.ConnectState;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.List;
import java.util.Map;

public class DeviceConnector extends BaseConnectListener implements IdentityLogger {

    public static final String TAG = "Connector";
    public static final int MAX_RETRY_COUNT = 1;
    /**
     * Built on the looper passed to the constructor. Both the retry and data-timeout runnables are
     * posted here, so removeCallbacksAndMessages(null) in register and unregister cancels both.
     */
    public Handler handler;
    /**
     * Counts scheduled reconnect attempts. It is compared with the strategy's total and reset to 0
     * only when that total is exceeded.
     */
    public long retryCount;
    public ConnectResumeStrategy resumeStrategy;
    public Context context;
    public Device device;
    public BleConnectOptions connectOptions;
    public DeviceHub deviceHub;
    /**
     * Reconnects only when BluetoothUtils reports the device id as cached; otherwise the attempt
     * is silently dropped.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (BluetoothUtils.isCached(device.getId())) {
                DeviceHub.getInstance().connectAsInternal(device, connectOptions, connectResumeListener);
                handler.removeCallbacks(retryRunnable);
            }
            // Cleared whether or not a reconnect was issued, so the next matching scan result can
            // start a new attempt.
            resuming = false;
        }
    };
    /**
     * Set and cleared by onOTAEvent; while true, canResume refuses to reconnect.
     */
    public volatile boolean otaInProgress;
    public volatile boolean resuming = false;
    /**
     * Runs after a full data-receive timeout passes with no notification. Nothing happens unless
     * the device is connected. With a 10 s timeout, 25 s of silence exceeds twice the timeout and
     * disconnects; 15 s exceeds it only once, so VV330_1 gets a heartbeat and other models re-arm
     * the check.
     */
    public final Runnable dataTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            int connectStatus = VitalClient.getInstance().getConnectStatus(device);
            boolean isConnected = VitalClient.getInstance().isConnected(device);

            if (isConnected) {
                boolean isDeviceReady = VitalClient.getInstance().isDeviceReady(device);
                if (isDeviceReady) {
                    boolean receiveStalled = checkReceiveStalled();
                    if (receiveStalled) {
                        LogUtils.w(TAG, LogCommon.getPrefix(device) + ", connected, ready, but data receive time out!");
                        DeviceHub.getInstance().disconnectHandler(device);
                        return;
                    }
                    boolean timedOut = checkReceiveTimedOut();
                    if (timedOut) {
                        if (device.getModel() == DeviceModel.VV330_1) {
                            LogUtils.d(TAG, device.getId() + ", " + device.getName() + " : connected, but data update time out.");
                            sendHeartbeat(device);
                        } else {
                            // Re-arming lets a later run see the silence pass twice the timeout
                            // and disconnect through the stalled branch.
                            handler.postDelayed(this, resumeStrategy.getDataReceiveTimeOut());
                        }
                        return;
                    }
                } else {
                    // A connected device that is not ready is only disconnected when
                    // getConnectStatus returns 0.
                    if (connectStatus == 0) {
                        LogUtils.w(TAG, LogCommon.getPrefix(device) + ", connected, but not ready, and data receive time out!");
                        DeviceHub.getInstance().disconnectHandler(device);
                    }
                }
            }

        }
    };
    public DatabaseManager databaseManager;
    /**
     * Null until the first matching characteristic change; while null, both timeout checks return
     * false and the timeout runnable does nothing.
     */
    public volatile Long lastDataReceiveTime;
    /**
     * Optional hooks that are invoked after the base class callbacks; null means nothing is
     * forwarded.
     */
    public ConnectedListener connectedListener = null;
    public ErrorListener errorListener = null;
    public DisconnectedListener disconnectedListener = null;

    /**
     * connectOptions comes from the device's "options" extra and may be null; the auto-connect
     * checks treat null as allowed.
     */
    public DeviceConnector(Context context, DeviceHub deviceHub, Device device, Looper looper, ConnectResumeStrategy strategy, BluetoothConnectListener connectListener) {
        super(connectListener);
        this.context = context;
        this.deviceHub = deviceHub;
        this.device = device;
        this.handler = new Handler(looper);
        this.resumeStrategy = strategy;
        this.connectOptions = (BleConnectOptions) device.getExtraInfo("options");
        this.databaseManager = DatabaseManager.getInstance();
    }

    /**
     * Drops timers left from any earlier registration and resets resuming, so a re-registered
     * connector starts without a stale attempt.
     */
    public void register() {
        EventBusHelper.register(this);

        this.handler.removeCallbacksAndMessages(null);

        this.resuming = false;
    }

    /**
     * After this, scan results no longer reach the connector, so no further resume attempts start
     * until register is called again.
     */
    public void unregister() {
        this.resuming = false;

        this.handler.removeCallbacksAndMessages(null);

        EventBusHelper.unregister(this);
    }

    /**
     * Events for other devices are ignored by MAC. Each notification pushes the timeout deadline
     * back, so dataTimeoutRunnable only fires after a full timeout of silence.
     */
    @Subscribe
    public void onCharacteristicChange(CharacteristicChangedEvent event) {
        String mac = event.device.getAddress();
        if (!mac.equals(this.device.getId())) {
            return;
        }
        lastDataReceiveTime = System.currentTimeMillis();
        handler.removeCallbacks(dataTimeoutRunnable);
        handler.postDelayed(dataTimeoutRunnable, resumeStrategy.getDataReceiveTimeOut());
    }

    @Override
    public void onConnected(Device device) {
        super.onConnected(device);
        if (connectedListener != null) {
            connectedListener.onConnected(device);
        }
    }

    @Override
    public void onDisconnected(Device device, boolean forceClose) {
        // Cleanup runs before the base and external listeners are called, so they observe the
        // handler already removed and the timeout cancelled.
        deviceHub.removeHandler(device);
        handler.removeCallbacks(dataTimeoutRunnable);

        super.onDisconnected(device, forceClose);

        if (disconnectedListener != null) {
            disconnectedListener.onDisconnected(device, forceClose);
        }
        // A forced close stops listening, so no resume follows; otherwise the client is asked to
        // schedule a resume with zero delay.
        if (forceClose) {
            unregister();
        } else {
            DeviceHub.getInstance().getClient().scheduleResume(0L);
        }
    }

    @Override
    public void onError(Device device, int code, String msg) {
        // Same cleanup as onDisconnected, but the connector stays registered and no resume is
        // scheduled here.
        deviceHub.removeHandler(device);
        handler.removeCallbacks(dataTimeoutRunnable);
        super.onError(device, code, msg);
        if (errorListener != null) {
            errorListener.onError(device, code, msg);
        }
    }


    @Subscribe
    public void onOTAEvent(OTAEvent event) {
        String mac = event.mac;
        if (!mac.equals(this.device.getId())) {
            return;
        }
        // Any event other than OTA_START, compared case-insensitively, clears the flag and
        // re-enables resuming.
        this.otaInProgress = event.event.equalsIgnoreCase("OTA_START");
    }

    @Subscribe
    public void onScanEvent(ScanResultEvent event) {

        if (!event.event.equals("ON_SCAN_RESULT")) {
            return;
        }
        String mac = event.scanResult.getDevice().getAddress();
        if (!mac.equals(this.device.getId())) {
            return;
        }
        // Null options are treated as auto-connect enabled.
        if (connectOptions != null && !connectOptions.isAutoConnect()) {
            return;
        }
        if (!DeviceHub.getInstance().isConnecting(device) && !DeviceHub.getInstance().isConnected(device)) {
            // Guards against overlapping attempts from repeated scan results. It is reset by
            // retryRunnable, by the listener abort below, or when retryResume fails.
            if (resuming) {
                return;
            }
            resuming = true;

            LogUtils.d(TAG, device.getId() + ", " + device.getName() + " : not connected, should resume connect.");

            EventBusHelper.getDefault().post(ConnectState.resume(BluetoothUtils.getRemoteDevice(this.device.getId()), this.connectOptions));

            if (this.connectResumeListener != null) {
                // A listener returning true cancels this attempt before any scan events or retries
                // are posted.
                boolean stopConnect = connectResumeListener.onResume(this.device);
                if (stopConnect) {
                    LogUtils.d(TAG, device.getId() + ", " + device.getName() + " : onResume return true, abort resume connect");
                    resuming = false;
                    return;
                }
            }


            // Start-scan and stop-scan are reported back to back because the device was already
            // found in this scan result.
            notifyResumeScan();


            boolean success = retryResume();
            if (!success) {
                resuming = false;
                return;
            }
        }
    }

    /**
     * Prefers the options carried on the device itself. Otherwise it uses the first stored row for
     * the device id, rebuilt as a Device so its extras can be read. It returns null when there is
     * no row or the row has no options.
     */
    public final BleConnectOptions loadOptionsFromDb(Device device) {
        BleConnectOptions connectOptions = (BleConnectOptions) device.getExtraInfo("options");
        if (connectOptions != null) {
            return connectOptions;
        }
        List<VitalDevice> vitalDevices = databaseManager.getDeviceDAO().query(device.getId());
        if (vitalDevices != null && vitalDevices.size() > 0) {
            Device deviceFromDb = new Device(vitalDevices.get(0).getDeviceID(), vitalDevices.get(0).getDeviceName(), vitalDevices.get(0).getExtras());
            DeviceInfoUtils.initModel(device);
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", query from DB VitalDevice = " + GSON.toJson(vitalDevices.get(0)));
            return (BleConnectOptions) deviceFromDb.getExtraInfo("options");
        }
        return null;
    }

    public void setConnectedListener(ConnectedListener onConnectedRunnable) {
        this.connectedListener = onConnectedRunnable;
    }

    public void setDisconnectedListener(DisconnectedListener onDisconnectedRunnable) {
        this.disconnectedListener = onDisconnectedRunnable;
    }

    public void setErrorListener(ErrorListener onErrorRunnable) {
        this.errorListener = onErrorRunnable;
    }

    public void setConnectOptions(BleConnectOptions connectOptions) {
        this.connectOptions = connectOptions;
    }

    public final void sendHeartbeat(Device device) {
        // Heartbeat request with a 3 s timeout. Success re-arms the data timeout; an error
        // disconnects the device through DeviceHub.
        CommandRequest commandRequest2 = new CommandRequest.Builder()
                .setTimeout(3000L)
                .setType(2002) // heartbeat command
                .build();

        VitalClient.getInstance().execute(device, commandRequest2, new Callback() {
            @Override
            public void onComplete(Map<String, Object> map) {
                handler.removeCallbacks(dataTimeoutRunnable);
                handler.postDelayed(dataTimeoutRunnable, resumeStrategy.getDataReceiveTimeOut());
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.w(TAG, LogCommon.getPrefix(DeviceConnector.this.device) + ", with HeartBeat command error code = " + code + ", msg = " + msg);
                DeviceHub.getInstance().disconnectHandler(device);
            }
        });
    }

    public final void notifyResumeScan() {
        // Posts start-scan and stop-scan state events and mirrors both to the resume listener when
        // one is set.
        EventBusHelper.getDefault().post(ConnectState.startScan(BluetoothUtils.getRemoteDevice(device.getId()), connectOptions));
        if (connectResumeListener != null) {
            connectResumeListener.onStartScan(device);
        }

        EventBusHelper.getDefault().post(ConnectState.stopScan(BluetoothUtils.getRemoteDevice(device.getId()), connectOptions));
        LogUtils.d(TAG, "onStopScan: found = " + true + ", connectResumeListener == null ? " + (connectResumeListener == null));
        if (connectResumeListener != null) {
            connectResumeListener.onStopScan(device);
        }
    }


    /**
     * Picks options in priority order: device or database options, then the strategy's own
     * options, then a default-built BleConnectOptions. The result is written to both the strategy
     * and this connector.
     */
    public final void resolveOptions(Device device) {
        BleConnectOptions connectOptions = loadOptionsFromDb(device);
        BleConnectOptions defaultConnectOptions = null;
        if (connectOptions == null) {
            if (resumeStrategy.getOptions() == null) {
                defaultConnectOptions = new BleConnectOptions.Builder().build();
            } else {
                defaultConnectOptions = resumeStrategy.getOptions();
            }
            connectOptions = defaultConnectOptions;
        }
        resumeStrategy.setOptions(connectOptions);

        this.connectOptions = connectOptions;
    }

    /**
     * Checks run in order and the first failure returns false: auto-connect disabled, a nonzero
     * BLE runtime code, OTA in progress, or a connect status of 1 or 3.
     */
    public final boolean canResume() {
        if (connectOptions != null && !connectOptions.isAutoConnect()) {
            return false;
        }
        int canResume = BleRuntimeChecker.checkBleRuntime(VitalClient.getInstance().getAppContext());
        if (canResume != 0) {
            LogUtils.w("try resume connection error, runtime code = " + canResume);
            return false;
        }

        if (otaInProgress) {
            LogUtils.d(TAG, "device: " + device + " is doing OTA ...");
            return false;
        }

        int connectStatus = VitalClient.getInstance().getConnectStatus(device);

        if (connectStatus == 1) {
            LogUtils.d(TAG, device.getId() + ", " + device.getName() + " is connecting ...");
            return false;
        } else if (connectStatus == 3) {
            LogUtils.d(TAG, device.getId() + ", " + device.getName() + " is disconnecting ...");
            return false;
        }
        return true;
    }

    public final boolean checkReceiveTimedOut() {
        // True once silence exceeds one timeout; false before any data has arrived.
        return lastDataReceiveTime != null && (System.currentTimeMillis() - lastDataReceiveTime) > resumeStrategy.getDataReceiveTimeOut();
    }

    public final boolean checkReceiveStalled() {
        // Same test with twice the timeout; with a 10 s timeout it needs more than 20 s of
        // silence.
        return lastDataReceiveTime != null && (System.currentTimeMillis() - lastDataReceiveTime) > 2L * resumeStrategy.getDataReceiveTimeOut();
    }

    public boolean isRegistered() {
        return EventBusHelper.isRegister(this);
    }

    /**
     * The check runs before the increment, so total + 1 attempts are allowed. With a total of 2,
     * counts 0, 1 and 2 each schedule a retry. The next call sees 3 > 2, unregisters, resets to 0
     * and returns false. Each retry waits 200 ms.
     */
    public final boolean retryResume() {
        if (canResume()) {
            if (retryCount > resumeStrategy.getRetryTotalCount()) {
                unregister();
                retryCount = 0;
                return false;
            }
            ++retryCount;
            handler.postDelayed(retryRunnable, 200L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks that callers set through the setters; each is invoked after the matching base
     * class callback.
     */
    public interface ConnectedListener {
        void onConnected(Device device);
    }

    public interface DisconnectedListener {
        void onDisconnected(Device device, boolean forceClose);
    }

    public interface ErrorListener {
        void onError(Device device, int code, String msg);
    }

}
