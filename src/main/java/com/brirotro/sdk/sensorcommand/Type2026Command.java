package com.brirotro.sdk.sensorcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.UnsupportedCommand;
import com.brirotro.sdk.model.Device;

/**
 * Command type 2026 (CommandAllType.readAbnormalResetInformation). Stand-in: the request and reply
 * layout of this command appear nowhere in the project, so it sends nothing and answers 4024
 * "unsupported command", as its siblings do for firmware that lacks a command. Replace this class once the layout is known.
 */
public class Type2026Command extends UnsupportedCommand {

    /**
     * All request handling comes from UnsupportedCommand; this class only supplies the type code.
     */
    public Type2026Command(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    /**
     * The value must stay 2026, matching CommandAllType.readAbnormalResetInformation named above.
     */
    @Override
    public int getType() {
        return 2026;
    }
}
