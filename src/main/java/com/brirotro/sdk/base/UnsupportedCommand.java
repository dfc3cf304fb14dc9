package com.brirotro.sdk.base;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;

/**
 * Stand-in base for commands whose request and reply layout appear nowhere in the project: it sends
 * nothing and answers 4024 "unsupported command", as the siblings do for firmware that lacks a
 * command. A subclass gives only its type; replace it with a real command once the layout is known.
 */
public abstract class UnsupportedCommand extends RealCommand {

    public UnsupportedCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        // The command fails when its turn to write comes, so the callback gets 4024 without
        // anything being sent to the device.
        onError(4024, "unsupported command");
    }

    @Override
    public byte[] getRequestData() {
        // The request payload is empty.
        return new byte[0];
    }

    @Override
    public void onResponse(byte[] data) {
        // Any reply is treated as unparseable, because no reply layout is defined for these
        // commands.
        onDataParseError(data);
    }
}
