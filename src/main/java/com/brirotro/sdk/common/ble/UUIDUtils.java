package com.brirotro.sdk.common.ble;

import java.util.UUID;

public class UUIDUtils {

    /**
     * @return the 32-bit short form of a Bluetooth UUID: its first 8 hex digits, e.g. "00002a37"
     * for 00002a37-0000-1000-8000-00805f9b34fb
     */
    public static String to32BitsString(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        // The unsigned shift keeps the top 32 bits positive, so values above 0x7fffffff print
        // without a sign.
        return String.format("%08x", uuid.getMostSignificantBits() >>> 32);
    }
}
