/*
 * Asks the device to run its self test and reads an 11-byte reply. A zero result code completes
 * with battery info parsed by the master's data handler. A non-zero code is mapped to an error
 * code and message and reported through onError.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

public class SelfTestCommand extends RealCommand {

    public SelfTestCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] cmd = new int[5];
        cmd[0] = 0xFF;
        cmd[1] = 0xFE;
        cmd[2] = 0x0E;
        initCheckSum(cmd);
        return ByteUtils.intArray2ByteArray(cmd);
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 11 && data[2] == 0x09) {
            Map<String, Object> result = new HashMap<>();
            // The code is the hex text of byte 3 followed by the hex text of byte 4, read back as
            // hex. Bytes 0x00 and 0x02 give "02", which is 2 and so the flash test error.
            int result_type = Integer.parseInt(Integer.toHexString(data[3] & 0xFF) + Integer.toHexString(data[4] & 0xFF), 16);
            if (result_type == 0) {
                // Bytes 5 and 6 and the pair of bytes 7 and 8 go to parseBattery, and the result
                // is stored under "batteryInfo".
                result.put("batteryInfo", getEcgDeviceMaster().getDataHandler().parseBattery(data[5], data[6], new byte[]{data[7], data[8]}));
                onComplete(result);
            } else {
                int errorCode;
                String errorMsg;
                switch (result_type) {
                    case 1:
                        errorCode = 4102;
                        errorMsg = "patch acc test error";
                        break;
                    case 2:
                        errorCode = 4101;
                        errorMsg = "patch flash test error";
                        break;
                    // Every code other than 1 and 2 ends here, so a code that needs its own
                    // message must get a case above.
                    default:
                        errorCode = 4013; // 自检错误
                        errorMsg = "selfTest unknown failure";
                        break;
                }
                onError(errorCode, errorMsg);
            }
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1005;
    }
}
