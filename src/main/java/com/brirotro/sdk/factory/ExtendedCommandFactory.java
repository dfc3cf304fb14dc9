/*
 * Extends the base mapping with three more request types: 1002 and 1003 for the start-sampling and
 * set-mode commands, and 2008 for a work-mode command.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.StartSamplingCommand;
import com.brirotro.sdk.command.SetModeCommand;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command2.SetWorkModeCommand;
import com.brirotro.sdk.model.Device;

public class ExtendedCommandFactory extends BaseCommandFactory {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // The base result comes first. None of 1002, 1003 or 2008 has a base case, so this switch
        // only fills gaps, and a type matched by neither switch returns null.
        RealCommand cmd = super.createCommand(device, request, callback);
        switch (request.getType()) {
            case 1002:
                cmd = new StartSamplingCommand(device, request, callback);
                break;
            case 1003:
                cmd = new SetModeCommand(device, request, callback);
                break;
            case 2008:
                // This SetWorkModeCommand is the command2 class, not the command-package one the
                // base builds for 1004.
                cmd = new SetWorkModeCommand(device, request, callback);
                break;
        }
        return cmd;
    }
}
