/*
 * Builds a fixed-size request frame from the "operate" and "subN" parameters and treats the
 * command as finished as soon as the write completes. isParameterOK checks both parameters' types
 * and the range of operate. getRequestData then casts both to int, so a missing or non-Integer
 * value would throw there.
 */
package com.brirotro.sdk.command3;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class OperateCommand extends RealCommand {

    public int operate, subIndex;

    public OperateCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
        // The constructor sets the priority, so every instance of this command carries
        // Immediately.
        priority = Priority.Immediately;
    }

    @Override
    public int getType() {
        return 2001;
    }

    @Override
    public byte[] getRequestData() {
        this.operate = (int) params.get("operate");
        this.subIndex = (int) params.get("subN");

        // The array has seven slots. Positions 0 to 4 are set below, positions 5 and 6 start at
        // zero, and the whole array is passed to initCheckSum before it is converted to bytes.
        int[] unit = new int[7];
        unit[0] = 0xff;
        unit[1] = 0xfe;
        unit[2] = 48;
        unit[3] = operate;
        // Only the low eight bits of subIndex are sent: for example, 300 & 0xff gives 44.
        unit[4] = subIndex & 0xff;

        initCheckSum(unit);

        return ByteUtils.intArray2ByteArray(unit);
    }

    @Override
    public void onResponse(byte[] data) {

    }

    @Override
    public void onCharacterWriteComplete(byte[] value) {
        // Completion is reported when the write finishes, not when a device reply is parsed.
        onComplete();
    }

    @Override
    public void onCommandCompleteEvent(Map<String, Object> ret) {

    }

    @Override
    public void onCommandErrorEvent(int code, String message) {
        super.onCommandErrorEvent(code, message);
    }

    @Override
    public boolean isParameterOK() {
        if (!isTypeParameterOK(Integer.class, params.get("operate"), "operate")) {
            return false;
        } else {
            int operate = (int) params.get("operate");
            // operate accepts only 0 and 1. Any other value reports error 5000 and fails the
            // check, while subN only has to be an Integer.
            if (!(operate >= 0 && operate <= 1)) {
                onError(5000, "parameter operate must in [0, 1], current = " + operate);
                return false;
            }
        }
        if (!isTypeParameterOK(Integer.class, params.get("subN"), "subN")) {
            return false;
        } else {
            int subN = (int) params.get("subN");
        }
        return true;
    }
}
