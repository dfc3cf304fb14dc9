/*
 * Ties one Bluetooth LE device to the shared BleConnectionManager and turns its connection
 * callbacks and notification data into calls on listeners supplied by the caller. connect() hands
 * this object to the client as its connect listener. onStart takes a wake lock, and onServiceReady
 * reads the RSSI, then registers this object as the device's data listener and marks the
 * connection ready, saving the device to the ConnectionMonitor when the options ask for
 * auto-connect. Characteristic changes, whether live or replayed from a RawBytesEvent posted on
 * the EventBus, pass through one serialized subject onto an IO thread, are filtered to this
 * device, and are handed to the overridable onCharacteristicData hook. A forced disconnect or an
 * error runs cleanup, which tears down the subject, the client registration, the wake lock, the
 * listeners and the EventBus subscription.
 */
package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.connect.ConnectionMonitor;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.report.EventReporter;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.utils.LogCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Implements both the connection callbacks and the per-device data callbacks of the client, so the
 * same instance is passed to client.connect and to client.addDataListener.
 */
public class DeviceConnection implements BleConnectListener, BleConnectionManager.DataListener {

    public static final String tag = DeviceMasterConstants.tag;
    /**
     * Serialized so onNext may be called from several threads, since both onCharacteristicChanged
     * and onRawBytesEvent feed it; cleanup completes it and sets the field to null.
     */
    public io.reactivex.subjects.Subject<CharacteristicChangedEvent> eventSubject = io.reactivex.subjects.PublishSubject.<CharacteristicChangedEvent>create().toSerialized();
    /**
     * Shared singleton client; every call into it is keyed by device.getId().
     */
    public BleConnectionManager client;
    public Handler handler;
    public Context context;

    /**
     * Set true only in notifyDeviceReady and false again in cleanup; volatile because callbacks
     * arrive on threads other than the caller's.
     */
    public volatile boolean connected;
    public volatile long timestamp;
    public volatile long lastSeen;

    public Device device;
    public Profile profile;

    public DataReceiveListener dataListener;
    public SampleDataReceiveListener sampleListener;
    public DeviceStatusListener statusListener;
    /**
     * Stored by connect() and read by each connection callback, every one of which checks it for
     * null first.
     */
    public BluetoothConnectListener connectListener;
    public BleConnectOptions connectOptions;


    /**
     * Partial wake lock tagged with the device id, acquired in onStart and released in cleanup.
     */
    public PowerManager.WakeLock wakeLock;
    public DeviceHub deviceHub;
    /**
     * Must be set through setWatchDog before autoConnect or releaseDevice run, since both call it
     * without a null check.
     */
    public ConnectionMonitor watchDog;
    public DeviceConnection(Context context, DeviceHub deviceHub,
                            Device device) {
        // The application context is kept so this long-lived object does not hold on to an
        // Activity or other short-lived context.
        this.context = context.getApplicationContext();
        this.device = device;
        this.deviceHub = deviceHub;
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, device.getId());
        client = BleConnectionManager.getInstance();
        handler = new Handler(Looper.getMainLooper());

        // characteristic events are handled off the caller's thread
        eventSubject.observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(throwable -> LogUtils.e(throwable))
                .subscribe(e -> onCharacteristicEvent(e));

