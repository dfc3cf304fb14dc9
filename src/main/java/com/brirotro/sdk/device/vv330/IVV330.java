/*
 * Declares device-level mode switches, one for each DataStreamMode except UNRECOGNIZED, each
 * reporting through the given callback.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

public interface IVV330 {

    void switchToLiveMode(Device device, Callback callback);


    void switchToDualMode(Device device, Callback callback);


    void switchToFullDualMode(Device device, Callback callback);


    void switchToRTSMode(Device device, Callback callback);

    void switchToNoneMode(Device device, Callback callback);
}
