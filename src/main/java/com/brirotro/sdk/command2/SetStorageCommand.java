/*
 * Builds a nine-byte storage command from four integer parameters. isParameterOK checks that mode
 * is 1 to 4, that isFlash and operate are 0 or 1, and that subN is an Integer. getRequestData then
 * reads the same keys into the public fields and places them after the FF FE 0x10 header before
 * initCheckSum runs. Completion comes from onCharacterWriteComplete, at write time rather than
 * from a parsed reply.
 */
package com.brirotro.sdk.command2;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class SetStorageCommand extends RealCommand {

    public int mode;
    public int flashFlag;
    public int operation;
    public int subIndex;

    public SetStorageCommand(@NonNull Device _device, @NonNull CommandRequest _request, @NonNull Callback _callback) {
        super(_device, _request, _callback);
        // Every instance is given Priority.Immediately in the constructor, before any request data
        // is built.
        priority = Priority.Immediately;
    }

    @Override
    public void onCommandErrorEvent(int StatusCode, String StatusMsg) {
        super.onCommandErrorEvent(StatusCode, StatusMsg);
    }

    @Override
    public void onCharacterWriteComplete(byte[] value) {
        // The command completes as soon as the characteristic write is reported done, without
        // waiting for a device reply.
        onComplete();
    }

    @Override
    public int getType() {
        return 2001;
    }

    @Override
    public byte[] getRequestData() {
        // These unboxing casts assume isParameterOK has already passed. A missing key gives null,
        // and casting null to int throws NullPointerException.
        mode = (int) params.get("mode");
        flashFlag = (int) params.get("isFlash");
        operation = (int) params.get("operate");
        subIndex = (int) params.get("subN");

        // Only subN is masked to its low byte, so 300 becomes 44. The other three values already
        // lie in 0 to 4 once validated.
        int[] commandInt = new int[]{
                0xFF, 0xFE, 0x10, mode, flashFlag, operation, subIndex & 0xFF, 0x00, 0x00
        };
        initCheckSum(commandInt);
        return ByteUtils.intArray2ByteArray(commandInt);
    }

    @Override
    public boolean isParameterOK() {
        // Checks run in order and stop at the first failure. Range failures report code 5000 with
        // the offending value, and type failures return false as isTypeParameterOK decides.
        if (!isTypeParameterOK(Integer.class, params.get("mode"), "mode")) {
            return false;
        }
        Integer modeValue = (Integer) params.get("mode");
        if (!(modeValue >= 1 && modeValue <= 4)) {
            onError(5000, "parameter mode must in [1, 4], current = " + modeValue);
            return false;
        }

        if (!isTypeParameterOK(Integer.class, params.get("isFlash"), "isFlash")) {
            return false;
        }
        Integer flashValue = (Integer) params.get("isFlash");
        if (!(flashValue >= 0 && flashValue <= 1)) {
            onError(5000, "parameter isFlash must in [0, 1], current = " + flashValue);
            return false;
        }

        if (!isTypeParameterOK(Integer.class, params.get("operate"), "operate")) {
            return false;
        }
        Integer operationValue = (Integer) params.get("operate");
        if (!(operationValue >= 0 && operationValue <= 1)) {
            onError(5000, "parameter operate must in [0, 1], current = " + operationValue);
            return false;
        }

        if (!isTypeParameterOK(Integer.class, params.get("subN"), "subN")) {
            return false;
        }
        // subN gets only a type check, so any Integer passes here and is cut to its low byte when
        // framed.
        int subValue = (Integer) params.get("subN");

        return true;
    }

    @Override
    public void onCommandCompleteEvent(Map<String, Object> ret) {
    }

    @Override
    public void onResponse(byte[] resp) {

    }
}
