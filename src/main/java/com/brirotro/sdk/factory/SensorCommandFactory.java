/*
 * Extends the base mapping with the sensor request types. Each request first gets whatever the
 * base factory builds and is then matched against this class's own list. Most types build one
 * concrete command from one of several command packages, while 2002 to 2007 go to the same static
 * CommandAllType dispatcher the base uses for 2001. No type in this switch also has a base case,
 * so each result comes from exactly one of the two switches, and a type known to neither, such as
 * 1022 or 2015, returns null.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.OpenFlashSaveCommand;
import com.brirotro.sdk.command.ParserResetCommand;
import com.brirotro.sdk.command.ReadOverFlashCommand;
import com.brirotro.sdk.command.ReadSettingCommand;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.patch.AccFrequencyCommand;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;
import com.brirotro.sdk.command4.MacAddressCommand;
import com.brirotro.sdk.command4.ChannelNumberCommand;
import com.brirotro.sdk.command4.FlashStreamDataCommand;
import com.brirotro.sdk.command4.RealTimeStreamDataCommand;
import com.brirotro.sdk.sensorcommand.Type1028Command;
import com.brirotro.sdk.command4.AccSamplingSwitchCommand;
import com.brirotro.sdk.command4.ReadBpSamplingIntervalCommand;
import com.brirotro.sdk.command4.WriteBpSamplingIntervalCommand;
import com.brirotro.sdk.command4.DataStreamModeCommand;
import com.brirotro.sdk.command4.SetUploadDataModeCommand;
import com.brirotro.sdk.command4.MultipleCommand;
import com.brirotro.sdk.sensorcommand.Type2026Command;
import com.brirotro.sdk.sensorcommand.Type2028Command;
import com.brirotro.sdk.command4.ChipTypeCommand;
import com.brirotro.sdk.command4.StartTestCommand;
import com.brirotro.sdk.command4.GetTimeZoneCommand;
import com.brirotro.sdk.command4.SetTimeZoneCommand;
import com.brirotro.sdk.command5.CalibrationCommand;
import com.brirotro.sdk.model.Device;

public class SensorCommandFactory extends BaseCommandFactory {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // For example, type 1012 gets SetInfoCommand from the base and matches nothing below, so
        // it is returned as is. Type 2003 gets null from the base and is then replaced by the
        // dispatcher's command.
        RealCommand cmd = super.createCommand(device, request, callback);
        switch (request.getType()) {
            case 1020:
                cmd = new MacAddressCommand(device, request, callback);
                break;
            case 1021:
                cmd = new ChannelNumberCommand(device, request, callback);
                break;
            case 1023:
                // The 1020 to 1029 range skips 1022, 1026 and 1027, which fall through to the base
                // result, null.
                cmd = new CalibrationCommand(device, request, callback);
                break;
            case 1024:
                cmd = new FlashStreamDataCommand(device, request, callback);
                break;
            case 1025:
                cmd = new RealTimeStreamDataCommand(device, request, callback);
                break;
            case 1028:
                cmd = new Type1028Command(device, request, callback);
                break;
            case 1029:
                cmd = new AccSamplingSwitchCommand(device, request, callback);
                break;
            // Six types share one branch; the dispatcher receives the request itself, which still
            // carries its type.
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
                cmd = CommandAllType.createCommand(device, request, callback);
                break;
            // 2009 to 2014 resume after 2008, which this factory leaves unmapped, unlike
            // ExtendedCommandFactory, so 2008 returns null here.
            case 2009:
                cmd = new OpenFlashSaveCommand(device, request, callback);
                break;
            case 2010:
                cmd = new ParserResetCommand(device, request, callback);
                break;
            case 2011:
                cmd = new ReadOverFlashCommand(device, request, callback);
                break;
            case 2012:
                cmd = new ReadSettingCommand(device, request, callback);
                break;
            case 2013:
                cmd = new ReadBpSamplingIntervalCommand(device, request, callback);
                break;
            case 2014:
                cmd = new WriteBpSamplingIntervalCommand(device, request, callback);
                break;
            case 2017:
                cmd = new ABPM_DataType_Control(device, request, callback);
                break;
            case 2022:
                cmd = new DataStreamModeCommand(device, request, callback);
                break;
            case 2023:
                cmd = new SetUploadDataModeCommand(device, request, callback);
                break;
            case 2024:
                cmd = new MultipleCommand(device, request, callback);
                break;
            case 2026:
                cmd = new Type2026Command(device, request, callback);
                break;
            case 2028:
                cmd = new Type2028Command(device, request, callback);
                break;
            case 2030:
                cmd = new ChipTypeCommand(device, request, callback);
                break;
            case 2033:
                cmd = new StartTestCommand(device, request, callback);
                break;
            case 2034:
                cmd = new GetTimeZoneCommand(device, request, callback);
                break;
            case 2035:
                cmd = new SetTimeZoneCommand(device, request, callback);
                break;
            // 3011 is the only 3000-range type and builds AccFrequencyCommand from the patch
            // package.
            case 3011:
                cmd = new AccFrequencyCommand(device, request, callback);
                break;
        }
        return cmd;
    }
}
