/*
 * Finds devices over BLE, classic Bluetooth, USB and the HS5 UDP listener of WifiUtil, keeping one
 * DeviceHolder per device in a map. startDiscovery2 clears the map but keeps the USB entry, then
 * picks a static state sequence for the requested connection type. It posts a DiscoveryStarter to
 * a private handler thread, which registers receivers and runs DiscoveryStateMachine through that
 * sequence. Each found device flows through handleDiscoveredDevice, onUsbDiscovered or onHs5Data,
 * which store it and notify the OnDiscoverListener. init must run before any discovery, since it
 * sets the context, the listener and the Wi-Fi scanner. The discovering flag rejects a new start
 * until StateCallback or stopDiscovery clears it.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.ble.BtleCallback;
import com.ellelor.communication.base.wifi.Hs5Device;
import com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState;
import com.ellelor.communication.utils.AppUtils;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.IDPS;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discovery Device
 */
class DiscoveryUtil {
    static final String LOG_TAG = "DiscoveryUtil";

    /**
     * Taken once in the constructor. It is null on a device without Bluetooth, and startDiscovery2
     * treats that case the same as Bluetooth being off.
     */
    private BluetoothAdapter bluetoothAdapter;

    private Context context;
    private Handler handler;
    /**
     * Every DiscoveryStarter runs on this thread's looper, so receiver registration and the
     * machine start happen off the caller's thread.
     */
    private HandlerThread scanThread;

    //用来执行扫描任务的状态机(蓝牙BLE/WIFI/USB)
    private DiscoveryStateMachine stateMachine;

    /**
     * Matches only the attach action, so unplugging a device does not wake the USB receiver.
     */
    private static final IntentFilter usbAttachFilter =
            new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");

    //--------------------------------------------------------------------------------------------
    //用来监听USB设备插入
    private BroadcastReceiver usbReceiver;
    /**
     * Guards usbReceiver so that registering and unregistering from different threads see one
     * consistent field.
     */
    private final Object usbLock = new Object();
    /**
     * 搜索到新的设备，便会回调 onDiscover!
     */
    private void checkUsbDevices() {
        //查找DECG3 USB设备
        UsbDevice decg3UsbDevice = UsbDeviceFinder.findDecg3UsbDevice(context);
        // The DECG3 lookup runs first. When both kinds of device are plugged in, only the DECG3
        // one is reported, as DECG3_USB. Otherwise a match from the ID table is reported as DBP3M.
        if (decg3UsbDevice != null) {
            onUsbDiscovered(DeviceType.DECG3_USB, decg3UsbDevice);

        } else {
            //按 vendorId / productId 查找常规USB设备
            UsbDevice deviceByIds = UsbDeviceFinder.findUsbDeviceByIds(context);
            if (deviceByIds != null) {
                onUsbDiscovered(DeviceType.DBP3M, deviceByIds);
            }
        }
    }

    /**
     * Nulling the field lets a later registerUsbReceiverInternal register again and turns a
     * repeated call into a no-op. Only unregisterReceivers reaches this method, so the USB
     * receiver stays registered after a run ends.
     */
    private void unregisterUsbReceiver() {
        synchronized (usbLock) {
            if (usbReceiver != null) {
                context.unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }
        }
    }

