/*
 * Declares four parameter key names and a static factory. The class is abstract and has no
 * instance members, so none of its code needs an instance. createCommand returns SetStorageCommand
 * for VV310 devices and OperateCommand for all others.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.command3.OperateCommand;
import com.brirotro.sdk.command2.SetStorageCommand;

public abstract class SendDataAckCommand {
    public static final String OPERATE_KEY = "operate";
    public static final String MODE_KEY = "mode";
    public static final String SUB_N_KEY = "subN";
    public static final String IS_FLASH_KEY = "isFlash";

    public static RealCommand createCommand(Device device,
                                            CommandRequest commandArg,
                                            Callback callback) {
        if (DeviceInfoUtils.isVV310(device)) {
            return new SetStorageCommand(device, commandArg, callback);
        }
        return new OperateCommand(device, commandArg, callback);
    }
}
