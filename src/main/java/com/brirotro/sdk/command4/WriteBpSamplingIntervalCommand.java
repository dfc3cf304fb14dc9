package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;

/**
 * Command type 2014 (CommandAllType.writeBPSamplingInterval). Stand-in: the request and reply
 * layout of this command appear nowhere in the project, so it sends nothing and answers 4024
 * "unsupported command", as its siblings do for firmware that lacks a command. Replace the methods
 * below once the layout is known.
 */
public class WriteBpSamplingIntervalCommand extends RealCommand {

    public WriteBpSamplingIntervalCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        onError(4024, "unsupported command");
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    @Override
    public void onResponse(byte[] data) {
        onDataParseError(data);
    }

    @Override
    public int getType() {
        return 2014;
    }
}
