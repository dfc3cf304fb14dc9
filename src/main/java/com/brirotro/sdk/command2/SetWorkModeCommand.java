/*
 * Switches the device to the WorkMode given under "mode" and reports the mode that the device
 * sends back. getRequestData puts a code from 0 to 3 into byte 3 of a six-byte frame after the FF
 * FE 0x02 header, then adds the checksum. onResponse accepts a 7-byte reply with 0x0A at index 2
 * and maps byte 3 back to a WorkMode under "type".
 */
package com.brirotro.sdk.command2;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.WorkMode;

import java.util.HashMap;

public class SetWorkModeCommand extends RealCommand {
    public static final String MODE_KEY = "mode";

    public WorkMode workMode;

    public SetWorkModeCommand(@NonNull Device _device, @NonNull CommandRequest _request, @NonNull Callback _callback) {
        super(_device, _request, _callback);
    }

    @Override
    public byte[] getRequestData() {
        // A switch on a null enum throws NullPointerException, so this code relies on
        // isParameterOK having accepted the parameter first.
        workMode = (WorkMode) params.get(MODE_KEY);
        int[] commandInt = new int[]{0xff, 0xfe, 0x02, 0x00, 0x00, 0x00};
        // Any WorkMode constant not listed here leaves byte 3 at 0x00, which is the same code as
        // ZERO_ECGACC.
        switch (workMode) {
            case ZERO_ECGACC:
                commandInt[3] = 0x00;
                break;
            case ONE_RRIACC:
                commandInt[3] = 0x01;
                break;
            case TWO_RRIECG:
                commandInt[3] = 0x02;

                break;
            case THREE_RRI:
                commandInt[3] = 0x03;
                break;
        }

        initCheckSum(commandInt);
        return ByteUtils.intArray2ByteArray(commandInt);
    }

    @Override
    public int getType() {
        return 2008;
    }

    @Override
    public boolean isParameterOK() {
        Object ob = params.get(MODE_KEY);
        return isTypeParameterOK(WorkMode.class, ob, MODE_KEY);
    }

    @Override
    public void onResponse(byte[] resp) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (resp == null || resp.length != 0x07 || (resp[2] & 0xFF) != 0x0A) {
            onDataParseError(resp);
        } else {
            // Reply codes are the request codes plus 3, so a request of 0x02 (TWO_RRIECG) is
            // expected back as 5. An unknown code completes with an empty map.
            switch (resp[3] & 0xFF) {
                case 3:
                    hashMap.put("type", WorkMode.ZERO_ECGACC);
                    break;
                case 4:
                    hashMap.put("type", WorkMode.ONE_RRIACC);
                    break;
                case 5:
                    hashMap.put("type", WorkMode.TWO_RRIECG);
                    break;
                case 6:
                    hashMap.put("type", WorkMode.THREE_RRI);
                    break;
                default:
                    break;
            }
            onComplete(hashMap);
        }
    }
}
