/*
 * Static helpers over the Android Bluetooth adapter and manager. They report whether BLE is
 * available, give GATT connection and bond states for a device address, test characteristic
 * property flags, switch the adapter on or off, and register receivers and send broadcasts. The
 * adapter, the manager and the application context sit in static fields that are shared by every
 * caller and filled lazily or by init. Many state queries pass through isBleSupported, which gates
 * getBluetoothManager. So on API levels below 18, or with a null context, they fall back to false,
 * null or a disconnected state instead of calling the framework.
 */
package com.brirotro.sdk.common.ble.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.brirotro.sdk.common.utils.ClsUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * *è“ç‰™ç›¸å…³å·¥å…·ç±»
 *
 */
public class BluetoothUtils {
    /**
     * Cached on the first call to getBluetoothAdapter. While the platform reports no default
     * adapter it stays null and is looked up again on the next call.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled by the first getBluetoothManager call that passes isBleSupported, then reused no
     * matter which context later callers pass.
     */
    private static BluetoothManager mBluetoothManager;
    /**
     * Set only by init, so getContext returns null until init has run.
     */
    private static Context mContext;

    public static void init(Context context) {
        // The application context is stored instead of the one passed in, so this static field
        // keeps no Activity or Service alive.
        mContext = context.getApplicationContext();
    }

    public static boolean checkMainThread() {
        // A thread that never prepared a Looper gets null from myLooper, so it counts as not the
        // main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @TargetApi(18)
    public static boolean isDeviceConnected(Context context, String mac) {
        // The short-circuit order matters. An empty address returns false before getRemoteDevice
        // is reached, and passing isBleSupported means getBluetoothManager skips its
        // null-returning branch. The three methods below repeat this chain and differ only in the
        // STATE_ constant they compare against.
        return !TextUtils.isEmpty(mac)
                && BluetoothUtils.isBleSupported(context)
                && BluetoothUtils.getBluetoothManager(context).getConnectionState(
                BluetoothUtils.getBluetoothAdapter().getRemoteDevice(mac), BluetoothProfile.GATT)
                == BluetoothProfile.STATE_CONNECTED;
    }

    @TargetApi(18)
    public static boolean isDeviceDisconnected(Context context, String mac) {
        return !TextUtils.isEmpty(mac)
                && BluetoothUtils.isBleSupported(context)
                && BluetoothUtils.getBluetoothManager(context).getConnectionState(
                BluetoothUtils.getBluetoothAdapter().getRemoteDevice(mac), BluetoothProfile.GATT)
                == BluetoothProfile.STATE_DISCONNECTED;
    }

    @TargetApi(18)
    public static boolean isDeviceDisconnecting(Context context, String mac) {
        return !TextUtils.isEmpty(mac)
                && BluetoothUtils.isBleSupported(context)
                && BluetoothUtils.getBluetoothManager(context).getConnectionState(
                BluetoothUtils.getBluetoothAdapter().getRemoteDevice(mac), BluetoothProfile.GATT)
                == BluetoothProfile.STATE_DISCONNECTING;
    }

    @TargetApi(18)
    public static boolean isDeviceConnecting(Context context, String mac) {
        return !TextUtils.isEmpty(mac)
                && BluetoothUtils.isBleSupported(context)
                && BluetoothUtils.getBluetoothManager(context).getConnectionState(
                BluetoothUtils.getBluetoothAdapter().getRemoteDevice(mac), BluetoothProfile.GATT)
                == BluetoothProfile.STATE_CONNECTING;
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        // Returns null both for an empty address and when the device has no adapter, so callers
        // must check the result before using it.
        if (!TextUtils.isEmpty(address)) {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (null != bluetoothAdapter) {
                return bluetoothAdapter.getRemoteDevice(address);
            }
        }
        return null;
    }

    /**
     * è¿”å›åº”ç”¨çº§ä¸Šä¸‹æ–‡
     *
     * @return
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * èƒ½å¦ä½¿ç”¨è“ç‰™
     *
     * @param context
     * @return
     */
    public static boolean isBleSupported(Context context) {
        // Below API 18 the LE feature query is skipped, and getBluetoothManager, along with every
        // check built on it, inherits this false.
        if (Build.VERSION.SDK_INT < 18 || context == null)
            return false;
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * æ‰“å¼€è“ç‰™
     *
     * @return æ˜¯å¦åˆšå¥½è¢«æ‰“å¼€
     */
    public static boolean openBluetooth() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        // False when there is no adapter; otherwise whatever enable() returns.
        return (bluetoothAdapter != null) && bluetoothAdapter.enable();
    }

    /**
     * å…³é—­Bluetooth
     *
     * @return åˆšå¥½è¢«å…³é—­
     */
    public static boolean closeBluetooth() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        return (bluetoothAdapter != null) && bluetoothAdapter.disable();
    }

