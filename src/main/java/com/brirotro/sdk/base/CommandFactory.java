/*
 * Chooses the command object for a request. Devices named with the O2 prefixes go to their own
 * factory first, before the request type is looked at. Types 1015, 1016 and 1018 are then built
 * directly for any other device, and every remaining type goes to the VV310 factory or the default
 * one.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.ReadSnCommand;
import com.brirotro.sdk.command.ReadFwVersionCommand;
import com.brirotro.sdk.command.ReadDeviceInfoCommand;
import com.brirotro.sdk.factory.CheckMeo2CommandFactory;
import com.brirotro.sdk.factory.ExtendedCommandFactory;
import com.brirotro.sdk.factory.SensorCommandFactory;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

public class CommandFactory
{
  /**
   * The three sub-factories are created once per instance and reused for every call to
   * createCommand.
   */
  public ExtendedCommandFactory vv310Creator = new ExtendedCommandFactory();
  public SensorCommandFactory defaultCreator = new SensorCommandFactory();
  public CheckMeo2CommandFactory o2Creator = new CheckMeo2CommandFactory();
  
  public RealCommand createCommand(Device device, CommandRequest request, Callback callback)
  {
    int type = request.getType();
    RealCommand command = null;
    // The name test runs before the type switch, so an O2-family device never reaches the direct
    // serial, firmware or device-info commands built below.
    if ((device.getName().startsWith("O2")) || (device.getName().startsWith("BabyO2")))
    {
      // Setting the model here is a side effect on the caller's Device; it happens even when the
      // method returns null just after.
      device.setModel(DeviceModel.Checkme_O2);
      // Request type 24 gives null for names starting with "O2M" or "BabyO2", so callers must
      // handle a null command.
      if ((request.getType() == 24) && ((device.getName().startsWith("O2M")) || (device.getName().startsWith("BabyO2")))) {
    	  return null;
      }
      return this.o2Creator.createCommand(device, request, callback);
    }
    switch (type)
    {
    case 1015: 
      command = new ReadSnCommand(device, request, callback);
      break;
    case 1016: 
      command = new ReadFwVersionCommand(device, request, callback);
      break;
    case 1018: 
      command = new ReadDeviceInfoCommand(device, request, callback);
    }
    // A non-null result means the switch matched, and the model-specific factories are skipped.
    if (command != null) {
      return command;
    }
    if (DeviceInfoUtils.isVV310(device)) {
      return this.vv310Creator.createCommand(device, request, callback);
    }
    return this.defaultCreator.createCommand(device, request, callback);
  }
}
