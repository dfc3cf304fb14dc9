package com.brirotro.sdk.ble2;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.data.Data;

/**
 * A utility class that parses Alert Level byte array into a final, human-readable value.
 *
 * <p>Use {@link #describeAlertLevel(BluetoothGattCharacteristic)} or
 * {@link #describeAlertLevelData(Data)} for retrieving the parsed value.
 */
public class AlertLevelParser {

    public static String describeAlertLevel(final BluetoothGattCharacteristic characteristic) {
        return describeAlertLevelData(Data.from(characteristic));
    }

    public static String describeAlertLevelData(final Data data) {
        // Only the first byte is read, as unsigned, so the value is 0 to 255. For example, 0x05
        // returns "Reserved value (5)".
        final int value = data.getIntValue(Data.FORMAT_UINT8, 0);
        switch (value) {
            case 0x00:
                return "No Alert";
            case 0x01:
                return "Mild Alert";
            case 0x02:
                return "High Alert";
            default:
                return "Reserved value (" + value + ")";
        }
    }

}
