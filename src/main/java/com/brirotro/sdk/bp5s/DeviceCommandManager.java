package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.CommandFactory;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.device.vv330.helper.VitalHelper;
import com.brirotro.sdk.model.Device;

/**
 * Turns command requests into RealCommands and hands them to the device's connection in DeviceHub,
 * whose command queue runs them. execute() first offers the command to VitalHelper, which takes over
 * the request types it wraps; sendCommand() always sends directly, so the wrappers can use it for
 * their inner commands.
 */
public class DeviceCommandManager {

    /**
     * Created eagerly when the class loads and shared by every caller.
     */
    private static final DeviceCommandManager instance = new DeviceCommandManager();

    public CommandFactory commandFactory = new CommandFactory();

    public static DeviceCommandManager getInstance() {
        return instance;
    }

    public void execute(Device device, CommandRequest request, Callback callback) {
        RealCommand command = createCommand(device, request, callback);
        // createCommand has already reported 4024 to the callback, if there is one.
        if (command == null) {
            return;
        }
        // True means VitalHelper took the command, so it must not also be sent from here.
        if (VitalHelper.handleRequest(command)) {
            return;
        }
        sendCommand(command);
    }

    public void executeCommand(Device device, CommandRequest request, Callback callback) {
        execute(device, request, callback);
    }

    /**
     * Goes past VitalHelper, so commands that VitalHelper would wrap are sent unwrapped.
     */
    public void sendCommand(Device device, CommandRequest request, Callback callback) {
        RealCommand command = createCommand(device, request, callback);
        if (command != null) {
            sendCommand(command);
        }
    }

    public void sendCommand(RealCommand command) {
        DeviceHub.getInstance().sendCommand(command);
    }

    /**
     * Null, after reporting 4024 to the callback, when no factory knows the request type.
     */
    public final RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        RealCommand command = commandFactory.createCommand(device, request, callback);
        // With a null callback, an unsupported request is dropped without any report.
        if (command == null && callback != null) {
            // onStart comes before onError, so the callback sees its usual start-then-end
            // sequence.
            callback.onStart();
            callback.onError(4024, "unsupported command, type = " + request.getType());
        }
        return command;
    }
}
