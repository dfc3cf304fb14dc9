package com.brirotro.sdk.factory;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.basecommand.LegacyCommandFactory;
import com.brirotro.sdk.basecommand.Type1001Command;
import com.brirotro.sdk.basecommand.Type1004Command;
import com.brirotro.sdk.basecommand.Type1005Command;
import com.brirotro.sdk.basecommand.Type1007Command;
import com.brirotro.sdk.basecommand.Type1009Command;
import com.brirotro.sdk.basecommand.Type1010Command;
import com.brirotro.sdk.basecommand.Type1011Command;
import com.brirotro.sdk.basecommand.Type1012Command;
import com.brirotro.sdk.basecommand.Type1013Command;
import com.brirotro.sdk.basecommand.Type1014Command;
import com.brirotro.sdk.basecommand.Type1017CommandFactory;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.model.Device;

/**
 * Common command types shared by the factories that extend this class. An unlisted type returns
 * null.
 */
public class BaseCommandFactory implements CommandFactory2 {

    @Override
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        RealCommand cmd = null;
        switch (request.getType()) {
            // 2001 is delegated to CommandAllType, and 1006 and 1019 to LegacyCommandFactory,
            // rather than being built directly.
            case 2001:
                cmd = CommandAllType.createCommand(device, request, callback);
                break;
            case 1001:
                cmd = new Type1001Command(device, request, callback);
                break;
            case 1004:
                cmd = new Type1004Command(device, request, callback);
                break;
            case 1005:
                cmd = new Type1005Command(device, request, callback);
                break;
            case 1006:
                cmd = LegacyCommandFactory.createCommand(device, request, callback);
                break;
            case 1007:
                cmd = new Type1007Command(device, request, callback);
                break;
            case 1009:
                cmd = new Type1009Command(device, request, callback);
                break;
            case 1010:
                cmd = new Type1010Command(device, request, callback);
                break;
            case 1011:
                cmd = new Type1011Command(device, request, callback);
                break;
            case 1012:
                cmd = new Type1012Command(device, request, callback);
                break;
            case 1013:
                cmd = new Type1013Command(device, request, callback);
                break;
            case 1014:
                cmd = new Type1014Command(device, request, callback);
                break;
            case 1017:
                // 1017 is built by its own factory, which picks the concrete command.
                cmd = Type1017CommandFactory.create(device, request, callback);
                break;
            case 1019:
                cmd = LegacyCommandFactory.createAltCommand(device, request, callback);
                break;
        }
        // Subclasses call this first and overwrite the result only for their own types, so a null
        // here is not final.
        return cmd;
    }
}
