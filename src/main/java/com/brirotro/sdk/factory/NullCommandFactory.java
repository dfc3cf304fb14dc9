/*
 * Ignores its arguments and returns null for every request, so a caller gets no command for any
 * type.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;

public class NullCommandFactory implements CommandFactory2 {
    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        return null;
    }
}
