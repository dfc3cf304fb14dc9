/*
 * Writes a caller-supplied source string to the device as a run of 20-slot frames. It then gathers
 * the numbered reply frames into signatureBuffer until a last frame brings a checksum.
 * verifySignature checks that checksum and completes with the non-zero bytes as a string. The
 * write is gated on the device's ack style and its firmware version.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadSignatureCommand extends RealCommand {

    public static final int SOURCE_CMD_ID = 0x37;
    public static final String SOURCE_PARAM = "source";

    /**
     * Grows with each accepted reply frame and is not reset in this class.
     */
    public byte[] signatureBuffer = null;

    public String sourceText;

    public ReadSignatureCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);

    }

    @Override
    public void doWriteCharacter() {
        final String protocolVersion1 = "1.2.1.0022";
        // Both guards must pass: the device must not use the old ack, and compareVersion of the
        // fixed version against the firmware must be zero or negative. Either failure reports 4024
        // without sending anything.
        if (!ReadHelper.isOldAck(device)) {
            if (VersionUtils.compareVersion(protocolVersion1, DeviceInfoUtils.getFwVersion(device)) <= 0) {
                super.doWriteCharacter();
            } else {
                onError(4024, "unsupported command");
            }
        } else {
            onError(4024, "unsupported command");
        }
    }

    @Override
    public boolean isParameterOK() {
        return isASCIIStringOK(params.get(SOURCE_PARAM), SOURCE_PARAM, SOURCE_CMD_ID);
    }

    @Override
    public byte[] getRequestData() {

        sourceText = (String) params.get(SOURCE_PARAM);
        int length = sourceText.length();

        char[] chars = sourceText.toCharArray();

        // The length goes in front as one char, so "ABC" becomes {3,'A','B','C'} before
        // spliceArrays cuts it using 14.
        List array = ArrayUtils.spliceArrays(com.brirotro.sdk.common.utils.ArrayUtils.addAll(new char[]{(char) length}, chars), 14);

        List<byte[]> bytesRequestList = new ArrayList<>();
        for (int j = 0; j < array.size(); j++) {

            char[] charArray = (char[]) array.get(j);

            int[] cmd = new int[20];
            // Each piece becomes one frame: header FF FE 39, the piece index at slot 3, the
            // payload from slot 4, then initCheckSum.
            cmd[0] = 0xFF;
            cmd[1] = 0xFE;
            cmd[2] = 0x39;
            // block index
            cmd[3] = j;

            for (int i = 0; i < charArray.length; i++) {
                // block payload characters
                cmd[i + 4] = charArray[i];
            }
            initCheckSum(cmd);
            byte[] bytesRequest = ByteUtils.intArray2ByteArray(cmd);
            bytesRequestList.add(bytesRequest);
        }
        byte[] bytesResult = new byte[0];
        for (int i = 0; i < bytesRequestList.size(); i++) {
            bytesResult = com.brirotro.sdk.common.utils.ArrayUtils.addAll(bytesResult, bytesRequestList.get(i));
        }

        return bytesResult;
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 20 && (data[0] & 0xFF) == SOURCE_CMD_ID) {

            // Byte 1 numbers the reply frame. Frames 0, 1 and 2 each add 18 bytes from offset 2
            // and frame 3 adds 10, so one frame of each gives 64 bytes.
            if ((data[1] & 0xFF) == 0x00 || (data[1] & 0xFF) == 0x01 || (data[1] & 0xFF) == 0x02) {

                byte[] sub = new byte[18];
                System.arraycopy(data, 2, sub, 0, 18);

                signatureBuffer = com.brirotro.sdk.common.utils.ArrayUtils.addAll(signatureBuffer, sub);

            } else if (((data[1] & 0xFF) == 0x03)) {
                byte[] sub = new byte[10];
                System.arraycopy(data, 2, sub, 0, 10);
                signatureBuffer = com.brirotro.sdk.common.utils.ArrayUtils.addAll(signatureBuffer, sub);

                // The checksum is big-endian in bytes 12 and 13, so 0x01 and 0x2C give 300. A
                // frame whose byte 1 is above 3 passes the outer check but is ignored.
                int checkSum = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);

                verifySignature(signatureBuffer, checkSum);
            }

        } else {
            onDataParseError(data);
        }
    }

    /**
     * Converts each byte to a signed int and runs getCheckSum with bounds 0 and copy.length - 1. A
     * mismatch reports a parse error; a match drops the zero bytes and casts the rest to
     * characters.
     */
    public final void verifySignature(byte[] expected, int checkSum) {
        int[] copy = new int[expected.length];
        for (int i = 0; i < expected.length; i++) {
            copy[i] = ByteUtils.byte2SignedInt(expected[i]);
        }
        int byteCheckSum = getCheckSum(copy, 0, copy.length - 1);

        if (byteCheckSum != checkSum) {
            onDataParseError(expected);
            return;
        }

        Map<String, Object> result = new HashMap<>();
        StringBuilder ret = new StringBuilder();
        for (int buffer : expected) {
            if (buffer != 0)
                ret.append((char) buffer);
        }
        result.put("signature", ret.toString());
        onComplete(result);
    }

    @Override
    public int getType() {
        return 2007;
    }

}
