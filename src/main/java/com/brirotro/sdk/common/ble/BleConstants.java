package com.brirotro.sdk.common.ble;

import java.util.UUID;

/**
 * Shared UUIDs; 0x2902 is the standard Bluetooth CCCD short form.
 */
public class BleConstants {

    /**
     * The Client Characteristic Configuration descriptor that switches notifications and
     * indications on and off.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
