/*
 * Defines connection control for one device: connect with options and a listener, three disconnect
 * variants that do nothing unless overridden, and queries of the connection state.
 */
package com.brirotro.sdk.common.ble.connect.base;

import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

public interface IConnectOperation {

    void connect(BleConnectOptions option, BleConnectListener listener);

    default void disconnect() {

    }

    default void disconnectQuietly() {

    }

    default void disconnect(BleConnectListener listener) {
    }

    boolean isConnecting();

    boolean isDisconnecting();

    boolean isConnected();
}
