package com.brirotro.sdk.base;

import com.brirotro.sdk.ble.BluetoothConnectListener;

/**
 * Base for connection listeners: every BluetoothConnectListener callback does nothing until a
 * subclass overrides it (and may call super).
 */
public abstract class BaseConnectListener implements BluetoothConnectListener {
}
