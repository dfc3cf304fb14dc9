/*
 * Two static factories that pick a concrete RealCommand for the caller and pass the device,
 * request and callback through unchanged. createDeviceCommand branches on DeviceInfoUtils.isVV310,
 * while createDefaultCommand does not look at the device.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.patch.PatchClockCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.command3.TimeCommand;
import com.brirotro.sdk.command2.SetTimeCommand;

public class CommandCreator {

    public static RealCommand createDeviceCommand(Device device,
                                                  CommandRequest commandArg,
                                                  Callback callback) {
        // VV310 devices get SetTimeCommand, and every other device falls through to TimeCommand
        // below.
        if (DeviceInfoUtils.isVV310(device)) {
            return new SetTimeCommand(device, commandArg, callback);
        }
        return new TimeCommand(device, commandArg, callback);
    }
    public static RealCommand createDefaultCommand(Device device,
                                                   CommandRequest commandArg,
                                                   Callback callback) {
        return new PatchClockCommand(device, commandArg, callback);
    }

}
