/*
 * Keeps a database of saved BLE devices plus one DeviceConnector per device, and repeatedly tries
 * to bring disconnected saved devices back. flush starts a handler thread and subscribes to the
 * event bus, while load unsubscribes, drops pending messages and quits that thread; the methods
 * that post messages or create connectors need the handler and looper made by flush. Database
 * writes happen on the caller's thread, and register and unregister run on the handler thread
 * through MSG_CONNECT, MSG_DISCONNECT and MSG_CLEAR. A resume checks BLE availability, registers
 * connectors for disconnected devices and starts a scan. The scan's stop or error, and every early
 * exit, schedule the next resume after the strategy's retry gap, which forms a retry loop.
 */
package com.brirotro.sdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionMonitor implements DeviceStore, Handler.Callback, IdentityLogger {

    public static final String TAG = "ConnectMonitor";

    /**
     * Message codes handled in handleMessage. MSG_RESUME is also the code scheduleResume removes,
     * so at most one resume is pending.
     */
    public static final int MSG_RESUME = 1;
    public static final int MSG_CONNECT = 2;
    public static final int MSG_DISCONNECT = 3;
    public static final int MSG_CLEAR = 4;

    public final Context context;
    public DeviceHub deviceHub;

    /**
     * load and flush act only when this shows the opposite state, so repeated calls to either do
     * nothing.
     */
    public volatile boolean started;
    public HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper with this class as the callback, and recreated on each flush
     * that follows a load.
     */
    public Handler handler;

    /**
     * Supplies the retry gap, scan timeout and filter choice. Each DeviceConnector receives it
     * when created, so replacing it with setResumeStrategy does not reach connectors that already
     * exist.
     */
    public ConnectResumeStrategy resumeStrategy;
    public DatabaseManager databaseManager;

    /**
     * Keyed by device id; it is touched both on the handler thread and by callers of
     * connectDevice.
     */
    public Map<String, DeviceConnector> connectors;

    /**
     * Its onError and onStop both schedule the next resume after the retry gap, which closes the
     * retry loop; found devices are ignored here.
     */
    public BluetoothScanListener scanListener;

    /**
     * Passed to connectors when they are created, so setConnectListener affects only connectors
     * made afterwards.
     */
    public BluetoothConnectListener connectListener;

    public ConnectionMonitor(Context context, DeviceHub deviceHub) {
        this.context = context;
        this.deviceHub = deviceHub;
        this.databaseManager = DatabaseManager.getInstance();
        this.connectors = new ConcurrentHashMap<>();
        this.scanListener = new BluetoothScanListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDeviceFound(Device device) {

            }

            @Override
            public void onError(int i, String s) {
                logV("background scan task onError(" + i + ", " + s + ")");
                scheduleResume(getResumeStrategy(ConnectionMonitor.this).getRetryGapTime());
            }

            @Override
            public void onStop() {
                scheduleResume(getResumeStrategy(ConnectionMonitor.this).getRetryGapTime());
            }
        };
    }

    /**
     * Lets the anonymous scan listener read the strategy current at callback time rather than at
     * construction.
     */
    public static ConnectResumeStrategy getResumeStrategy(ConnectionMonitor monitor) {
        return monitor.resumeStrategy;
    }

    @Override
    public void clear() {
        // Deleting at once means a getDevices call right after clear already sees no devices; the
        // handler then deletes again and unregisters every connector.
        databaseManager.getDeviceDAO().deleteAll();
        Message msg = Message.obtain();
        msg.what = MSG_CLEAR;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_RESUME: {
                resumeConnections();
            } break;
            case MSG_CONNECT: {
                Object obj = message.obj;
                // A missing obj, or one that is not a Device, ends handling with false without
                // touching any connector.
                Device device = (obj instanceof Device) ? (Device) obj : null;
                if (device == null) {
                    return false;
                }
                DeviceConnector connector = getOrCreateConnector(device);
                connector.register();
            }
            break;
            case MSG_DISCONNECT: {
                Object obj = message.obj;
                Device device = (obj instanceof Device) ? (Device) obj : null;
                if (device == null) {
                    return false;
                }
                // Removing the entry before unregistering means a later MSG_CONNECT for the same
                // id builds a fresh connector.
                DeviceConnector connector = connectors.remove(device.getId());
                if (connector != null) {
                    connector.unregister();
                }
            }
            break;
            case MSG_CLEAR: {
                databaseManager.getDeviceDAO().deleteAll();
                // Connectors are unregistered but stay in the map, so a later resume reuses these
                // instances and registers them again when they are not registered.
                for (DeviceConnector connector : connectors.values()) {
                    connector.unregister();
                }
            }
            break;
        }
        // Returning false lets Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    @Subscribe
    public void onBluetoothStateChange(BluetoothStateEvent event) {
        // Only the change to STATE_ON matters; a 200 ms delay replaces any pending resume.
        if (event.state == BluetoothAdapter.STATE_ON) {
            scheduleResume(200);
        }
    }

    @Override
    public void load() {
        LogUtils.d(TAG, "stop connection monitor: started = " + started);
        if (started) {
            EventBusHelper.unregister(this);
            handler.removeCallbacksAndMessages(null);
            handlerThread.getLooper().quit();
            started = false;
        }
    }

    @Override
    public void flush() {
        LogUtils.d(TAG, "start connection monitor: started = " + started);
        if (!started) {
            EventBusHelper.register(this);
            handlerThread = new HandlerThread("ConnectionManager");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
            started = true;
        }
    }

    /**
     * Builds a Device for each stored row and lets DeviceInfoUtils fill in its model;
     * resumeConnections reads saved devices through it.
     */
    public final List<Device> convertVitalDevices(List<VitalDevice> vitalDevices) {
        List<Device> devices = new ArrayList<>();
        for (VitalDevice vitalDevice : vitalDevices) {
            Device device = new Device(vitalDevice.getDeviceID(), vitalDevice.getDeviceName(), vitalDevice.getExtras());
            DeviceInfoUtils.initModel(device);
            devices.add(device);
        }
        return devices;
    }

    @Override
    public List<Device> getDevices() {
        List<VitalDevice> data = databaseManager.getDeviceDAO().queryAll();
        // Reading the device list also triggers an immediate resume, which replaces any pending
        // one.
        scheduleResume(0);
        return toDeviceList(data);
    }

    @Override
    public void saveDevice(Device device, BleConnectOptions bleConnectOption) {
        VitalDevice vitalDevice = new VitalDevice(device);
        // The connect options are stored with the row under the key options.
        vitalDevice.putExtra("options", bleConnectOption);
        databaseManager.getDeviceDAO().insert(vitalDevice);
        // Creating and registering the connector are posted to the handler thread instead of being
        // done here.
        Message msg = Message.obtain();
        msg.what = MSG_CONNECT;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    @Override
    public void removeDevice(Device device) {
        databaseManager.getDeviceDAO().delete(device.getId());
        Message msg = Message.obtain();
        msg.what = MSG_DISCONNECT;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    public void scheduleResume(long delayMills) {
        // Removing first makes calls coalesce: scheduleResume(5000) followed by
        // scheduleResume(200) runs a single resume after about 200 ms.
        handler.removeMessages(MSG_RESUME);
        handler.sendEmptyMessageDelayed(MSG_RESUME, delayMills);
    }

    public void setResumeStrategy(ConnectResumeStrategy resumeStrategy) {
        this.resumeStrategy = resumeStrategy;
    }

    public void setConnectListener(BluetoothConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Reuses or creates the device's connector, replaces its listener, options and connect and
     * disconnect hooks, then asks the hub's handler for this device to connect through it. Each
     * connect and disconnect is recorded as a sensorEvent through both DatabaseManager and
     * CloudEventStore.
     */
    public void connectDevice(Device device, BleConnectOptions bleConnectOptions, BluetoothConnectListener callback, boolean isReconnect) {
        DeviceConnector connector = getOrCreateConnector(device);
        connector.setConnectListener(callback);
        connector.setConnectOptions(bleConnectOptions);
        connector.setConnectedListener(device1 -> {
            // manual is 1 for a first connect and 0 when isReconnect is true.
            CloudEvent event = new CloudEvent().setType("sensorEvent")
                    .setSensorId(device1.getName())
                    .setManual(!isReconnect ? 1 : 0)
                    .setSubtype("Connect")
                    .setSubjectId(VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                    .setRecordTime(System.currentTimeMillis());
            DatabaseManager.postCloudEventSave(event);
            CloudEventStore.save(device1.getName(), event);
        });
        connector.setDisconnectedListener((device1, isSystem) -> {
            // For a disconnect, manual is 1 when isSystem is true and 0 otherwise.
            CloudEvent event = new CloudEvent().setType("sensorEvent")
                    .setSensorId(device1.getName())
                    .setManual(isSystem ? 1 : 0)
                    .setSubtype("Disconnect")
                    .setSubjectId(VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                    .setRecordTime(System.currentTimeMillis());
            DatabaseManager.postCloudEventSave(event);
            CloudEventStore.save(device1.getName(), event);
        });
        DeviceHub.getInstance().getOrCreateHandler(device).connect(bleConnectOptions, connector);
    }

    public DeviceConnector getOrCreateConnector(Device device) {
        DeviceConnector connector = connectors.get(device.getId());
        if (connector == null) {
            // Needs handlerThread, so flush must have run. The new connector gets the current
            // strategy and connect listener.
            connector = new DeviceConnector(context, deviceHub, device, handlerThread.getLooper(), resumeStrategy, connectListener);
            connectors.put(device.getId(), connector);
        }
        return connector;
    }

    public final List<Device> toDeviceList(List<VitalDevice> data) {
        List<Device> list = new ArrayList<>();
        // Empty input gives an empty list without iterating.
        if(ListUtils.isEmpty(data)){
            return list;
        }
        for (int i = 0; i < data.size(); i++) {
            Device device = new Device(data.get(i).getDeviceID(), data.get(i).getDeviceName(), data.get(i).getExtras());
            DeviceInfoUtils.initModel(device);
            list.add(device);
        }
        return list;
    }

    public void persistDevice(Device device, BleConnectOptions options) {
        saveDevice(device, options);
    }

    public void deleteDevice(Device device) {
        removeDevice(device);
    }

    public final void resumeConnections() {
        // Any nonzero state from the runtime check postpones the whole resume by the retry gap.
        int sdkState = BleRuntimeChecker.checkBleRuntime(context);
        if (sdkState != 0) {
            scheduleResume(resumeStrategy.getRetryGapTime());
            return;
        }
        List<Device> devices = getSavedDevices();
        int deviceCount = devices.size();
        // Having no saved devices still keeps the loop alive with another delayed attempt.
        if (deviceCount <= 0) {
            scheduleResume(resumeStrategy.getRetryGapTime());
            return;
        }

        // only devices that are currently disconnected need to be resumed
        List<Device> disconnectedDevices = new ArrayList<>();
        for (Device device : devices) {
            int connectStatus = VitalClient.getInstance().getConnectStatus(device);
            if (connectStatus == 0) {
                disconnectedDevices.add(device);
            }
        }

        int needResumeCount = disconnectedDevices.size();
        if (needResumeCount <= 0) {
            scheduleResume(resumeStrategy.getRetryGapTime());
            return;
        }

        for (Device device : disconnectedDevices) {
            DeviceConnector connector = getOrCreateConnector(device);
            // Registering only unregistered connectors keeps repeated resumes from registering the
            // same connector twice.
            if (!connector.isRegistered()) {
                connector.register();
            }
        }

        ScanOptions.Builder builder = new ScanOptions.Builder();
        builder.setEnableLog(false);
        builder.setTimeout(resumeStrategy.getRetryScanTimeout());
        // With filtering allowed, the scan is limited to the disconnected devices' ids used as
        // addresses; two disconnected devices give two filters.
        if (resumeStrategy.isAllowScanFilter()) {
            ScanOptions.Filter[] filters = new ScanOptions.Filter[disconnectedDevices.size()];
            for (int i = 0; i < disconnectedDevices.size(); i++) {
                ScanOptions.Filter filter = new ScanOptions.Filter();
                filter.deviceAddress = disconnectedDevices.get(i).getId();
                filters[i] = filter;
            }
            builder.setScanFilter(filters);
        }
        ScanOptions scanOptions = builder.build();
        // The scan's onStop or onError schedules the next resume.
        VitalClient.getInstance().startScan(scanOptions, scanListener);
    }

    public List<Device> getSavedDevices() {
        return convertVitalDevices(databaseManager.getDeviceDAO().queryAll());
    }
}
