/*
 * Maps a request's numeric type to a newly built command bound to the given device, request and
 * callback. Most types construct one concrete command class directly, while 2001, 1006, 1017 and
 * 1019 pass the same three arguments to static creators that choose the command themselves.
 * ExtendedCommandFactory and SensorCommandFactory call this method first and then override the
 * result for their own types, so every mapping here also applies through them.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.CommandCreator;
import com.brirotro.sdk.command.CheckFlashDataStatusCommand;
import com.brirotro.sdk.command.SetWorkModeCommand;
import com.brirotro.sdk.command.SelfTestCommand;
import com.brirotro.sdk.command.OldAckCheckCommand;
import com.brirotro.sdk.command.PatchSamplingStartCommand;
import com.brirotro.sdk.command.PatchSamplingStopCommand;
import com.brirotro.sdk.command.PatchConfigCommand;
import com.brirotro.sdk.command.SetInfoCommand;
import com.brirotro.sdk.command.ResetCommand;
import com.brirotro.sdk.command.UserInfoCommand;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.model.Device;

public class BaseCommandFactory implements CommandFactory2 {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // Stays null for any type without a case, such as 1008 or 1015, and that null is what the
        // caller receives.
        RealCommand cmd = null;
        switch (request.getType()) {
            case 2001:
                // Type 2001 goes to a shared static dispatcher, which SensorCommandFactory also
                // uses for 2002 to 2007.
                cmd = CommandAllType.createCommand(device, request, callback);
                break;
            case 1001:
                cmd = new CheckFlashDataStatusCommand(device, request, callback);
                break;
            case 1004:
                cmd = new SetWorkModeCommand(device, request, callback);
                break;
            case 1005:
                cmd = new SelfTestCommand(device, request, callback);
                break;
            case 1006:
                cmd = CommandCreator.createDeviceCommand(device, request, callback);
                break;
            case 1007:
                cmd = new OldAckCheckCommand(device, request, callback);
                break;
            case 1009:
                cmd = new PatchSamplingStartCommand(device, request, callback);
                break;
            case 1010:
                cmd = new PatchSamplingStopCommand(device, request, callback);
                break;
            case 1011:
                cmd = new PatchConfigCommand(device, request, callback);
                break;
            case 1012:
                cmd = new SetInfoCommand(device, request, callback);
                break;
            case 1013:
                cmd = new ResetCommand(device, request, callback);
                break;
            case 1014:
                cmd = new UserInfoCommand(device, request, callback);
                break;
            case 1017:
                // The name is fully qualified because inside this class the simple name
                // CommandFactory2 resolves to the interface it implements, which declares only
                // createCommand.
                cmd = com.brirotro.sdk.command.CommandFactory2.create(device, request, callback);
                break;
            case 1019:
                cmd = CommandCreator.createDefaultCommand(device, request, callback);
                break;
        }
        return cmd;
    }
}
