/*
 * Picks the Checkme O2 command set by device name. Names starting with "O2" or "BabyO2" are tagged
 * Checkme_O2 and passed to CheckMeo2CommandFactory; any other name yields null.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.factory.CheckMeo2CommandFactory;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

public class CommandFactory_CheckmeO2 {

    public CheckMeo2CommandFactory checkmeO2_commandSet = new CheckMeo2CommandFactory();

    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        if (device.getName().startsWith("O2") || device.getName().startsWith("BabyO2")) {
            device.setModel(DeviceModel.Checkme_O2);
            if (request.getType() == CommandType.factoryReset) {
                // Factory reset returns null for names starting with "O2M" (which also pass the
                // "O2" check) or "BabyO2"; other O2 names still get a command.
                if (device.getName().startsWith("O2M") || device.getName().startsWith("BabyO2")) {
                    return null;
                }
            }
            return checkmeO2_commandSet.createCommand(device, request, callback);
        }
        return null;
    }
}
