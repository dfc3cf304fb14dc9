/*
 * Adds no behaviour of its own: it passes its device, request and callback to PatchStatusCommand
 * and inherits everything else from it.
 */
package com.brirotro.sdk.command3;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchStatusCommand;

public class WrappedCommand extends PatchStatusCommand {

    public WrappedCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

}
