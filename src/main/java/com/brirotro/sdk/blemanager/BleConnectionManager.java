/*
 * Process-wide singleton that fronts BleDeviceManager: nearly every public method forwards its
 * arguments unchanged to the device manager, keyed by the device MAC string. init(Context) must
 * run first, since it stores the context, obtains and initialises the device manager, registers
 * the adapter-state and pairing-request receivers and subscribes this object to the event bus;
 * destroy() undoes those steps and leaves deviceManager null. Adapter on/off broadcasts are fanned
 * out to the registered BluetoothStateListeners, and CharacteristicChangedEvents from the event
 * bus are routed to the one DataListener stored for the event's device address.
 */
package com.brirotro.sdk.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brirotro.sdk.ble.PairRequestReceiver;
import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.CharacterWriteReliable;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.DescriptorRead;
import com.brirotro.sdk.common.ble.connect.request.DescriptorWrite;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadPhyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import com.brirotro.sdk.common.ble.connect.request.RefreshCache;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleConnectionManager {
    public static final String TAG = "BleManager";

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first initialised, which the JVM does
     * once and thread-safely, so every caller gets the same object.
     */
    public static BleConnectionManager getInstance() {
        return InstanceHolder.get();
    }

    public static class InstanceHolder {
        public static final BleConnectionManager INSTANCE = new BleConnectionManager();

        public static BleConnectionManager get() {
            return INSTANCE;
        }
    }

    /**
     * Null until init() and set back to null by destroy(); every forwarding method except
     * disconnect(String) dereferences it directly, so they need init() to have run and destroy()
     * not to have.
     */
    public BleDeviceManager deviceManager;
    /**
     * Notified on adapter STATE_ON and STATE_OFF broadcasts in insertion order; addStateListener
     * keeps each listener at most once, judged by equals().
     */
    public final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    public Context context;

    public interface DataListener {
        void onCharacteristicChanged(CharacteristicChangedEvent event);
    }

    /**
     * One listener per MAC: addDataListener overwrites any earlier entry for the same key, and
     * lookups use the exact string returned by BluetoothDevice.getAddress().
     */
    public Map<String, DataListener> dataListeners = new HashMap<>();


    /**
     * Registered for ACTION_PAIRING_REQUEST with a high priority in registerReceivers(); how the
     * request is answered is decided inside PairRequestReceiver.
     */
    public BroadcastReceiver pairRequestReceiver = new PairRequestReceiver();

    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches neither STATE_ON nor STATE_OFF, so nothing
            // is dispatched; transitional states such as STATE_TURNING_ON fall through the switch
            // the same way.
            int blutoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            int blutoothPreviousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                    0);

            switch (blutoothState) {
                case BluetoothAdapter.STATE_ON:
                    for (BluetoothStateListener stateListener : stateListeners) {
                        stateListener.onBlutoothOpen();
                    }

                    break;
                case BluetoothAdapter.STATE_OFF:
                    for (BluetoothStateListener stateListener : stateListeners) {
                        stateListener.onBlutoothClose();
                    }

                    break;
            }
        }
    };

    /**
     * Needs both deviceManager and context, so it may only run after init() has set them; the
     * adapter-state receiver is handed to the device manager to register, while the pairing
     * receiver is registered on the stored context directly.
     */
    public final void registerReceivers() {
        deviceManager.registerBluetoothReceiver(bluetoothStateReceiver);

        IntentFilter pairFilter = new IntentFilter();
        pairFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Priority 999, just below IntentFilter.SYSTEM_HIGH_PRIORITY (1000), ranks this receiver
        // ahead of lower-priority receivers when the broadcast is delivered in order.
        pairFilter.setPriority(999);
        context.registerReceiver(pairRequestReceiver, pairFilter);
    }

    public final void unregisterReceivers() {
        deviceManager.unregisterBluetoothReceiver();

        // Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered; the exception is swallowed so destroy() still reaches its later steps.
        try {
            context.unregisterReceiver(pairRequestReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Order matters: context and deviceManager must be assigned before registerReceivers() uses
     * them. The isRegistered check lets init run again without subscribing this object to the
     * event bus a second time.
     */
    public void init(Context context) {
        this.context = context;
        deviceManager = BleDeviceManager.getInstance();
        deviceManager.init(context);
        registerReceivers();

        if (!EventBusHelper.getDefault().isRegistered(this))
            EventBusHelper.register(this);
    }

    /**
     * contains() compares with equals(), so adding the same listener twice leaves one entry and it
     * is notified once per state change.
     */
    public void addStateListener(BluetoothStateListener stateListener) {
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }

    public void removeStateListener(BluetoothStateListener stateListener) {
        stateListeners.remove(stateListener);
    }

    /**
     * Uses the context stored by init(); the meaning of the returned code is defined by
     * BleRuntimeChecker.
     */
    public int checkBleRuntime() {
        return BleRuntimeChecker.checkBleRuntime(context);
    }

    public void startScan(ScanOptions scanOptions,
                          BleScanListener callback) {
        deviceManager.startScan(scanOptions, callback);
    }


    public void stopScan(BleScanListener callback) {
        deviceManager.stopScan(callback);
    }

    public void connect(final String mac,
                        BleConnectOptions options,
                        final BleConnectListener callback) {
        deviceManager.connect(mac, options, callback);
    }


    /**
     * Passes the callback to the device manager along with the MAC; disconnect and
     * disconnectQuietly below call other device-manager methods without one.
     */
    public void disconnectWithListener(String mac, BleConnectListener callback) {
        deviceManager.disconnect(mac, callback);
    }

    public void disconnect(String mac) {
        // After destroy every connection is closed; the forced disconnect it posts to a connection's
        // listener reaches here with no manager left, and nothing to disconnect.
        if (deviceManager != null) deviceManager.disconnect(mac);
    }

    public void disconnectQuietly(String mac) {
        deviceManager.disconnectQuietly(mac);
    }

    public boolean isConnecting(String mac) {
        return deviceManager.isConnecting(mac);
    }

    public boolean isDisconnecting(String mac) {
        return deviceManager.isDisconnecting(mac);
    }

    /**
     * The connection-state queries read the device manager's view of one MAC and need init() to
     * have run.
     */
    public boolean isConnected(String mac) {
        return deviceManager.isConnected(mac);
    }

    public int getConnectStatus(String mac) {
        return deviceManager.getConnectStatus(mac);
    }

    public void disconnectAll() {
        deviceManager.disconnectAll();
    }

    /**
     * The GATT request methods from here on only forward to the device manager;
     * alwaysInvokeCallback is passed through untouched and its effect is decided there.
     */
    public void requestMtu(String mac,
                           int mtu,
                           MtuRequest.MtuListener callback,
                           boolean alwaysInvokeCallback) {
        deviceManager.requestMtu(mac, mtu, callback, alwaysInvokeCallback);
    }

    public void enableBle() {
        deviceManager.enableBle();
    }

    public void disableBle() {
        deviceManager.disableBle();
    }

    public void forceCloseGatt(String mac) {
        deviceManager.forceCloseGatt(mac);
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return deviceManager.getBluetoothGatt(mac);
    }

    public BluetoothDevice getBluetoothDevice(String mac) {
        return deviceManager.getBluetoothDevice(mac);
    }

    public void readRemoteRssi(String mac,
                               ReadRemoteRssi.ReadRssiListener callback,
                               boolean alwaysInvokeCallback) {
        deviceManager.readRemoteRssi(mac, callback, alwaysInvokeCallback);
    }

    public void refreshDeviceCache(String mac,
                                   RefreshCache.RefreshCacheListener callback,
                                   boolean alwaysInvokeCallback) {
        deviceManager.refreshDeviceCache(mac, callback, alwaysInvokeCallback);
    }

    public void requestConnectionPriority(String mac,
                                          int connectionPriority,
                                          ConnectionPriorityRequest.ConnectionPriorityListener callback,
                                          boolean alwaysInvokeCallback) {
        deviceManager.requestConnectionPriority(mac, connectionPriority, callback, alwaysInvokeCallback);
    }

    public void readPhy(String mac,
                        ReadPhyRequest.PhyListener callback,
                        boolean alwaysInvokeCallback) {
        deviceManager.readPhy(mac, callback, alwaysInvokeCallback);
    }

    public void readCharacter(String mac,
                              UUID service,
                              UUID character,
                              CharacterRead.CharacterReadListener callback,
                              boolean alwaysInvokeCallback) {
        deviceManager.readCharacter(mac, service, character, callback, alwaysInvokeCallback);
    }


    public void writeCharacter(String mac,
                               UUID service,
                               UUID character,
                               byte[] value,
                               CharacterWrite.CharacterWriteListener callback,
                               boolean alwaysInvokeCallback) {
        deviceManager.writeCharacter(mac, service, character, value, callback, alwaysInvokeCallback);
    }

    public void writeCharacterReliable(String mac,
                                       UUID service,
                                       UUID character,
                                       byte[] value,
                                       CharacterWriteReliable.CharacterWriteReliableListener callback,
                                       boolean alwaysInvokeCallback) {
        deviceManager.writeCharacterReliable(mac, service, character, value, callback, alwaysInvokeCallback);
    }

    /*******************************Notify/Indicate 相关逻辑********************************************/
    public void openNotify(String mac,
                           UUID service,
                           UUID character,
                           NotifyRequest.NotifyChangeListener callback,
                           boolean alwaysInvokeCallback) {
        deviceManager.openNotify(mac, service, character, callback, alwaysInvokeCallback);
    }

    public void closeNotify(String mac,
                            UUID service,
                            UUID character,
                            NotifyRequest.NotifyChangeListener callback,
                            boolean alwaysInvokeCallback) {
        deviceManager.closeNotify(mac, service, character, callback, alwaysInvokeCallback);
    }

    public void openIndicate(String mac,
                             UUID service,
                             UUID character,
                             IndicateRequest.IndicateListener callback,
                             boolean alwaysInvokeCallback) {
        deviceManager.openIndicate(mac, service, character, callback, alwaysInvokeCallback);
    }

    public void closeIndicate(String mac,
                              UUID service,
                              UUID character,
                              IndicateRequest.IndicateListener callback,
                              boolean alwaysInvokeCallback) {
        deviceManager.closeIndicate(mac, service, character, callback, alwaysInvokeCallback);
    }

    /**
     * Subscribed to the event bus in init(); with the default posting thread mode it runs on
     * whichever thread posted the event. Events from a device with no DataListener are dropped.
     * getAddress() gives the upper-case, colon-separated MAC, and HashMap keys compare
     * case-sensitively, so a listener stored under a lower-case MAC never matches.
     */
    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        DataListener dataListener = dataListeners.get(event.device.getAddress());
        if (dataListener == null)
            return;
        dataListener.onCharacteristicChanged(event);
    }

    public void addDataListener(String mac, DataListener dataListener) {
        dataListeners.put(mac, dataListener);
    }

    /**
     * Removing an unknown MAC does nothing; after removal, changes from that device are dropped by
     * onCharacteristicChanged.
     */
    public void removeDataListener(String mac) {
        dataListeners.remove(mac);
    }


    /*******************************Descriptor 相关逻辑********************************************/
    public void readDescriptor(String mac,
                               UUID service,
                               UUID character,
                               UUID descriptor,
                               DescriptorRead.DescriptorReadListener callback,
                               boolean alwaysInvokeCallback) {
        deviceManager.readDescriptor(mac, service, character, descriptor, callback, alwaysInvokeCallback);
    }

    public void writeDescriptor(String mac,
                                UUID service,
                                UUID character,
                                UUID descriptor,
                                byte[] value,
                                DescriptorWrite.DescriptorWriteListener callback,
                                boolean alwaysInvokeCallback) {
        deviceManager.writeDescriptor(mac, service, character, descriptor, value, callback, alwaysInvokeCallback);
    }


    /**
     * Tears down in reverse of init(): receivers are unregistered while deviceManager is still
     * set, since unregisterReceivers() calls it; the bus subscription ends before the listener map
     * is cleared; the device manager is destroyed last and nulled. Call it at most once per
     * init(), because unregisterReceivers() needs a non-null deviceManager.
     */
    public void destroy() {
        unregisterReceivers();
        EventBusHelper.unregister(this);
        dataListeners.clear();
        deviceManager.destroy();
        deviceManager = null;
    }


}
