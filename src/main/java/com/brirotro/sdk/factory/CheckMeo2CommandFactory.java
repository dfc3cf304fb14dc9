/*
 * Builds one of the checkmeo2 command objects for a request type, each constructed with the same
 * device, request and callback. Types 3, 4 and 5 give the file start, data and end commands, and
 * 20 to 24 and 27 give the device info, ping, parameter, real-time data, factory reset and
 * waveform commands. Any other type, including 25 and 26, yields null.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.command.FactoryReset;
import com.brirotro.sdk.command.checkmeo2.command.GetDeviceInfo;
import com.brirotro.sdk.command.checkmeo2.command.GetFileData;
import com.brirotro.sdk.command.checkmeo2.command.GetFileEnd;
import com.brirotro.sdk.command.checkmeo2.command.GetFileStart;
import com.brirotro.sdk.command.checkmeo2.command.GetRealTimeData;
import com.brirotro.sdk.command.checkmeo2.command.GetRealTimeWaveform;
import com.brirotro.sdk.command.checkmeo2.command.PingDevice;
import com.brirotro.sdk.command.checkmeo2.command.SetParameters;
import com.brirotro.sdk.model.Device;

public class CheckMeo2CommandFactory implements CommandFactory2 {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // Typed as BaseCommand because every case builds a checkmeo2 class; it is returned as a
        // RealCommand, so BaseCommand must be assignable to it.
        BaseCommand cmd = null;
        // Case order carries no meaning, because each type matches exactly one case by value; 3
        // appearing after 24 changes nothing.
        switch (request.getType()) {
            case 20:
                cmd = new GetDeviceInfo(device, request, callback);
                break;
            case 21:
                cmd = new PingDevice(device, request, callback);
                break;
            case 22:
                cmd = new SetParameters(device, request, callback);
                break;
            case 24:
                cmd = new FactoryReset(device, request, callback);
                break;
            case 3:
                cmd = new GetFileStart(device, request, callback);
                break;
            case 4:
                cmd = new GetFileData(device, request, callback);
                break;
            case 23:
                cmd = new GetRealTimeData(device, request, callback);
                break;
            case 5:
                cmd = new GetFileEnd(device, request, callback);
                break;
            case 27:
                cmd = new GetRealTimeWaveform(device, request, callback);
                break;
        }

        return cmd;
    }
}
