package com.brirotro.sdk.fwv2;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchStatusCommand;

/**
 * Patch status read (1017) that CommandFactory2 picks for firmware from 2.0.0 up to (not including) 2.2.0. Request and reply are
 * PatchStatusCommand's, like WrappedCommand for older firmware.
 */
public class Fw200Command extends PatchStatusCommand {

    /**
     * Adds nothing to PatchStatusCommand; the type only marks the firmware range CommandFactory2
     * picks it for.
     */
    public Fw200Command(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

}
