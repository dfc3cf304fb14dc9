/*
 * Each method looks up a BluetoothDevice method by name and invokes it on the device, unboxing its
 * Boolean result; reflection failures propagate as thrown exceptions.
 */
package com.brirotro.sdk.common.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bonding calls on BluetoothDevice that are reached by reflection.
 */
public class ClsUtils {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("createBond");
        return (Boolean) method.invoke(device);
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("removeBond");
        return (Boolean) method.invoke(device);
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        // getDeclaredMethod finds only methods declared on btClass itself, not inherited ones, so
        // btClass must be the class that declares setPin.
        Method method = btClass.getDeclaredMethod("setPin", byte[].class);
        // The byte array is wrapped in Object[] so it is passed as one argument; getBytes uses the
        // platform default charset.
        return (Boolean) method.invoke(device, new Object[]{pin.getBytes()});
    }
}
