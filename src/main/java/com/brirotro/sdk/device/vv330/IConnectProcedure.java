/*
 * Declares a connection procedure run over a device connection, with its outcome reported through
 * a callback.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.bp5s.DeviceConnection;

public interface IConnectProcedure {
    void doConnectionProcedure(DeviceConnection deviceConnection, Callback callback);
}
