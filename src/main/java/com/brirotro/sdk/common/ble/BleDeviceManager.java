/*
 * A process-wide singleton that fronts all Bluetooth LE work. init must run first: it stores the
 * context that master() hands to each new BleConnectMaster and that the scan and receiver methods
 * use. Every per-device call looks up or lazily creates the master for its MAC and forwards to it,
 * so a master made by any call, even a query, stays in the map until destroy. Scans are forwarded
 * to the BleScanManager singleton built from the same context.
 */
package com.brirotro.sdk.common.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectMaster;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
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
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanManager;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one BleConnectMaster per device MAC and hands connection and GATT requests to it;
 * scanning goes to the BleScanManager.
 */
public class BleDeviceManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final BleDeviceManager INSTANCE = new BleDeviceManager();

    public static BleDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * MAC to master; concurrent so lookups from several threads need no lock, and entries are
     * removed only all at once by destroy.
     */
    private final Map<String, BleConnectMaster> masters = new ConcurrentHashMap<>();
    private Context context;
    /**
     * The one receiver registered through this class, or null; kept so it can be unregistered
     * later.
     */
    private BroadcastReceiver bluetoothReceiver;

    public void init(Context context) {
        // Taking the application context keeps an Activity or Service passed to init from being
        // held by this singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation: the unlocked get serves the usual case, and the second get inside
     * the lock stops two threads that both missed from each making a master for the same MAC. The
     * MAC string is the key exactly as given, so differently cased forms of one address get
     * separate masters.
     */
    private BleConnectMaster master(String mac) {
        BleConnectMaster master = masters.get(mac);
        if (master == null) {
            synchronized (masters) {
                master = masters.get(mac);
                if (master == null) {
                    master = new BleConnectMaster(context, mac);
                    masters.put(mac, master);
                }
            }
        }
        return master;
    }

    public void registerBluetoothReceiver(BroadcastReceiver receiver) {
        // Drops any previous receiver first, so at most one is registered and replacing it leaves
        // no old one attached to the context.
        unregisterBluetoothReceiver();
        bluetoothReceiver = receiver;
        // Only Bluetooth adapter on/off state changes reach the receiver.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    public void startScan(ScanOptions options, BleScanListener listener) {
        BleScanManager.getInstance(context).startScan(options, listener);
    }

    public void stopScan(BleScanListener listener) {
        BleScanManager.getInstance(context).stopScanning(listener);
    }

    /**
     * Connect and both disconnect forms go to the same master for a MAC, so a disconnect acts on
     * the connection that connect started there.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectListener listener) {
        master(mac).connect(options, listener);
    }

    public void disconnect(String mac, BleConnectListener listener) {
        master(mac).disconnect(listener);
    }

    public void disconnect(String mac) {
        master(mac).disconnect();
    }

    public void disconnectQuietly(String mac) {
        master(mac).disconnectQuietly();
    }

    public void disconnectAll() {
        // Loops over a copy of the values, so masters created meanwhile by other threads are left
        // out; the masters stay in the map and can connect again.
        for (BleConnectMaster master : new ArrayList<>(masters.values())) {
            master.disconnect();
        }
    }

    public boolean isConnecting(String mac) {
        // Like every per-MAC query here, this goes through master(), so asking about an unknown
        // MAC creates and keeps a master for it.
        return master(mac).isConnecting();
    }

    public boolean isDisconnecting(String mac) {
        return master(mac).isDisconnecting();
    }

    /**
     * Whether the phone's Bluetooth stack has the device connected, whatever this SDK's state.
     */
    public boolean isConnected(String mac) {
        // Unlike getConnectStatus, this asks the system directly and creates no master.
        return BluetoothUtils.isDeviceConnected(context, mac);
    }

    public int getConnectStatus(String mac) {
        return master(mac).getConnectStatus();
    }

    public void enableBle() {
        BluetoothUtils.openBluetooth();
    }

    public void disableBle() {
        BluetoothUtils.closeBluetooth();
    }

    public void forceCloseGatt(String mac) {
        master(mac).forceCloseGatt();
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return master(mac).getBluetoothGatt();
    }

    public BluetoothDevice getBluetoothDevice(String mac) {
        return master(mac).getBluetoothDevice();
    }

    public void requestMtu(String mac, int mtu, MtuRequest.MtuListener listener, boolean loggable) {
        master(mac).requestMtu(mtu, listener, loggable);
    }

    public void readRemoteRssi(String mac, ReadRemoteRssi.ReadRssiListener listener, boolean loggable) {
        master(mac).readRemoteRssi(listener, loggable);
    }

    /**
     * Unlike most GATT calls here, this builds its request itself: the loggable flag becomes
     * IORequestOptions and a RefreshCache is queued straight on the master's dispatcher.
     */
    public void refreshDeviceCache(String mac, RefreshCache.RefreshCacheListener listener, boolean loggable) {
        BleConnectMaster master = master(mac);
        IORequestOptions options = new IORequestOptions.Builder().setLoggable(loggable).build();
        master.dispatcher.execute(new RefreshCache(mac, options, listener));
    }

    public void requestConnectionPriority(String mac, int priority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable) {
        master(mac).requestConnectionPriority(priority, listener, loggable);
    }

    public void readPhy(String mac, ReadPhyRequest.PhyListener listener, boolean loggable) {
        master(mac).readPhy(listener, loggable);
    }

    public void readCharacter(String mac, UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable) {
        master(mac).readCharacteristic(service, character, listener, loggable);
    }

    public void writeCharacter(String mac, UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean loggable) {
        master(mac).writeCharacteristic(service, character, value, listener, loggable);
    }

    public void writeCharacterReliable(String mac, UUID service, UUID character, byte[] value, CharacterWriteReliable.CharacterWriteReliableListener listener, boolean loggable) {
        // Built the same way as refreshDeviceCache: options from loggable, and a
        // CharacterWriteReliable carrying service, characteristic and value queued on the master's
        // dispatcher.
        BleConnectMaster master = master(mac);
        IORequestOptions options = new IORequestOptions.Builder().setLoggable(loggable).build();
        master.dispatcher.execute(new CharacterWriteReliable(mac, options, listener, service, character, value));
    }

    public void openNotify(String mac, UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        master(mac).notify(service, character, listener, loggable);
    }

    public void closeNotify(String mac, UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        master(mac).unnotify(service, character, listener, loggable);
    }

    public void openIndicate(String mac, UUID service, UUID character, IndicateRequest.IndicateListener listener, boolean loggable) {
        // The master's openIndicate and closeIndicate take the listener before the UUIDs, unlike
        // notify and unnotify.
        master(mac).openIndicate(listener, service, character, loggable);
    }

    public void closeIndicate(String mac, UUID service, UUID character, IndicateRequest.IndicateListener listener, boolean loggable) {
        master(mac).closeIndicate(listener, service, character, loggable);
    }

    public void readDescriptor(String mac, UUID service, UUID character, UUID descriptor, DescriptorRead.DescriptorReadListener listener, boolean loggable) {
        master(mac).readDescriptor(service, character, descriptor, listener, loggable);
    }

    public void writeDescriptor(String mac, UUID service, UUID character, UUID descriptor, byte[] value, DescriptorWrite.DescriptorWriteListener listener, boolean loggable) {
        master(mac).writeDescriptor(service, character, descriptor, value, listener, loggable);
    }

    /**
     * Unregisters the receiver, then tears down every master; later per-MAC calls create fresh
     * masters from the context still held.
     */
    public void destroy() {
        unregisterBluetoothReceiver();
        for (BleConnectMaster master : masters.values()) {
            master.onDestroy();
        }
        // Cleared after the loop, so each master gets onDestroy before losing its entry.
        masters.clear();
    }
}