    /**
     * è¿”å›è“ç‰™çŠ¶æ€
     */
    public static int getBluetoothState() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        // With no adapter this returns 0, which matches none of the BluetoothAdapter STATE_ values
        // (STATE_OFF is 10, STATE_ON is 12). Callers comparing against them therefore see neither
        // on nor off.
        return (bluetoothAdapter != null) ? bluetoothAdapter.getState() : 0;
    }

    /**
     * è¿”å›è“ç‰™çŠ¶æ€
     */
    public static boolean isBluetoothEnabled() {
        // Example: a missing adapter gives 0, so this is false, and STATE_TURNING_ON (11) is false
        // as well.
        return getBluetoothState() == BluetoothAdapter.STATE_ON;
    }

    public static boolean isLeCodedPhySupported(Context context) {
        // The Coded and 2M PHY queries exist only from API 26. The context is checked for null but
        // is not otherwise used.
        if (Build.VERSION.SDK_INT < 26 || context == null)
            return false;
        return BluetoothAdapter.getDefaultAdapter().isLeCodedPhySupported();
    }

    public static boolean isLe2MPhySupported(Context context) {
        if (Build.VERSION.SDK_INT < 26 || context == null)
            return false;
        return BluetoothAdapter.getDefaultAdapter().isLe2MPhySupported();
    }

    /**
     * è¿”å›è“ç‰™Adapterç®¡ç†ç±»
     *
     * @return
     */
    public static BluetoothManager getBluetoothManager(Context context) {
        // Returns null whenever isBleSupported fails, even if a manager was cached by an earlier
        // call.
        if (isBleSupported(context)) {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            return mBluetoothManager;
        }
        return null;
    }

    /**
     * è¿”å›Bluetoothé»˜è®¤Adapter
     *
     * @return
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    /**
     * è¿”å›ç»‘å®šè®¾å¤‡åˆ—è¡¨
     *
     * @return è®¾å¤‡åˆ—è¡¨
     */
    public static List<BluetoothDevice> getBondedBluetoothClassicDevices() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        Set<BluetoothDevice> mDeviceSet;
        // A new list is always returned. It is empty when there is no adapter or the bonded set is
        // null, so callers may modify it.
        List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
        if (bluetoothAdapter != null) {
            mDeviceSet = bluetoothAdapter.getBondedDevices();
            if (mDeviceSet != null) {
                mDeviceList.addAll(mDeviceSet);
            }
        }
        return mDeviceList;
    }

    /**
     * è¿”å›æ‰€æœ‰æ‰“å¼€GATTé€šé“çš„è“ç‰™è®¾å¤‡
     *
     * @return è¿æ¥åˆ—è¡¨
     */
    @TargetApi(18)
    public static List<BluetoothDevice> getConnectedBluetoothLeDevices(Context context) {
        List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
        BluetoothManager bluetoothManager = getBluetoothManager(context);
        if (bluetoothManager != null) {
            // The manager's GATT-connected devices are copied into a new list. With no manager (no
            // BLE, API below 18 or a null context) the list stays empty.
            List<BluetoothDevice> mSDK18List = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            mDeviceList.addAll(mSDK18List);
        }
        return mDeviceList;
    }

    /**
     * åˆ¤æ–­æŸä¸ªmaxè®¾å¤‡æ˜¯ä¸æ˜¯å·²ç»ç»‘å®š
     *
     * @param mac è®¾å¤‡åœ°å€
     * @return true å·²ç»ç»‘å®šï¼›false æœªç»‘å®š
     */
    public static boolean isDeviceBonded(String mac) {
        // A linear scan of the bonded set with a case-insensitive match, so a lower-case address
        // finds a device reported in upper case.
        Set<BluetoothDevice> mSet = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Iterator<BluetoothDevice> iterator = mSet.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice mDevice = iterator.next();
            if (mac.equalsIgnoreCase(mDevice.getAddress()))
                return true;
        }
        return false;
    }

    /**
     * åˆ¤æ–­æŸä¸ªè®¾å¤‡æ˜¯å¦å·²ç»è¢«ç¼“å­˜
     *
     * @param mac è®¾å¤‡åœ°å€
     * @return true å·²ç»è¢«ç¼“å­˜ï¼›false æœªè¢«ç¼“å­˜
     */
    public static boolean isCached(String mac) {
        BluetoothDevice loDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // Any type other than DEVICE_TYPE_UNKNOWN (classic, LE or dual) means the stack already
        // has a record of the device, which counts as cached.
        if (loDevice.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN)
            return true;
        return false;
    }

    /**
     * åˆ¤æ–­æŸä¸ªGattå±æ€§æ˜¯å¦å¯è¯»
     *
     * @return true, è¯¥å±æ€§å¯è¯»ã€‚
     */
    public static boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        // Each property check masks getProperties() with one flag and returns false for a null
        // characteristic. Example: properties 0x12 (PROPERTY_READ 0x02 | PROPERTY_NOTIFY 0x10)
        // make this method and isCharacteristicNotifyable true. isCharacteristicWritable (0x08)
        // and isCharacteristicIndicatable (0x20) stay false.
        return (characteristic != null)
                && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
    }

    /**
     * åˆ¤æ–­æŸä¸ªGattå±æ€§æ˜¯å¦å¯é€šçŸ¥
     *
     * @return true, è¯¥å±æ€§å¯é€šçŸ¥
     */
    public static boolean isCharacteristicNotifyable(BluetoothGattCharacteristic characteristic) {
        return (characteristic != null)
                && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
    }

    /**
     * åˆ¤æ–­æŸä¸ªGattå±æ€§æ˜¯å¦æœ‰å¯æŒ‡ç¤ºæ€§
     *
     * @return true, è¯¥å±æ€§å¯æŒ‡ç¤º
     */
    public static boolean isCharacteristicIndicatable(BluetoothGattCharacteristic characteristic) {
        return (characteristic != null)
                && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
    }

    /**
     * åˆ¤æ–­æŸä¸ªGattå±æ€§æ˜¯å¦å¯æœ‰åå®šæ€§å†™
     *
     * @return true, è¯¥å±æ€§å¯æœ‰åå®šæ€§å†™
     */
    public static boolean isCharacteristicWritable(BluetoothGattCharacteristic characteristic) {
        return (characteristic != null)
                && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0);
    }

    /**
     * åˆ¤æ–­æŸä¸ªGattå±æ€§æ˜¯å¦å¯æ— åå®šæ€§å†™
     *
     * @return true, è¯¥å±æ€§å¯æ— åå®šæ€§å†™
     */
    public static boolean isCharacteristicNoRspWritable(BluetoothGattCharacteristic characteristic) {
        return (characteristic != null)
                && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0);
    }

    /**
     * è®¾ç½®ä¸€ä¸ªè®¾å¤‡è¿æ¥çŠ¶æ€
     *
     * @return è¿æ¥çŠ¶æ€
     */
    @TargetApi(18)
    public static int getDeviceConnectState(Context context, String givenAddress) {
        // An empty address or no BLE support reports STATE_DISCONNECTED without touching the
        // adapter. Unlike getConnectStatus, exceptions from getRemoteDevice or getConnectionState
        // reach the caller.
        if (TextUtils.isEmpty(givenAddress) || !BluetoothUtils.isBleSupported(context))
            return BluetoothProfile.STATE_DISCONNECTED;

        /** è¿æ¥åˆ°Gatt **/
        BluetoothDevice loDevice = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(givenAddress);
        return BluetoothUtils.getBluetoothManager(context).getConnectionState(loDevice, BluetoothProfile.GATT);
    }

    /**
     * è®¾ç½®ä¸€ä¸ªè®¾å¤‡è¿æ¥çŠ¶æ€
     *
     * @return è¿æ¥çŠ¶æ€
     */
    @TargetApi(18)
    public static int getConnectStatus(Context context, String givenAddress) {
        // A null manager, meaning no BLE support, yields STATE_DISCONNECTED.
        BluetoothManager bluetoothManager = BluetoothUtils.getBluetoothManager(context);
        if (bluetoothManager != null) {
            try {
                /** è¿æ¥åˆ°Gatt **/
                BluetoothDevice loDevice = getRemoteDevice(givenAddress);
                // Any Throwable from the device lookup or the GATT state query is logged, and the
                // method falls back to STATE_DISCONNECTED. This includes an address that the
                // adapter's getRemoteDevice rejects.
                return bluetoothManager.getConnectionState(loDevice, BluetoothProfile.GATT);
            } catch (Throwable lo) {
                BluetoothLog.e(lo);
            }
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * è®¾ç½®ä¸€ä¸ªè®¾å¤‡è¿æ¥çŠ¶æ€
     *
     * @return è¿æ¥çŠ¶æ€
     */
    public static int getBondState(Context context, String givenAddress) {
        // BOND_NONE is the result when BLE is unsupported, when the lookup throws, or when
        // getRemoteDevice returns null, because the resulting NullPointerException is caught
        // below.
        int bondState = BluetoothDevice.BOND_NONE;
        if (BluetoothUtils.getBluetoothManager(context) != null) {
            try {
                /** è¿æ¥åˆ°Gatt **/
                BluetoothDevice loDevice = getRemoteDevice(givenAddress);
                bondState = loDevice.getBondState();
            } catch (Throwable lo) {
                BluetoothLog.e(lo);
                bondState = BluetoothDevice.BOND_NONE;
            }
        }
        return bondState;
    }

    /**
     * åˆ·æ–°æœ¬åœ°åŒ–GATTå¯¹è±¡
     *
     * @return true, åˆ·æˆåŠŸ
     * @Info åˆ·æ–°æˆåŠŸï¼Œéœ€è¦é‡æ–°ç”³è¯·GattæœåŠ¡ã€‚
     */
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        boolean mIsSuccess = false;
        if (gatt != null) {
            try {
                // Looks up a public no-argument refresh method by reflection. If it is absent or
                // the call fails, the exception is logged and false is returned.
                final Method mRefreshMethod = gatt.getClass().getMethod("refresh");
                if (mRefreshMethod != null) {
                    mRefreshMethod.setAccessible(true); // åå°„æ›¿è¡Œåˆ·æ–°ï¼Œä¸è¿›è¡Œé˜²èŒƒ
                    mIsSuccess = (Boolean) mRefreshMethod.invoke(gatt);
                }
            } catch (Exception ex) {
                BluetoothLog.e(ex);
            }
        }
        // The outcome, true or false, is logged at verbose level on every call, including when
        // gatt is null.
        BluetoothLog.v(String.format("refreshDeviceCache return %b", mIsSuccess));
        return mIsSuccess;
    }

    /**
     * æ³¨å†Œ GLOBALçº§å¹¿æ’­
     */
    private static void registerGlobalReceiver(Context context, BroadcastReceiver mReceiver, IntentFilter mIntentFilter) {
        // The receiver is registered on the given context and stays registered until
        // unregisterReceiver is called with that same context.
        context.registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * æ³¨å†Œæ­¤Contextå…³è”çº§å¹¿æ’­
     *
     * @param mReceiver
     * @param mIntentFilter
     */
    public static void registerReceiver(Context context, BroadcastReceiver mReceiver, IntentFilter mIntentFilter) {
        registerGlobalReceiver(context, mReceiver, mIntentFilter);
    }

    /**
     * æ³¨é”€æ³¨å†Œçš„GLOBALçº§å¹¿æ’­
     *
     * @param mReceiver
     */
    private static void unregisterGlobalReceiver(Context context, BroadcastReceiver mReceiver) {
        try {
            // Any exception, such as unregistering a receiver that was never registered, is
            // swallowed, so a repeated unregister call does not throw.
            context.unregisterReceiver(mReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * æ³¨é”€æ³¨å†Œå¹¿æ’­
     *
     * @param context
     * @param mReceiver
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver mReceiver) {
        unregisterGlobalReceiver(context, mReceiver);
    }

    /**
     * å‘é€ä¸€æ¡å½“å‰è¿›ç¨‹å†…çš„Broadcast
     *
     * @param intent ç»™å®šæ„å›¾
     */
    private static void sendGlobalBroadcast(Context context, Intent intent) {
        // Context.sendBroadcast sends a normal broadcast, so it reaches any registered receiver
        // whose filter matches the intent.
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String mAction) {
        // Builds an Intent that carries only the action, with no extras or target component.
        sendGlobalBroadcast(context, new Intent(mAction));
    }

    public static void sendBroadcast(Context context, Intent intent) {
        sendGlobalBroadcast(context, intent);
    }

    public static boolean creatBond(String mac) {
        // An empty address returns false before the adapter is touched.
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        boolean booleanValue = false;
        BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Class clazz = btDevice.getClass();
        try {
            // Delegates to ClsUtils with the device's runtime class and returns its result. Any
            // exception is printed, and the result stays false.
            booleanValue = ClsUtils.createBond(clazz, btDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return booleanValue;
    }

    public static void removeBond(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Class clazz = btDevice.getClass();
        try {
            // Same delegation as creatBond, but the outcome is discarded and a failure only prints
            // a stack trace.
            ClsUtils.removeBond(clazz, btDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
