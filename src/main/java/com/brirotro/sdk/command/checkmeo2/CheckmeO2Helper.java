/*
 * Starts a history-data sync by looking up the device's connection in DeviceHub and running
 * GetHistoryData with that handler's history token.
 */
package com.brirotro.sdk.command.checkmeo2;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.bp5s.Checkme02Handler;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.command.checkmeo2.command.GetHistoryData;
import com.brirotro.sdk.model.Device;

public class CheckmeO2Helper {
    public static void syncHistoryData(Device vivaDevice, CommandRequest request, Callback callback) {
        DeviceConnection deviceConnection=DeviceHub.getInstance().getOrCreateHandler(vivaDevice);
        // Only a Checkme02Handler supplies the history token. For any other connection nothing
        // runs and the callback is never invoked.
        if(deviceConnection instanceof Checkme02Handler){
            Checkme02Handler checkme02Handler=(Checkme02Handler)deviceConnection;
            new GetHistoryData(checkme02Handler.getHistoryToken(),vivaDevice,request,callback).doWork();
        }
    }
}
