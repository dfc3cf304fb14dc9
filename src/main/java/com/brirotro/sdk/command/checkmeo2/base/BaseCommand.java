/*
 * Shared base for Checkme O2 commands. Subclasses build request frames with the static
 * little-endian helpers, and every request is written to one fixed characteristic. parseResponse
 * reassembles a reply: a chunk that begins with a valid acknowledgement header starts a
 * PackageData, each chunk is appended to it, and onResponse runs once the declared size is
 * reached. onResponse cuts out the payload, then either reports the device's error code or hands
 * the package to onRealParser, which subclasses override to decode the payload.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.ErrorCode;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public class BaseCommand extends RealCommand {

    /**
     * Reply being reassembled. It stays null until a chunk with a valid acknowledgement header
     * arrives, and while it is null other chunks are dropped.
     */
    public PackageData response;

    public BaseCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    /**
     * 0 matches no CommandType field, so getTypeName returns null unless a subclass overrides
     * getType.
     */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    @Override
    public void doWriteCharacter() {
        // Requests are written to the characteristic named by these two UUIDs for any command that
        // does not override this method.
        UUID sc = UUID.fromString("14839ac4-7d7e-415c-9a42-167340cf2339");
        UUID dataUUID = UUID.fromString("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3");
        super.doWriteCharacter(sc, dataUUID);
    }

    @Override
    public String getTypeName() {
        return CommandType.getTypeName(getType());
    }

    /**
     * Encodes only the low 16 bits, low byte first: 0x0102 gives {0x02, 0x01}, and 70000 (0x11170)
     * gives {0x70, 0x11}.
     */
    public static byte[] getLittleEndian(int data) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) data);
        return buf.array();
    }

    /**
     * Combines the first two bytes with ByteUtils and re-encodes the value as two little-endian
     * bytes, so the array needs at least two bytes.
     */
    public static byte[] getLittleEndian(byte[] data) {
        int value = ByteUtils.twoByteToUnsignedInt(data[0], data[1]);
        return getLittleEndian((short) value);
    }

    /**
     * Returns 1000 for one branch code in the device extras and 4000 otherwise, including when the
     * extras or the key are missing.
     */
    public static long getRTSWaveFormDataIntervalTime(Map<String, Object> extra) {
        if (extra != null && extra.containsKey("BranchCode")) {
            String code = (String) extra.get("BranchCode");
            if (code.equalsIgnoreCase("2B010101")) {
                return 1000;
            }
        }
        return 4000;
    }

    /**
     * True only when the extras carry one of three listed branch codes, compared without case;
     * GetRealTimeData uses this to choose its payload layout.
     */
    public static boolean isDeviceValid(Map<String, Object> extras) {
        if (extras != null && extras.containsKey("BranchCode")) {
            String code = (String) extras.get("BranchCode");
            if (code.equalsIgnoreCase("21070000")) {
                return true;
            }
            if (code.equalsIgnoreCase("2B010101")) {
                return true;
            }
            if (code.equalsIgnoreCase("27012001")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reply starts with 0x55 followed by the command byte and its complement: 0x00/0xFF
     * (ACKCMD_OK) or 0x01/0xFE (ACKCMD_BAD). A chunk shorter than three bytes never matches.
     */
    private boolean isAckStart(Data data) {
        return data.size() >= 3
                && (data.getByte(0) & 0xFF) == 0x55
                && (((data.getByte(1) & 0xFF) == 0
                && (0xFF == (data.getByte(2) & 0xFF)))
                || ((1 == (data.getByte(1) & 0xFF))
                && 0xFE == (data.getByte(2) & 0xFF)));
    }

    @Override
    public void parseResponse(byte[] values) {
        Data data = new Data(values);
        if (isAckStart(data) && data.size() >= 7 && response == null) {
            // Bytes 5-6 hold the payload length, little-endian. Read as a signed short, lengths of
            // 0x8000 and above come out negative, and then no package is started.
            short bufLen = ByteBuffer.wrap(new byte[]{data.getByte(5), data.getByte(6)}).order(ByteOrder.LITTLE_ENDIAN).getShort();
            if (bufLen >= 0) {
                response = new PackageData();
                response.header = data.getByte(0);
                response.CMD = data.getByte(1);
                response.nCMD = data.getByte(2);
                response.packageNumber = ByteBuffer.wrap(new byte[]{data.getByte(3), data.getByte(4)}).order(ByteOrder.LITTLE_ENDIAN).getShort();
                response.bufSize = bufLen;
                // 7 header bytes (header, CMD, nCMD, two for the package number, two for the
                // length), then the payload, then 1 CRC byte; a 4-byte payload gives 12.
                response.totalSize = 1 + 1 + 1 + 2 + 2 + bufLen + 1;
            }
        }
        if (response != null) {
            // The whole chunk is appended, header included, so the payload starts at index 7 of
            // the assembled data.
            response.addBytes(data.getValue());
            if (response.isFull()) {
                onResponse(response.getData());
            }
        }
    }

    @Override
    public void onResponse(final byte[] value) {
        response.buf = Arrays.copyOfRange(response.data, 7, 7 + response.bufSize);
        if (response.CMD == CommandACK.ACKCMD_BAD) {
            // On a BAD acknowledgement, the first four payload bytes are read as a little-endian
            // int error code and looked up in ErrorCode.
            response.buf = Arrays.copyOfRange(response.data, 7, 11);
            int errorCode = ByteBuffer.wrap(response.buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
            onError(errorCode, ErrorCode.getMessage(errorCode));
        } else {
            onRealParser(response);
        }
    }

    /**
     * Default for replies with nothing to decode: finish without a result.
     */
    public void onRealParser(PackageData response) {
        onComplete();
    }
}