        // Registration lets onInitProfileEvent and onRawBytesEvent receive EventBus posts; cleanup
        // undoes it.
        EventBusHelper.register(this);
    }

    /**
     * Subscriber body for eventSubject; it runs on an RxJava IO thread, one event at a time in
     * arrival order.
     */
    private void onCharacteristicEvent(CharacteristicChangedEvent event) throws Exception {
        handleCharacteristicChanged(event);
    }


    /**
     * Posts on the default EventBus; every registered DeviceConnection receives it, and only the
     * one whose device equals the given device stores the profile.
     */
    public static void postProfileEvent(Device device, Profile _profile) {
        ProfileInitEvent event = new ProfileInitEvent();
        event.device = device;
        event.profile = _profile;
        EventBusHelper.getDefault().post(event);
    }

    /**
     * Does nothing when the device or its id is missing or blank; otherwise asks the client to
     * drop the link.
     */
    public void cancelConnect() {
        if (device != null && StringUtils.isNotBlank(device.getId())) {
            client.disconnect(device.getId());
        }
    }

    /**
     * Wraps the client's MTU request and passes the granted MTU to callback under the key "mtu";
     * logged controls both the logging here and the flag handed to the client.
     */
    public void requestMtu(int mtu, Callback callback, boolean logged) {
        client.requestMtu(device.getId(), mtu, new MtuRequest.MtuListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int mtu, int status) {
                if (logged) {
                    LogUtils.i(LogCommon.getPrefix(device, DeviceConnection.this) + ", requestMtu onComplete(mtu = " + mtu + ", status = " + status + ")");
                }

                Map<String, Object> data = new HashMap<>();
                data.put("mtu", mtu);

                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (logged) {
                    LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", readRemoteRssi onError(code = " + code + ", msg = " + msg + ")");
                }

                callback.onError(code, msg);
            }
        }, logged);
    }

    /**
     * Same as readRssiLogged with logging turned on.
     */
    public void readRssi(Callback callback) {
        readRssiLogged(callback, true);
    }

    /**
     * On success callback receives a map holding the RSSI under the key "rssi"; errors pass the
     * client's code and message through unchanged.
     */
    public void readRssiLogged(Callback callback, boolean logged) {
        client.readRemoteRssi(device.getId(), new ReadRemoteRssi.ReadRssiListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int rssi, int status) {
                if (logged) {
                    LogUtils.i(LogCommon.getPrefix(device, DeviceConnection.this) + ", readRemoteRssi onComplete(rssi = " + rssi + ", status = " + status + ")");
                }

                Map<String, Object> data = new HashMap<>();
                data.put("rssi", rssi);

                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (logged) {
                    LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", readRemoteRssi onError(code = " + code + ", msg = " + msg + ")");
                }

                callback.onError(code, msg);
            }
        }, logged);
    }

    /**
     * Requires connectOptions, set by connect(), because autoConnect reads it. The listener
     * argument is notified; when called through onServiceReady it is the stored connectListener
     * field.
     */
    public void notifyDeviceReady(BluetoothConnectListener connectListener) {
        autoConnect(device, connectOptions);
        connected = true;
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onDeviceReady()");
        if (connectListener != null) {
            connectListener.onDeviceReady(device);
        }
    }

    /**
     * Adds this object as the device's data listener before announcing readiness, so notification
     * data is already routed here when the listener hears onDeviceReady.
     */
    public void completeConnect(BluetoothConnectListener connectListener, BleConnectOptions opts) {
        registerConnectCallback(connectListener, opts);
        notifyDeviceReady(connectListener);
    }

    /**
     * Empty hook for subclasses. handleCharacteristicChanged calls it with this connection's
     * device, not the event's, once every filter has passed.
     */
    public void onCharacteristicData(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {

    }

    @Override
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        eventSubject.onNext(event);
    }

    /**
     * Final, so subclasses cannot skip the filters and override onCharacteristicData instead.
     * Drops events that have no device or an empty address, an address other than device.getId(),
     * no characteristic UUID, or null or empty data.
     */
    public final void handleCharacteristicChanged(CharacteristicChangedEvent event) {
        if (event.device == null || event.device.getAddress().isEmpty()) {
            return;
        }

        // The device id is compared with the Bluetooth address, so the id must hold that address
        // for any data to get through.
        if (!event.device.getAddress().equals(device.getId())) {
            return;
        }

        if (event.characteristic == null || event.characteristic.getUuid() == null) {
            return;
        }

        if (event.data == null || event.data.length == 0) {
            return;
        }

        onCharacteristicData(device, event.characteristic, event.data);
    }


    /**
     * Merges only fields that carry a value: an empty name is ignored and an RSSI of exactly -100
     * is not copied. For example, name "" with rssi -58 changes only the RSSI.
     */
    public void updateDeviceInfo(Device device) {
        if (device == null) {
            return;
        }
        if (!StringUtils.isEmpty(device.getName())) {
            this.device.setName(device.getName());
        }
        if (device.getRssi() != -100) {
            this.device.setRssi(device.getRssi());
        }
    }

    /**
     * Same effect as cancelConnect: disconnects only when the id is not blank.
     */
    public void stopKeepAlive() {
        if (device != null && StringUtils.isNotBlank(device.getId())) {
            client.disconnect(device.getId());
        }
    }

    /**
     * Called from onServiceReady. On success the RSSI, when it is an Integer, is stored on the
     * device before completeConnect runs; on failure the link is dropped and the error goes to the
     * listener, so the device is not marked ready.
     */
    public void readRssiThenConnect(final BluetoothConnectListener connectListener, BleConnectOptions opts) {
        readRssi(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                if (data.get("rssi") != null
                        && (data.get("rssi") instanceof Integer)) {
                    Integer rssi = (Integer) data.get("rssi");
                    device.setRssi(rssi);
                }

                completeConnect(connectListener, opts);
            }

            @Override
            public void onError(int code, String msg) {
                stopKeepAlive();

                if (connectListener != null) {
                    connectListener.onError(device, code, msg);
                }
            }
        });
    }

    public int getConnectionState() {
        return client.getConnectStatus(device.getId());
    }


    public Map<String, Object> newDataMap() {
        return new HashMap<>();
    }

    public DataReceiveListener getDataListener() {
        return dataListener;
    }


    @Override
    public void onConnected(String mac) {
        Device device = DeviceManager.getInstance().getDevice(mac);
        if (device != null) {
            updateDeviceInfo(device);
        }

        LogUtils.i(LogCommon.getPrefix(this.device, this) + ", BluetoothConnectListener#onConnected(" + mac + ")");

        if (connectListener != null) {
            connectListener.onConnected(this.device);
        }
    }

    @Override
    public void onConnecting(String mac) {
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onConnecting(" + mac + ")");

        if (connectListener != null) {
            connectListener.onConnecting(device);
        }
    }

    @Override
    public void onDisConnecting(String mac, boolean isForce) {
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onDisConnecting()");

        if (connectListener != null) {
            connectListener.onDisConnecting(device, isForce);
        }
    }

    @Override
    public void onDisconnected(String mac, boolean isForce) {
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onDisconnected(mac = " + mac + ", isForce = " + isForce + ")");

        // Only a forced disconnect removes the device from the watchdog; cleanup runs in both
        // cases, before the listener is told.
        if (isForce) {
            releaseDevice(device);
        }
        cleanup();

        if (connectListener != null) {
            connectListener.onDisconnected(device, isForce);
        }
    }

    @Override
    public void onError(String mac, int code, String msg) {
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onError(code = " + code + ", msg = " + msg + ")");

        // Any connection error tears this connection down before it is reported.
        cleanup();

        if (connectListener != null) {
            connectListener.onError(device, code, msg);
        }
    }


    @Subscribe
    public void onInitProfileEvent(ProfileInitEvent profileInitEvent) {
        if (!device.equals(profileInitEvent.device)) {
            return;
        }
        profile = profileInitEvent.profile;
    }

    // replays raw byte packets as characteristic change events
    @Subscribe
    public void onRawBytesEvent(RawBytesEvent bytesEvent) {
        // A post with no device throws NullPointerException here, before the device check.
        Objects.requireNonNull(bytesEvent.device);

        if (!device.equals(bytesEvent.device)) {
            return;
        }

        Objects.requireNonNull(bytesEvent.bytes);
        // An empty packet list is logged as an error and dropped.
        if (bytesEvent.bytes.size() == 0) {
            LogUtils.e(LogCommon.getPrefix(device, this) + ", error bytesEvent data !!!");
            return;
        }


        // Each packet becomes its own synthetic event, in list order. It carries this device's
        // remote address so the address filter passes, and a characteristic built from the service
        // UUID so the UUID filter passes. For example, three non-empty arrays yield three calls to
        // onCharacteristicData.
        for (byte[] value : bytesEvent.bytes) {
            CharacteristicChangedEvent evt = new CharacteristicChangedEvent();
            evt.data = value;
            evt.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.device.getId());
            evt.characteristic = new BluetoothGattCharacteristic(GattUuids.SERVICE_UUID, 0, 0);
            eventSubject.onNext(evt);
        }
    }


    @Override
    public void onRetryConnect(String mac, int totalRetryCount, int currentCount, long timeoutMs) {
        if (connectListener != null) {
            connectListener.onRetryConnect(device, totalRetryCount, currentCount, timeoutMs);
        }
    }

    @Override
    public void onServiceReady(String mac) {
        LogUtils.i(LogCommon.getPrefix(device, this) + ", BluetoothConnectListener#onServiceReady()");

        if (connectListener != null) {
            connectListener.onServiceReady(device);
        }

        readRssiThenConnect(connectListener, connectOptions);
    }

    @Override
    public void onStart(String mac) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        if (connectListener != null) {
            connectListener.onStart(device);
        }
    }

    @Override
    public void onTryReconnect(String mac) {
        if (connectListener != null) {
            connectListener.onTryReconnect(device);
        }
    }

    @Override
    public void onTryScanning(String mac) {
        if (connectListener != null) {
            connectListener.onTryRescanning(device);
        }
    }


    public Device getDevice() {
        return device;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Asks the client, unlike isConnected, which reports the local flag that is set only after the
     * device is ready.
     */
    public boolean isSessionActive() {
        return client.isConnected(device.getId());
    }

    /**
     * Returns the client's connecting state for this id, not its connected state.
     */
    public boolean isStreaming() {
        return client.isConnecting(device.getId());
    }

    public void setTimestamp(long ts) {
        timestamp = ts;
    }


    public boolean isConnected() {
        return connected;
    }

    public void clearDataListener() {
        this.dataListener = null;
    }

    public void clearStatusListener() {
        this.statusListener = null;
    }

    /**
     * The flag drops first. The subject is completed, so its IO subscriber finishes, and then
     * nulled. Pending main-thread work, the client link, the data listener and the hub entry are
     * removed before the wake lock and listeners are released. After this the instance no longer
     * receives EventBus posts.
     */
    public void cleanup() {
        connected = false;

        if (eventSubject != null) {
            eventSubject.onComplete();
            eventSubject = null;

        }

        handler.removeCallbacksAndMessages(null);
        client.disconnect(device.getId());
        client.removeDataListener(device.getId());
        deviceHub.forgetHandler(device);

        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
            // Nulled only when it was held, so a lock that was never acquired stays in place.
            wakeLock = null;
        }

        clearStatusListener();
        clearDataListener();
        clearSampleListener();

        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
    }


    /**
     * Passes the requested priority to callback along with the interval, latency and timeout the
     * client reports.
     */
    public void requestConnectionPriority(int priority, Callback callback, boolean logged) {
        client.requestConnectionPriority(device.getId(), priority, new ConnectionPriorityRequest.ConnectionPriorityListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(int interval, int latency, int timeout, int status) {
                if (logged) {
                    LogUtils.i(LogCommon.getPrefix(device, DeviceConnection.this) + ", requestConnectionPriority onComplete(priority = " + priority + ", interval: " + interval + ", latency: " + latency + ", timeout: " + timeout + ", status = " + status + ")");
                }

                // Each key holds the callback argument of the same name.
                Map<String, Object> data = new HashMap<>();
                data.put("priority", priority);
                data.put("interval", interval);
                data.put("latency", latency);
                data.put("timeout", timeout);

                callback.onComplete(data);
            }

            @Override
            public void onError(int code, String msg) {
                if (logged) {
                    LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", requestConnectionPriority onError(code = " + code + ", msg = " + msg + ")");
                }

                callback.onError(code, msg);
            }
        }, logged);
    }


    /**
     * Closes notifications on the default GattUuids service and characteristic, with logging on.
     */
    public void disableNotification(Callback callback) {
        disableNotificationDefault(callback, true);
    }

    public void disableNotificationFor(Callback callback, UUID sv, UUID cv, boolean logged) {
        // Completion always hands callback null, whatever the enable flag; errors keep the
        // client's code and message.
        client.closeNotify(device.getId(), sv, cv, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(boolean enable) {
                LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", disableNotification onComplete(" + null + ")");

                callback.onComplete(null);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", disableNotification onError(code = " + code + ", msg = " + msg + ")");

                callback.onError(code, msg);
            }
        }, logged);
    }

    public void disableNotificationDefault(Callback callback, boolean logged) {
        disableNotificationFor(callback, GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID, logged);
    }

    public void setDataListener(DataReceiveListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setStatusListener(DeviceStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setSampleListener(SampleDataReceiveListener sampleListener) {
        this.sampleListener = sampleListener;
    }

    /**
     * Issues a disconnect through the client, with its connection callbacks delivered to
     * connectListener through a ConnectListenerAdapter; nothing happens when the id is blank.
     */
    public void watchConnection(BluetoothConnectListener connectListener) {
        if (device != null && StringUtils.isNotBlank(device.getId())) {
            client.disconnectWithListener(device.getId(), new ConnectListenerAdapter(device, connectListener));
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onRealCommand(RealCommand command) {

    }


    /**
     * Both parameters go unused; the only effect is registering this object as the data listener
     * for this id.
     */
    public final void registerConnectCallback(BluetoothConnectListener connectListener, BleConnectOptions opts) {
        client.addDataListener(device.getId(), this);
    }

    /**
     * Options and listener are stored before client.connect so the callbacks it fires can reach
     * them; the options are also saved in the device's extra info under "options".
     */
    public void connect(final BleConnectOptions options, final BluetoothConnectListener connectListener) {
        this.connectOptions = options;
        this.connectListener = connectListener;
        device.putExtraInfo("options", options);
        client.connect(device.getId(), options, this);
    }

    /**
     * Opens notifications on the default service and characteristic, with logging on.
     */
    public void enableNotification(NotifyRequest.NotifyChangeListener callback) {
        enableNotificationDefault(callback, true);
    }

    public void enableNotificationFor(NotifyRequest.NotifyChangeListener callback, UUID sv, UUID cv, boolean logged) {
        // Unlike disableNotificationFor, completion passes the client's enable flag through.
        client.openNotify(device.getId(), sv, cv, new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(boolean enable) {
                LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", enableNotification onComplete: " + enable);

                callback.onComplete(enable);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.w(LogCommon.getPrefix(device, DeviceConnection.this) + ", enableNotification onError(code = " + code + ", msg = " + msg + ")");

                callback.onError(code, msg);
            }
        }, logged);
    }

    public void enableNotificationDefault(NotifyRequest.NotifyChangeListener callback, boolean logged) {
        enableNotificationFor(callback, GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID, logged);
    }

    /**
     * Copies level and status into the device's extra info. A percent of exactly 0 also records a
     * BatteryLow sensor event, saved through DatabaseManager and in CloudEventStore under the
     * device name, with the subject id taken from the client builder's "subjectId" extra.
     */
    public void reportBattery(BatteryInfo batteryInfo) {
        putInfo("batteryLevel", batteryInfo.getLevel());
        putInfo("batteryStatus", batteryInfo.getStatus());

        if (batteryInfo.getPercent() == 0) {
            CloudEvent cloudEvent = new CloudEvent()
                    .setSubtype("BatteryLow")
                    .setType("sensorEvent")
                    .setSensorId(device.getName())
                    .setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                    .setRecordTime(System.currentTimeMillis())
                    .setManual(1);

            DatabaseManager.postCloudEventSave(cloudEvent);
            CloudEventStore.save(device.getName(), cloudEvent);
        }
    }

    /**
     * Needs watchDog to be set.
     */
    public void releaseDevice(Device device) {
        watchDog.removeDevice(device);
    }

    /**
     * Saves the device to the watchdog only when the options ask for auto-connect;
     * notifyDeviceReady calls it once the device is ready.
     */
    public void autoConnect(Device device, BleConnectOptions options) {
        if (options.isAutoConnect()) {
            watchDog.saveDevice(device, options);
        }
    }

    /**
     * Lead and sampling flags are always stored; the two acc-related extras are copied only when
     * present and are cast to Boolean.
     */
    public void updatePatchStatus(PatchStatusInfo patchStatusInfo) {
        putInfo("patchLeadStatus", patchStatusInfo.isLeadOn());
        putInfo("patchSamplingStatus", patchStatusInfo.isSampling());

        Boolean leadOffAccStatus = (Boolean) patchStatusInfo.getExtra("leadOffAccEnable");
        if (leadOffAccStatus != null) {
            putInfo("leadOffAccEnable", leadOffAccStatus);
        }

        Boolean accSamplingStatus = (Boolean) patchStatusInfo.getExtra("accSamplingEnable");
        if (accSamplingStatus != null) {
            putInfo("accSamplingEnable", accSamplingStatus);
        }

    }

    public void setWatchDog(ConnectionMonitor mConnectWatchDog) {
        this.watchDog = mConnectWatchDog;
    }

    /**
     * Status values end up in the device's extra-info map, keyed by the given name.
     */
    public void putInfo(String key, Object value) {
        device.putExtraInfo(key, value);
    }

    public void clearSampleListener() {
        this.sampleListener = null;
    }


    /**
     * Payload for postProfileEvent.
     */
    public static class ProfileInitEvent {
        public Device device;
        public Profile profile;
    }

    /**
     * Fans each callback out to the data listener and, for status callbacks, to the status
     * listener as well. Each field is read into a local before the null check, so a concurrent
     * clear cannot null it between the check and the call.
     */
    public DataReceiveListener dispatchingListener = new DataReceiveListener() {
        @Override
        public void onReceiveData(Device device, Map<String, Object> data) {
            DataListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onReceiveData(device, data);
            }

            // The sample listener fires only when the "data" entry is a SampleData, and receives
            // that sample's flash flag with it.
            if (sampleListener != null && data.get("data") instanceof SampleData) {
                sampleListener.onReceiveSampleData(
                        device, ((SampleData) data.get("data")).isFlash(), (SampleData) data.get("data"));
            }
        }

        @Override
        public void onBatteryChange(Device device, Map<String, Object> data) {
            // dataListener also serves as a status listener, so status callbacks go to it first
            // and then to statusListener.
            DeviceStatusListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onBatteryChange(device, data);
            }

            DeviceStatusListener statusListener = DeviceConnection.this.statusListener;
            if (statusListener != null) {
                statusListener.onBatteryChange(device, data);
            }
        }

        @Override
        public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
            DeviceStatusListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onDeviceInfoUpdate(device, data);
            }

            DeviceStatusListener statusListener = DeviceConnection.this.statusListener;
            if (statusListener != null) {
                statusListener.onDeviceInfoUpdate(device, data);
            }
        }

        @Override
        public void onLeadStatusChange(Device device, boolean hasLeadOn) {
            // Lead changes are reported for this connection's device before any listener is
            // called.
            EventReporter.report(DeviceConnection.this.device, "leadStatus", hasLeadOn);

            DeviceStatusListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onLeadStatusChange(device, hasLeadOn);
            }

            DeviceStatusListener statusListener = DeviceConnection.this.statusListener;
            if (statusListener != null) {
                statusListener.onLeadStatusChange(device, hasLeadOn);
            }
        }

        @Override
        public void onFlashStatusChange(Device device, int remainderFlashBlock) {
            DeviceStatusListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onFlashStatusChange(device, remainderFlashBlock);
            }

            DeviceStatusListener statusListener = DeviceConnection.this.statusListener;
            if (statusListener != null) {
                statusListener.onFlashStatusChange(device, remainderFlashBlock);
            }
        }

        @Override
        public void onFlashUploadFinish(Device device) {
            DeviceStatusListener dataStatusListener = dataListener;
            if (dataStatusListener != null) {
                dataStatusListener.onFlashUploadFinish(device);
            }

            DeviceStatusListener statusListener = DeviceConnection.this.statusListener;
            if (statusListener != null) {
                statusListener.onFlashUploadFinish(device);
            }
        }
    };

    /**
     * Posted on the EventBus to replay packets through onRawBytesEvent; device selects which
     * connection handles them.
     */
    public static class RawBytesEvent {
        public List<byte[]> bytes;
        public Device device;
    }

}
