/*
 * Picks the RealCommand implementation that handles a request for a device. VV310 devices always
 * get GetPatchStatusCommand, whatever their firmware. For other devices the firmware version
 * selects one of four classes by range.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.command3.WrappedCommand;
import com.brirotro.sdk.fwv2.Fw200Command;
import com.brirotro.sdk.fwv2.Fw220Command;
import com.brirotro.sdk.fwv2.Fw230Command;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.command2.GetPatchStatusCommand;

public class CommandFactory2 {
    public static RealCommand create(Device device, CommandRequest request, Callback callback) {
        // This check comes before the firmware lookup, so a VV310's version is never consulted.
        if (DeviceInfoUtils.isVV310(device)) {
            return new GetPatchStatusCommand(device,request,callback);
        }

        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        // Ranges are half-open: below 2.0.0 gives WrappedCommand, from 2.0.0 below 2.2.0 gives
        // Fw200Command, from 2.2.0 below 2.3.0 gives Fw220Command, and 2.3.0 and above gives
        // Fw230Command. For example, 2.2.5 yields Fw220Command.
        if (VersionUtils.compareVersion(fwVersion, "2.0.0") < 0) {
            return new WrappedCommand(device, request, callback);
        } else if (VersionUtils.compareVersion(fwVersion, "2.2.0") < 0) {
            return new Fw200Command(device, request, callback);
        } else if (VersionUtils.compareVersion(fwVersion, "2.3.0") < 0) {
            return new Fw220Command(device, request, callback);
        } else {
            return new Fw230Command(device, request, callback);
        }
    }
}
