/*
 * Routes the SDK's per-device Bluetooth work through one shared DeviceHub, which maps each Device
 * to a DeviceConnection handler built lazily according to the device model. Most BleManager calls
 * get or create that handler and delegate to it. Connection requests are checked first and then
 * passed to a ConnectionMonitor. Scanning, adapter control and global disconnect go straight to
 * the DeviceManager and BleConnectionManager singletons. init must run before connecting, listing
 * devices or starting OTA, because it sets appContext, client and otaManager. destroy and the
 * remove methods take handlers out of the map, so the next call for that device builds a fresh
 * one.
 */
package com.brirotro.sdk.bp5s;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.connect.ConnectionMonitor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceHub implements BleManager {
    
    public static final String DEVICE_HUB_TAG = "DeviceHub";
    
    /**
     * Returns the instance held by Holder, which the JVM creates once, when Holder is first
     * initialized.
     */
    public static final DeviceHub getInstance() {
        return Holder.getInstance();
    }
    
    public static class Holder {
        public static final DeviceHub instance = new DeviceHub();
        
        public static DeviceHub getInstance() {
            return instance;
        }
    }
    
    public DeviceHub() {
    }
    
    public Context appContext;
    
    public ConnectionMonitor client;
    
    public OTAManager otaManager;
    
    /**
     * Lookups rely on Device's equals and hashCode; each value is the handler that
     * getOrCreateHandler built for that key.
     */
    public ConcurrentHashMap<Device, DeviceConnection> deviceHandlers = new ConcurrentHashMap<>();
    
    /**
     * Only appContext is reduced to the application context; BleConnectionManager and
     * ConnectionMonitor receive the argument as passed. The connect listener and resume strategy
     * are copied from the VitalClient builder before flush, so the builder must be configured
     * before this call.
     */
    public void init(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
        BleConnectionManager.getInstance().init(applicationContext);
        VitalClient.Builder bd = VitalClient.getInstance().getBuilder();
        client = new ConnectionMonitor(applicationContext, this);
        client.setConnectListener(bd.listener);
        client.setResumeStrategy(bd.resumeStrategy);
        client.flush();
        otaManager = new OTAManager(appContext);
    }
    
    public List<Device> getDeviceList() {
        return client.getDevices();
    }
    
    /**
     * The handler is chosen by the command's own device, and one is created if that device has
     * none yet.
     */
    public void sendCommand(RealCommand command) {
        DeviceConnection deviceHandler = getOrCreateHandler(command.getDevice());
        deviceHandler.onRealCommand(command);
    }
    
    public void disconnectHandler(Device device) {
        getOrCreateHandler(device).stopKeepAlive();
    }
    
    /**
     * The options are stored on the device under the same "options" key that connectDevice uses,
     * then handed to the handler's autoConnect.
     */
    public void reconnect(Device device, BleConnectOptions options) {
        device.putExtraInfo("options", options);
        getOrCreateHandler(device).autoConnect(device, options);
    }
    
    public void connectAsInternal(Device device, BleConnectOptions options, BluetoothConnectListener listener) {
        connectDevice(device, options, listener, true);
    }
    
    @Override
    public void connect(Device device, BleConnectOptions options, BluetoothConnectListener listener) {
        connectDevice(device, options, listener, false);
    }
    
    /**
     * Checks run in a fixed order and each failure reports a code and returns without connecting:
     * 3106 for an undeterminable model, 3111 if already connecting, 3112 if disconnecting, 6001 if
     * a BP5S is busy. A null device or blank id throws instead of reporting.
     */
    public final void connectDevice(Device device, BleConnectOptions options, BluetoothConnectListener listener, boolean asInternalReconnection) {
        if (device == null || StringUtils.isBlank(device.getId())) {
            throw new RuntimeException("Device can not be null, or it's id can not be blank");
        }
        // The model is inferred only when it is missing or Unknown, and the check below repeats
        // the test because inference can fail.
        if (device.getModel() == null || device.getModel() == DeviceModel.Unknown) {
            DeviceInfoUtils.initModel(device);
        }
        if (device.getModel() == null || device.getModel() == DeviceModel.Unknown) {
            listener.onError(device, 3106, "device model should not be empty/unknown");
            return;
        }
        if (BleConnectionManager.getInstance().isConnecting(device.getId())) {
            listener.onError(device, 3111, "pre-connect is on connecting");
            return;
        }
        if (BleConnectionManager.getInstance().isDisconnecting(device.getId())) {
            listener.onError(device, 3112, "pre-connect is on disconnecting");
            return;
        }
        // This blocks every device model, not only BP5S, while any BP5S handler in the map is
        // streaming.
        if (DeviceHub.getInstance().isBp5Connecting()) {
            listener.onError(device, 6001, "BP5 device is connecting");
            return;
        }
        device.putExtraInfo("options", options);
        client.connectDevice(device, options, listener, asInternalReconnection);
    }
    
    /**
     * Returns the device held by the mapped handler, which may be a different instance from the
     * equal key passed in; without a handler the argument itself is returned.
     */
    public Device getRealDevice(Device device) {
        DeviceConnection dc = deviceHandlers.get(device);
        if (dc != null) {
            return dc.getDevice();
        } else {
            return device;
        }
    }
    
    public ConnectionMonitor getClient() {
        return client;
    }
    
    /**
     * Each status query calls getOrCreateHandler, so querying a device that is not yet mapped adds
     * a handler for it. Here the result comes from the handler's isSessionActive.
     */
    @Override
    public boolean isConnected(Device device) {
        return getOrCreateHandler(device).isSessionActive();
    }
    
    /**
     * The result comes from the handler's isStreaming, the same test isBp5Connecting uses.
     */
    @Override
    public boolean isConnecting(Device device) {
        return getOrCreateHandler(device).isStreaming();
    }
    
    /**
     * The result comes from the handler's isConnected.
     */
    @Override
    public boolean isDeviceReady(Device device) {
        return getOrCreateHandler(device).isConnected();
    }
    
    @Override
    public int getConnectStatus(Device device) {
        return getOrCreateHandler(device).getConnectionState();
    }
    
    @Override
    public void disconnect(Device device) {
        getOrCreateHandler(device).cancelConnect();
    }
    
    /**
     * This overload only passes the listener to the handler's watchConnection and makes no other
     * call.
     */
    @Override
    public void disconnect(Device device, BluetoothConnectListener listener) {
        getOrCreateHandler(device).watchConnection(listener);
    }
    
    /**
     * Only devices already in the map are considered, so isConnected finds an existing handler and
     * never creates one here.
     */
    @Override
    public List<Device> getConnectedDeviceList() {
        List<Device> connected = new ArrayList<>();
        for (Device d : deviceHandlers.keySet()) {
            if (isConnected(d)) {
                connected.add(d);
            }
        }
        return connected;
    }
    
    @Override
    public void requestMtu(Device device, int mtu, Callback callback, boolean loggable) {
        getOrCreateHandler(device).requestMtu(mtu, callback, loggable);
    }
    
    @Override
    public void readRemoteRssi(Device device, Callback callback, boolean loggable) {
        getOrCreateHandler(device).readRssiLogged(callback, loggable);
    }
    
    @Override
    public void registerDataReceiver(Device device, DataReceiveListener listener) {
        getOrCreateHandler(device).setDataListener(listener);
    }
    
    @Override
    public void unregisterDataReceiver(Device device) {
        getOrCreateHandler(device).clearDataListener();
    }
    
    @Override
    public void registerSampleDataReceiver(Device device, SampleDataReceiveListener listener) {
        getOrCreateHandler(device).setSampleListener(listener);
    }
    
    @Override
    public void unregisterSampleDataReceiver(Device device) {
        getOrCreateHandler(device).clearSampleListener();
    }
    
    /**
     * Adapts the handler's NotifyChangeListener to the caller's Callback; onComplete drops the
     * isEnable flag and always reports null.
     */
    @Override
    public void enableNotification(Device device, Callback callback) {
        getOrCreateHandler(device).enableNotification(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            
            @Override
            public void onComplete(boolean isEnable) {
                callback.onComplete(null);
            }
            
            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
    
    @Override
    public void disableNotification(Device device, Callback callback) {
        getOrCreateHandler(device).disableNotification(callback);
    }
    
    @Override
    public void registerDeviceStatusListener(Device device, DeviceStatusListener listener) {
        getOrCreateHandler(device).setStatusListener(listener);
    }
    
    @Override
    public void unregisterDeviceStatusListener(Device device) {
        getOrCreateHandler(device).clearStatusListener();
    }
    
    /**
     * Delegates with notify set to true.
     */
    @Override
    public void startOTA(Device device, File file, OTAListener listener) {
        startOTA(device, file, listener, true);
    }
    
    /**
     * Synchronized so the get, check and put happen as one step and two threads cannot build two
     * handlers for the same device. Any model not listed, including Unknown or null, falls through
     * to EcgDeviceMaster; for example, a BleSig_BP device gets a SigBpDevice. The watchdog is
     * attached before the handler becomes visible in the map.
     */
    public synchronized DeviceConnection getOrCreateHandler(Device device) {
        DeviceConnection deviceHandler = deviceHandlers.get(device);
        if (deviceHandler == null) {
            if (device.getModel() == DeviceModel.Checkme_O2) {
                deviceHandler = new Checkme02Handler(appContext, this, device);
            } else if (device.getModel() == DeviceModel.BP5S) {
                deviceHandler = new Bp5sDeviceMaster(appContext, this, device);
            } else if (device.getModel() == DeviceModel.BleSig_Glucose) {
                deviceHandler = new GlucoseDeviceMaster(appContext, this, device);
            } else if (device.getModel() == DeviceModel.BleSig_BP) {
                deviceHandler = new SigBpDevice(appContext, this, device);
            } else if (device.getModel() == DeviceModel.ChoiceMMed_C208S) {
                deviceHandler = new Spo2DeviceMaster(appContext, this, device);
            } else {
                deviceHandler = new EcgDeviceMaster(appContext, this, device);
            }
            deviceHandler.setWatchDog(client);
            deviceHandlers.put(device, deviceHandler);
        }
        return deviceHandler;
    }
    
    @Override
    public void startOTA(Device device, File file, OTAListener listener, boolean notify) {
        otaManager.startOTA(device, file, listener, notify);
    }
    
    @Override
    public void startScan(ScanOptions options, BluetoothScanListener scanListener) {
        DeviceManager.getInstance().startScan(options, scanListener);
    }
    
    @Override
    public void stopScan(BluetoothScanListener scanListener) {
        DeviceManager.getInstance().stopScan(scanListener);
    }
    
    @Override
    @Deprecated
    public void stopScan() {
        DeviceManager.getInstance().stopScan(null);
    }
    
    @Override
    public void disconnectAll() {
        BleConnectionManager.getInstance().disconnectAll();
    }
    
    @Override
    public int checkBle() {
        return BleConnectionManager.getInstance().checkBleRuntime();
    }
    
    @Override
    public void enableBle() {
        BleConnectionManager.getInstance().enableBle();
    }
    
    @Override
    public void disableBle() {
        BleConnectionManager.getInstance().disableBle();
    }
    
    @Override
    public void registStateListener(BluetoothStateListener listener) {
        BleConnectionManager.getInstance().addStateListener(listener);
    }
    
    @Override
    public void unregistStateListener(BluetoothStateListener listener) {
        BleConnectionManager.getInstance().removeStateListener(listener);
    }
    
    /**
     * Each handler's keep-alive is stopped before its cleanup, and the entry is removed through
     * the iterator. The shared BleConnectionManager is destroyed only after the map is empty.
     */
    @Override
    public void destroy() {
        Set<Map.Entry<Device, DeviceConnection>> es = deviceHandlers.entrySet();
        Iterator<Map.Entry<Device, DeviceConnection>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<Device, DeviceConnection> e = it.next();
            e.getValue().stopKeepAlive();
            e.getValue().cleanup();
            it.remove();
        }
        BleConnectionManager.getInstance().destroy();
    }
    
    /**
     * Removes the mapping and runs cleanup on the handler; stopKeepAlive is not called here,
     * unlike in destroy.
     */
    public void removeHandler(Device device) {
        DeviceConnection handler = deviceHandlers.remove(device);
        if (handler != null) {
            handler.cleanup();
        }
    }
    
    /**
     * Drops the mapping without calling anything on the handler.
     */
    public void forgetHandler(Device device) {
        deviceHandlers.remove(device);
    }
    
    /**
     * Reads the model from each handler's own device rather than from the map key, and returns
     * true at the first BP5S handler that is streaming.
     */
    public boolean isBp5Connecting()
    {
        for (Map.Entry<Device, DeviceConnection> entry : deviceHandlers.entrySet()) {
            if (entry.getValue().getDevice().getModel() == DeviceModel.BP5S && entry.getValue().isStreaming()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the handler's timestamp, creating a handler if the device has none.
     */
    @Override
    public long getPatchClock(Device device) {
        return getOrCreateHandler(device).getTimestamp();
    }
    
    /**
     * Clears the ConnectionMonitor's device records; the handler map is left unchanged.
     */
    public void clearDevices() {
        client.clear();
    }
    
    public void forgetDeviceInClient(Device device) {
        client.removeDevice(device);
    }
    
    /**
     * Returns the ConnectionMonitor's saved devices, not the handlers in the map that
     * getConnectedDeviceList checks.
     */
    public List<Device> getConnectedList() {
        return client.getSavedDevices();
    }
    
    /**
     * Removes the mapping and asks the handler to release the device passed in; cleanup is not
     * called on this path.
     */
    public void removeAndReset(Device device) {
        DeviceConnection handler = deviceHandlers.remove(device);
        if (handler != null) {
            handler.releaseDevice(device);
        }
    }
}