    private void registerUsbReceiverInternal() {
        synchronized (usbLock) {
            if (usbReceiver != null) {  //已经注册了，不再重复注册
                return;
            }

            usbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The device carried in the intent is not read. Instead the receiver rescans
                    // the whole device list, giving DECG3 priority as checkUsbDevices does.
                    UsbDevice decg3UsbDevice =
                            UsbDeviceFinder.findDecg3UsbDevice(DiscoveryUtil.this.getContext());
                    if (decg3UsbDevice != null) {
                        onUsbDiscovered(DeviceType.DECG3_USB, decg3UsbDevice);
                    } else {
                        UsbDevice deviceByIds = UsbDeviceFinder.findUsbDeviceByIds(DiscoveryUtil.this.getContext());
                        if (deviceByIds != null) {
                            onUsbDiscovered(DeviceType.DBP3M, deviceByIds);
                        }
                    }
                }
            };
            context.registerReceiver(usbReceiver, usbAttachFilter);
        }
    }
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    //用来监听扫描经典蓝牙
    private BroadcastReceiver btReceiver;
    private static final IntentFilter btFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

    private final Object btLock = new Object();

    private void unregisterBtReceiver() {
        synchronized (btLock) {
            if (btReceiver != null) {
                context.unregisterReceiver(btReceiver);
                btReceiver = null;
            }
        }
    }

    private void registerBtReceiverInternal() {
        synchronized (btLock) {
            btReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //bt device
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String mac = device.getAddress();
                    String name = device.getName();

                    Log.i(LOG_TAG, "onReceive ---> " + name);

                    // Classic devices are classified by their name alone. A name that maps to
                    // UNNKOWN is dropped before anything is stored or reported.
                    DeviceType type = DeviceType.fromDeviceName(name);

                    if (type == DeviceType.UNNKOWN) {
                        return;
                    }

                    Map<String, Object> extras = new HashMap<String, Object>();
                    // For DHS5_BT, the text after the first "HS5" in the name becomes
                    // scale_wifi_mac_suffix. For example, "HS5A1B2" has the index 0 and gives
                    // substring(3) = "A1B2". An empty or missing name, or one without "HS5", gives
                    // "".
                    if (type == DeviceType.DHS5_BT) {
                        String macSuffix = "";
                        String deviceName = device.getName();
                        if (!TextUtils.isEmpty(deviceName)) {
                            int index = deviceName.indexOf("HS5");
                            if (index != -1) {
                                macSuffix = deviceName.substring(index + 3);
                            } else {
                                Log.e(LOG_TAG, "HS5 not in the name of the bluetooth device.");
                            }
                        }
                        extras.put("scale_wifi_mac_suffix", macSuffix);
                    }
                    // Short.MIN_VALUE marks an intent that carries no RSSI extra. The short is
                    // widened to int when it is passed on.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    handleDiscoveredDevice(mac, type, device, rssi, extras);
                }
            };
            context.registerReceiver(btReceiver, btFoundFilter);
        }
    }
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // WIFI: hs5
    private WifiUtil hs5Scanner;

    /**
     * wifi监听器
     * 目前用来监听hs5Scanner局域网广播包，
     * 返回数据，回调给DiscoveryUtil
     */
    private WifiUtil.UdpDataListener hs5Callback = new WifiUtil.UdpDataListener() {
        // HS5 packets are dropped while discovering is false; the listener itself stays added to
        // WifiUtil between runs.
        @Override
        public void onDeviceData(String mac, byte[] data) {
            if (discovering) {
                onHs5Data(mac, data);   //核心：数据存入discoveredDevices
            }
        }
    };
    //--------------------------------------------------------------------------------------------

    private BtleCallback bleCallback = new BtleCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, List<UUID> serviceUUIDs, int status) {
        }

        @Override
        public void onServicesObtain() {
        }

        @Override
        public void onCharacteristicChanged(BluetoothDevice device, byte[] ByData) {
        }

        @Override
        public void onCharacteristicRead(byte[] ByData, UUID uuid, int errorcode) {
        }

        @Override
        public void onScanError(String mac, long mytype) {
        }

        // Of all the callbacks, only scan results are used. The type is derived from the name, the
        // service UUID and the advertising data, and UNNKOWN results are logged and dropped.
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, String serviceUUID, Map<String, Object> advData) {
            Log.i(LOG_TAG, "serviceUuid: " + serviceUUID +
                    " - name: " + device.getName() + " - " +
                    "mac: " + device.getAddress());

            DeviceType type = DeviceType.fromBleServiceUuid(device.getName(), serviceUUID, advData);

            if (type != DeviceType.UNNKOWN) {
                handleDiscoveredDevice(device.getAddress(),
                        type,
                        device,
                        rssi,
                        advData);
            } else {
                Log.i(LOG_TAG, "onScanResult UNNKOWN");
            }
        }
    };

    /**
     * Shared sink for BLE and classic results. The key drops the colons, so "AA:BB:CC:DD:EE:FF"
     * becomes "AABBCCDDEEFF". A device seen by both scans therefore lands on one key, and only the
     * first call for that key stores it and tells the listener, with that call's type and rssi.
     */
    private void handleDiscoveredDevice(String mac, DeviceType type, BluetoothDevice device, int rssi, Map<String, Object> advData) {
        String mac2 = mac.replace(":", "");

        Log.p(LOG_TAG, Log.Level.DEBUG, "discoveryDevice ---> ", mac, type);

        if (!discoveredDevices.containsKey(mac2)) {
            discoveredDevices.put(mac2, new DeviceHolder<BluetoothDevice>(type, device));

            if (discoveredListener != null) {
                discoveredListener.onDiscover(mac2, type, rssi, advData);
            }
        }
    }


    //start --------------------------------------------------------------------------------------
    private static final DiscoveryState bleStartSeq[] = new DiscoveryState[]{
            DiscoveryState.BLE_DISCOVERY_LONG,
            DiscoveryState.STOP,
    };

    /**
     * Four classic scans with IDLE pauses between them. How long each state lasts is decided by
     * DiscoveryStateMachine.
     */
    private static final DiscoveryState btStartSeq[] = new DiscoveryState[]{ //4次循环扫描
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };

    private static final DiscoveryState bleDiscoverSeq[] = new DiscoveryState[]{ //两次扫描（BLE + 经典蓝牙）
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };

    /**
     * Holds no scanning state and only keeps the machine in IDLE_LONG. Because getUsbStates
     * returns this array, DiscoveryStarter registers the USB attach receiver for the length of the
     * run.
     */
    private static final DiscoveryState usbStartSeq[] = new DiscoveryState[]{
            DiscoveryState.IDLE_LONG,
            DiscoveryState.STOP
    };

    private static final DiscoveryState bleStopSeq[] = new DiscoveryState[]{
            DiscoveryState.BLE_DISCOVERY_LONG,
            DiscoveryState.STOP
    };

    private static final DiscoveryState btOnlySeq[] = new DiscoveryState[]{ //4次循环扫描
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };

    private static final DiscoveryState bleMixSeq[] = new DiscoveryState[]{ //两次扫描（BLE + 经典蓝牙）
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };

    /**
     * Used by WIFI, and by MIX when Bluetooth is off. No getter returns it, so DiscoveryStarter
     * registers no USB receiver for it even though its states equal wifiUsbSeq.
     */
    private static final DiscoveryState wifiStartSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.IDLE_LONG,
            DiscoveryState.STOP,
    };

    private static final DiscoveryState wifiBleSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BLE_DISCOVERY_LONG,
            DiscoveryState.STOP,
    };

    private static final DiscoveryState wifiBtSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP,
    };

    private static final DiscoveryState wifiBleMixSeq[] = new DiscoveryState[]{ //两次扫描（BLE + 经典蓝牙）
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };

    private static final DiscoveryState wifiUsbSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.IDLE_LONG,
            DiscoveryState.STOP,
    };

    private static final DiscoveryState wifiBleShortSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BLE_DISCOVERY_LONG,
            DiscoveryState.STOP,
    };

    private static final DiscoveryState wifiBtShortSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP,
    };

    /**
     * Used by MIX when Bluetooth is on. It is returned by getWifiBtMixSeq, so it gets the USB
     * receiver. It also holds both BLE and BT states, so it gets the BLE callback and the classic
     * receiver too.
     */
    private static final DiscoveryState wifiMixSeq[] = new DiscoveryState[]{
            DiscoveryState.WIFI_DISCOVERY,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BLE_DISCOVERY,
            DiscoveryState.IDLE,
            DiscoveryState.BT_DISCOVERY,
            DiscoveryState.STOP
    };
    //end ----------------------------------------------------------------------------------------

    private OnDiscoverListener discoveredListener = null;

    /**
     * A ConcurrentHashMap with three kinds of key: the colon-free MAC for Bluetooth, the mac
     * string from WifiUtil for HS5, and "000000000000" for the single USB device. mapLock is taken
     * only for the clear-and-restore in startDiscovery2 and for reads in getDeviceHolder. The puts
     * made on discovery go straight to the concurrent map.
     */
    private Map<String, DeviceHolder> discoveredDevices;
    private final Object mapLock = new Object();

    /**
     * Set true by DiscoveryStarter when it runs on the scan thread, not inside startDiscovery2. It
     * is cleared by stopDiscovery or StateCallback.
     */
    private boolean discovering;

    private long discoveryStartTime2;

    /**
     * 开始搜索的时间
     */
    public long getDiscoveryStartTime() {
        return discoveryStartTime2;
    }

    /**
     * 是否正在搜索
     */
    public boolean isDiscovering() {
        return discovering;
    }

    /**
     * Starts the scan thread at once, so the handler's looper is running before any discovery is
     * posted.
     */
    public DiscoveryUtil() {
        discoveredDevices = new ConcurrentHashMap<String, DeviceHolder>();
        discovering = false;
        scanThread = new HandlerThread("Scan Thread");
        scanThread.start();
        handler = new Handler(scanThread.getLooper());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Must precede startDiscovery2, because checkUsbDevices, both receivers and
     * AppUtils.isSupportBLE use this context. Each call adds hs5Callback to the WifiUtil instance.
     */
    public void init(Context context, OnDiscoverListener listener) {
        Objects.requireNonNull(context, "DiscoveryUtil() but context is null.");
        this.context = context;
        this.discoveredListener = listener;
        hs5Scanner = WifiUtil.getInstance();
        hs5Scanner.addListener(hs5Callback);
    }

    /**
     * The only path that removes the USB receiver. The classic receiver is also removed at the end
     * of each run and by stopDiscovery.
     */
    public void unregisterReceivers() {
        unregisterBtReceiver();
        unregisterUsbReceiver();
    }

    private Context getContext() {
        return context;
    }

    /**
     * 停止扫描
     */
    public void stopDiscovery(BleComm comm) {
        // Removes the BLE callback and the classic receiver at once, then stops the machine only
        // if it is still running. The USB receiver stays registered.
        if (comm != null && comm instanceof AndroidBle) {   //移除回调
            ((AndroidBle) comm).removeCallback(bleCallback);
        }
        unregisterBtReceiver();

        discovering = false;
        if (stateMachine != null && stateMachine.isRunning()) {
            stateMachine.stop();
        }
    }

    public void startDiscovery2(BleComm comm, DiscoveryTypeEnum type, StopCallback dc) {
        Log.d(LOG_TAG, "startDiscovery ---> type: " + type);
        Objects.requireNonNull(type, "startDiscovery() type is null");

        // A request made while a run is active returns here without calling dc.
        if (isDiscovering()) {
            Log.d(LOG_TAG, "It is discovering, try to call it again after it finish.");
            return;
        }
        // Records the time this search began; the getter reports it to callers.
        discoveryStartTime2 = System.currentTimeMillis();

        boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // Cleared under mapLock with the USB holder carried over. getDeviceHolder("000000000000")
        // therefore keeps returning the attached USB device across runs of any type.
        synchronized (mapLock) {
            DeviceHolder usbHolder = discoveredDevices.get("000000000000");
            discoveredDevices.clear();
            if (usbHolder != null) {
                discoveredDevices.put("000000000000", usbHolder);
            }
        }

        // Types that need Bluetooth end at once with dc.onStop() when the adapter is missing or
        // off. USB and WIFI post their sequence regardless of Bluetooth.
        switch (type.connectionType) {
            case BLE:      //扫描BLE外设
                if (bluetoothEnabled) {
                    postStateMachine(comm, bleStartSeq, dc);
                } else {
                    if (dc != null) {
                        Log.d(LOG_TAG, "onStop method: " + type.connectionType);
                        dc.onStop();
                    }
                }
                break;
            case BT:     //扫描经典蓝牙
                if (bluetoothEnabled) {
                    postStateMachine(comm, btStartSeq, dc);
                } else {
                    if (dc != null) {
                        Log.d(LOG_TAG, "onStop method: " + type.connectionType);
                        dc.onStop();
                    }
                }
                break;
            case USB:     //扫描usb设备
                checkUsbDevices();
                // A null comm is passed because usbStartSeq holds no BLE state, so no BLE callback
                // is needed.
                postStateMachine(null, usbStartSeq, dc);
                break;
            case MIX:     //wifi + usb + 蓝牙（经典 + BLE）
                // USB is checked right away in both branches. Bluetooth on selects the full Wi-Fi,
                // BLE and classic sequence; otherwise only the Wi-Fi sequence runs.
                checkUsbDevices();
                if (!bluetoothEnabled) {
                    postStateMachine(null, wifiStartSeq, dc);
                } else {
                    Log.d(LOG_TAG, "onStop method: " + type.connectionType);
                    postStateMachine(comm, wifiMixSeq, dc);
                }
                break;
            case BLE_IF_SUPPORT:      //支持BLE则扫描BLE，否则扫描经典蓝牙
                if (!bluetoothEnabled) {
                    if (dc != null) {
                        Log.d(LOG_TAG, "onStop method: " + type.connectionType);
                        dc.onStop();
                    }
                    return;
                }
                // Requires Bluetooth on. It runs the BLE sequence when the device supports BLE and
                // the four classic scans otherwise.
                if (AppUtils.isSupportBLE(this.context)) {
                    postStateMachine(comm, bleStartSeq, dc);
                } else {
                    postStateMachine(comm, btStartSeq, dc);
                }
                break;
            case WIFI:       //Wifi
                postStateMachine(null, wifiStartSeq, dc);
                break;
            case OTHER:
                switch (type) {
                    case AM5:
                        if (!bluetoothEnabled) {
                            if (dc != null) {
                                Log.d(LOG_TAG, "onStop method: " + type.connectionType);
                                dc.onStop();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Only queues the starter. Listeners are registered and the machine starts later on the scan
     * thread, after startDiscovery2 has returned.
     */
    private void postStateMachine(BleComm comm, DiscoveryState[] states, StopCallback dc) {
        handler.post(new DiscoveryStarter(this, states, comm, dc));
    }

    /**
     * These getters return the shared static arrays themselves. DiscoveryStarter compares by
     * reference against them, so only these exact instances get the USB receiver.
     */
    public static DiscoveryState[] getUsbStates() {
        return usbStartSeq;
    }

    public static DiscoveryState[] getBleMixStates() {
        return bleMixSeq;
    }

    public static DiscoveryState[] getBtOnlyStates() {
        return btOnlySeq;
    }

    public static DiscoveryState[] getBleStopStates() {
        return bleStopSeq;
    }

    public static DiscoveryState[] getWifiUsbStates() {
        return wifiUsbSeq;
    }

    public static DiscoveryState[] getWifiBtStates() {
        return wifiBtShortSeq;
    }

    public static DiscoveryState[] getWifiBleShortStates() {
        return wifiBleShortSeq;
    }

    public static DiscoveryState[] getWifiBtMixSeq() {
        return wifiMixSeq;
    }

    /**
     * A linear scan with an enum identity compare. An empty sequence returns false.
     */
    private boolean hasState(DiscoveryState[] seq, DiscoveryState state) {
        for (DiscoveryState st : seq) {
            if (state == st) {
                return true;
            }
        }
        return false;
    }

    // 供 DiscoveryStarter / StateCallback 访问内部状态
    static void setDiscovering(DiscoveryUtil util, boolean discovering) {
        util.discovering = discovering;
    }

    static boolean containsState(DiscoveryUtil util, DiscoveryState[] seq, DiscoveryState state) {
        return util.hasState(seq, state);
    }

    static BtleCallback getBleCallback(DiscoveryUtil util) {
        return util.bleCallback;
    }

    static void registerBtReceiver(DiscoveryUtil util) {
        util.registerBtReceiverInternal();
    }

    static void registerUsbReceiver(DiscoveryUtil util) {
        util.registerUsbReceiverInternal();
    }

    static void unregisterBtReceiverStatic(DiscoveryUtil util) {
        util.unregisterBtReceiver();
    }

    static void setStateMachine(DiscoveryUtil util, DiscoveryStateMachine stateMachine) {
        util.stateMachine = stateMachine;
    }

    static DiscoveryStateMachine getStateMachine(DiscoveryUtil util) {
        return util.stateMachine;
    }

    static WifiUtil getHs5Scanner(DiscoveryUtil util) {
        return util.hs5Scanner;
    }


    /**
     * Looks up a device by the key given to OnDiscoverListener. Returns null for a key that was
     * not found since the last clear.
     */
    public DeviceHolder getDeviceHolder(String mac) {
        DeviceHolder holder;
        synchronized (mapLock) {
            holder = discoveredDevices.get(mac);
        }
        return holder;
    }


    /**
     * Stored raw-typed in the map. The device is a BluetoothDevice, UsbDevice or Hs5Device
     * depending on the path that stored it, so a reader must choose the cast by getType.
     */
    static public class DeviceHolder<T> {
        private DeviceType type;
        private T device;

        public DeviceHolder(DeviceType type, T device) {
            this.type = type;
            this.device = device;
        }

        public DeviceType getType() {
            return type;
        }

        public T getDevice() {
            return device;
        }
    }


    //--------------------------------------------------------------------------------------------
    public void onUsbDiscovered(DeviceType type, UsbDevice device) {
        // Overwrites the single USB slot and notifies every time, unlike the Bluetooth and HS5
        // paths, which report a key only once. Each attach broadcast or checkUsbDevices call that
        // finds a device reports it again, with rssi 0.
        discoveredDevices.put("000000000000", new DeviceHolder<UsbDevice>(type, device));

        if (discoveredListener != null) {
            discoveredListener.onDiscover("000000000000", type, 0 /* rssi */, new HashMap<String, Object>());
        }
    }

    //当发现wifi设备，hs5Scanner 便会回调到此处
    public void onHs5Data(String mac, byte[] data) {
        // 122 bytes is the smallest packet that holds every field read below; the last field, the
        // IPv4 address, sits at bytes 118 to 121.
        if (data == null || data.length < 122) {
            Log.e(LOG_TAG, "onHs5Data: invalid data length");
            return;
        }
        // A known mac is skipped, so a device's packet is parsed only the first time it is seen in
        // a run.
        if (!discoveredDevices.containsKey(mac)) {
            Hs5Device device = new Hs5Device();
            device.setMac(mac);

            IDPS idps;
            try {
                idps = new IDPS();
                device.setIdps(idps);

                // Fields are read at fixed offsets given as start and length. The protocol string
                // is at 0 to 15, firmware at 32 to 34, hardware at 35 to 37, manufacturer at 38 to
                // 44, model at 54 to 62 and name at 86 to 117.
                idps.setProtoclString(new String(ByteBufferUtil.bufferCut(data, 0, 16), "UTF-8"));     //当前协议的字符串 16byte
                idps.setAccessoryName("HS5");

                // 固件版本
                idps.setAccessoryFirmwareVersion(String.format("%c.%c.%c",
                        data[32], data[33], data[34]));                           //3 byte

                // 硬件版本
                idps.setAccessoryHardwareVersion(String.format("%c.%c.%c",
                        data[35], data[36], data[37]));                           //3 byte

                // 生产商
                idps.setAccessoryManufaturer(
                        new String(ByteBufferUtil.bufferCut(data, 38, 7), "UTF-8"));
                // 型号
                idps.setAccessoryModelNumber(
                        new String(ByteBufferUtil.bufferCut(data, 54, 9), "UTF-8"));

                //mac
                idps.setAccessorySerialNumber(mac);
                idps.setDeviceName(new String(ByteBufferUtil.bufferCut(data, 86, 32), "UTF-8"));

                // "& 0xFF" turns each signed byte into 0 to 255, so the byte -64 prints as 192.
                String deviceIP = String.format(Locale.US,
                        "%d.%d.%d.%d",
                        data[118] & 0xFF,
                        data[119] & 0xff,
                        data[120] & 0xff,
                        data[121] & 0xff);
                idps.setDeviceIP(deviceIP);
                device.setIp(deviceIP);
                idps.setDeviceType("HS5");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            DeviceHolder<Hs5Device> hs5DeviceDeviceHolder = new DeviceHolder<Hs5Device>(DeviceType.DHS5_WIFI, device);
            discoveredDevices.put(mac, hs5DeviceDeviceHolder);
            if (discoveredListener != null) {

                discoveredListener.onDiscover(mac, DeviceType.DHS5_WIFI, 0/* rssi */, new HashMap<String, Object>());
            }
        }
    }

    public interface OnDiscoverListener {
        void onDiscover(String mac, DeviceType type, int rssi, Map<String, Object> advData);
    }

    public enum DiscoveryType {
        BT,
        BLE,
        MIX,
        WIFI,
        USB,
        BLE_IF_SUPPORT,
        OTHER,
    }

    /**
     * Called when a run ends. StateCallback calls it when the machine finishes, and
     * startDiscovery2 calls it directly when Bluetooth is needed but off.
     */
    public interface StopCallback {
        void onStop();
    }


}
