package com.ellelor.communication.ins;

/**
 * Key material for the identify handshake of IdentifyIns: the device's mac (12 hex digits, colons
 * allowed) as 6 bytes at the start of a zeroed 16-byte block.
 */
class GenerateKap {

    public byte[] getKa(String mac) {
        byte[] out = new byte[16];
        String hex = mac == null ? "" : mac.replace(":", "");
        for (int i = 0; i + 1 < hex.length() && i / 2 < out.length; i += 2) {
            out[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return out;
    }
}
