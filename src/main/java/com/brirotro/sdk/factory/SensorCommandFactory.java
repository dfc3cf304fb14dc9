package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.basecommand.Type2009Command;
import com.brirotro.sdk.basecommand.Type2010Command;
import com.brirotro.sdk.basecommand.Type2011Command;
import com.brirotro.sdk.basecommand.Type2012Command;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.extracommand.ExtraCommand;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;
import com.brirotro.sdk.sensorcommand.Type1020Command;
import com.brirotro.sdk.sensorcommand.Type1021Command;
import com.brirotro.sdk.sensorcommand.Type1024Command;
import com.brirotro.sdk.sensorcommand.Type1025Command;
import com.brirotro.sdk.sensorcommand.Type1028Command;
import com.brirotro.sdk.sensorcommand.Type1029Command;
import com.brirotro.sdk.sensorcommand.Type2013Command;
import com.brirotro.sdk.sensorcommand.Type2014Command;
import com.brirotro.sdk.sensorcommand.Type2022Command;
import com.brirotro.sdk.sensorcommand.Type2023Command;
import com.brirotro.sdk.sensorcommand.Type2024Command;
import com.brirotro.sdk.sensorcommand.Type2026Command;
import com.brirotro.sdk.sensorcommand.Type2028Command;
import com.brirotro.sdk.sensorcommand.Type2030Command;
import com.brirotro.sdk.sensorcommand.Type2033Command;
import com.brirotro.sdk.sensorcommand.Type2034Command;
import com.brirotro.sdk.sensorcommand.Type2035Command;
import com.brirotro.sdk.extendedcommand.ExtendedModeCommand;
import com.brirotro.sdk.model.Device;

/**
 * Adds the sensor command types on top of the base set handled by BaseCommandFactory.
 */
public class SensorCommandFactory extends BaseCommandFactory {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // super runs first, so for a type also handled in the base class, the case below replaces
        // its result.
        RealCommand cmd = super.createCommand(device, request, callback);
        switch (request.getType()) {
            case 1020:
                cmd = new Type1020Command(device, request, callback);
                break;
            case 1021:
                cmd = new Type1021Command(device, request, callback);
                break;
            case 1023:
                cmd = new ExtendedModeCommand(device, request, callback);
                break;
            case 1024:
                cmd = new Type1024Command(device, request, callback);
                break;
            case 1025:
                cmd = new Type1025Command(device, request, callback);
                break;
            case 1028:
                cmd = new Type1028Command(device, request, callback);
                break;
            case 1029:
                cmd = new Type1029Command(device, request, callback);
                break;
            // Types 2002 to 2007 all go through CommandAllType, which also handles 2001 in the
            // base factory.
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
                cmd = CommandAllType.createCommand(device, request, callback);
                break;
            case 2009:
                cmd = new Type2009Command(device, request, callback);
                break;
            case 2010:
                cmd = new Type2010Command(device, request, callback);
                break;
            case 2011:
                cmd = new Type2011Command(device, request, callback);
                break;
            case 2012:
                cmd = new Type2012Command(device, request, callback);
                break;
            case 2013:
                cmd = new Type2013Command(device, request, callback);
                break;
            case 2014:
                cmd = new Type2014Command(device, request, callback);
                break;
            case 2017:
                // 2017 maps to the ABPM data-type control command. It is the only case here built
                // from the vv330_1 package.
                cmd = new ABPM_DataType_Control(device, request, callback);
                break;
            case 2022:
                cmd = new Type2022Command(device, request, callback);
                break;
            case 2023:
                cmd = new Type2023Command(device, request, callback);
                break;
            case 2024:
                cmd = new Type2024Command(device, request, callback);
                break;
            case 2026:
                cmd = new Type2026Command(device, request, callback);
                break;
            case 2028:
                cmd = new Type2028Command(device, request, callback);
                break;
            case 2030:
                cmd = new Type2030Command(device, request, callback);
                break;
            case 2033:
                cmd = new Type2033Command(device, request, callback);
                break;
            case 2034:
                cmd = new Type2034Command(device, request, callback);
                break;
            case 2035:
                cmd = new Type2035Command(device, request, callback);
                break;
            case 3011:
                // 3011 is the only type in the 3000 range handled by this factory.
                cmd = new ExtraCommand(device, request, callback);
                break;
        }
        // Null when neither this switch nor the base factory knows the type.
        return cmd;
    }
}
