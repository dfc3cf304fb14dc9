/*
 * Base that lets subclasses build a six-slot tagged frame with code 3 and the tag in slot 3,
 * leaving slots 4 and 5 at zero for initCheckSum; it adds no firmware gate.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

/**
 * 构建带 tag 的请求，方便子类使用
 */
public abstract class TaggedCommand extends RealCommand {

    public TaggedCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @NonNull
    public byte[] buildTagRequest(int tag){
        int[] dataArray = new int[6];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 3;
        dataArray[3] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
