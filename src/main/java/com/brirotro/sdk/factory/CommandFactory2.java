/*
 * Contract for turning a device, a typed request and a callback into a command; implementations
 * may return null.
 */
package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;

public interface CommandFactory2 {
    RealCommand createCommand(Device device, CommandRequest request, Callback callback);
}
