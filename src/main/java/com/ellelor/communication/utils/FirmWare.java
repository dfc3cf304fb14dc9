/*
 * Holds a firmware image's header fields as raw byte arrays, plus two lists that start empty. The
 * class has no setters or add methods, so the lists grow only through the list objects the getters
 * return. getFwAmount is just the size of the parts list. toString prints the header fields in hex
 * but gives only the sizes of the two lists.
 */
package com.ellelor.communication.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A firmware image prepared for upgrade: its version, size and CRC header fields, one
 * FirmwareInfo a part, and the CRC of each block sent.
 */
public class FirmWare {
    private byte[] fwVer;
    private byte[] fwSize;
    private byte[] crcCode;
    private byte[] blockNum;
    private List<FirmwareInfo> fwList = new ArrayList<FirmwareInfo>();
    private List<byte[]> crcList = new ArrayList<byte[]>();

    /**
     * Holds one part's fields as raw bytes and exposes only getters.
     */
    public static class FirmwareInfo {
        private byte[] fwVerN;
        private byte[] fwSizeN;
        private byte[] fwCipherCrc;
        private byte[] fwTextCrc;

        public byte[] getFwVerN() {
            return fwVerN;
        }

        public byte[] getFwSizeN() {
            return fwSizeN;
        }

        public byte[] getFwCipherCrc() {
            return fwCipherCrc;
        }

        public byte[] getFwTextCrc() {
            return fwTextCrc;
        }
    }

    public byte[] getFwVer() {
        return fwVer;
    }


    public byte[] getFwSize() {
        return fwSize;
    }


    public byte[] getCrcCode() {
        return crcCode;
    }


    public byte[] getBlockNum() {
        return blockNum;
    }


    public List<FirmwareInfo> getFwList() {
        return fwList;
    }

    public int getFwAmount() {
        return fwList.size();
    }

    /**
     * Returned as a raw List whose elements are the byte[] CRCs of crcList, so readers must cast
     * each one.
     */
    public List getCrcList() {
        return crcList;
    }

    @Override
    public String toString() {
        return "FirmWare{fwVer=" + ByteBufferUtil.Bytes2HexString(fwVer)
                + ", fwSize=" + ByteBufferUtil.Bytes2HexString(fwSize)
                + ", crcCode=" + ByteBufferUtil.Bytes2HexString(crcCode)
                + ", blockNum=" + ByteBufferUtil.Bytes2HexString(blockNum)
                + ", parts=" + fwList.size() + ", blocks=" + crcList.size() + "}";
    }
}
