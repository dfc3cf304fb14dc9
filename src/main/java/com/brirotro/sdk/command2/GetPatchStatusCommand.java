/*
 * Turns the device's patch-status reply into a PatchStatusInfo and passes it to the caller under
 * the "data" key through onComplete. The reply is checked for length and for 0x0E at index 2
 * before anything is read. Anything else goes to onDataParseError. Battery figures come from bytes
 * 4 to 7 through the shared data handler. The lead and sampling flags come from byte 8, and byte 3
 * sets both the work mode and the uploading flag.
 */
package com.brirotro.sdk.command2;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.patchcommand.PatchStatusCommand;

import java.util.HashMap;
import java.util.Map;

public class GetPatchStatusCommand extends PatchStatusCommand {


    public GetPatchStatusCommand(@NonNull Device _device, @NonNull CommandRequest _request, @NonNull Callback _callback) {
        super(_device, _request, _callback);
    }

    @Override
    public void onResponse(byte[] resp) {
        // The reply must be at least 10 bytes long because bytes up to index 7 are read below, and
        // index 2 must be 0x0E. A null reply takes the same error path.
        if (resp == null || resp.length < 10 || (resp[2] & 0xFF) != 0x0E) {
            onDataParseError(resp);
        } else {
            Map<String, Object> map = new HashMap<>();
            PatchStatusInfo statusInfo = new PatchStatusInfo();

            statusInfo.batteryInfo = getEcgDeviceMaster().getDataHandler().parseBattery(resp[4], resp[5], new byte[]{resp[6], resp[7]});
            // The flags are read only when exactly 11 bytes arrive. A 10-byte or 12-byte reply
            // leaves leadOn and sampling unset.
            if (resp.length == 0x0b) {
                statusInfo.leadOn = (resp[8] & 0x01) == 0x01;
                // A set bit 1 means not sampling. A flag byte of 0x01 gives leadOn true and
                // sampling true, while 0x02 gives leadOn false and sampling false.
                statusInfo.sampling = (resp[8] & 0x02) != 0x02;
            }
            // Codes 4 and 5 reuse modes 1 and 3 with uploading set, so code 4 yields mode 1 with
            // uploading true. Any other code leaves mode and uploading unset, but the command
            // still completes.
            switch (resp[3] & 0xFF) {
                case 0:
                    statusInfo.mode = WorkMode.valueOf(0);
                    statusInfo.uploading = Boolean.FALSE;
                    break;
                case 1:
                    statusInfo.mode = WorkMode.valueOf(1);
                    statusInfo.uploading = Boolean.FALSE;
                    break;
                case 2:
                    statusInfo.mode = WorkMode.valueOf(2);
                    statusInfo.uploading = Boolean.FALSE;
                    break;
                case 3:
                    statusInfo.mode = WorkMode.valueOf(3);
                    statusInfo.uploading = Boolean.FALSE;
                    break;
                case 4:
                    statusInfo.mode = WorkMode.valueOf(1);
                    statusInfo.uploading = Boolean.TRUE;
                    break;
                case 5:
                    statusInfo.mode = WorkMode.valueOf(3);
                    statusInfo.uploading = Boolean.TRUE;
                    break;
                default:
                    break;
            }
            map.put("data", statusInfo);
            onComplete(map);
        }
    }
}
