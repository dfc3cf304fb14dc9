package com.brirotro.sdk.ble2;

import no.nordicsemi.android.ble.data.Data;

/**
 * A utility class that turns a Heart Rate Measurement packet into a human-readable line for the
 * log.
 *
 * <p>Layout: flags (bit 0 value is uint16, bits 1-2 sensor contact, bit 3 energy expended present,
 * bit 4 RR intervals present), heart rate (uint8 or uint16, bpm), then the optional energy
 * expended (uint16, kJ) and RR intervals (uint16 each, 1/1024 s).
 */
public class HeartRateDataFormatter {

    /**
     * Needs at least flags plus one heart-rate byte. A 16-bit value is checked again below,
     * because here a 2-byte packet still passes.
     */
    public static String format(final Data data) {
        if (data.size() < 2) {
            return "Invalid data syntax: " + data;
        }
        int offset = 0;
        final int flags = data.getIntValue(Data.FORMAT_UINT8, offset++);
        final boolean value16bit = (flags & 0x01) != 0;
        // Bits 1-2 shifted down: flags 0x06 gives 3 (detected) and 0x04 gives 2 (not detected). 0
        // and 1 both print "Not Supported".
        final int sensorContactStatus = (flags & 0x06) >> 1;
        final boolean energyExpendedPresent = (flags & 0x08) != 0;
        final boolean rrIntervalsPresent = (flags & 0x10) != 0;

        // A 16-bit rate needs 3 bytes (flags plus two), more than the first check ensures.
        if (data.size() < 1 + (value16bit ? 2 : 1)) {
            return "Invalid data syntax: " + data;
        }
        final int heartRate = data.getIntValue(value16bit ? Data.FORMAT_UINT16 : Data.FORMAT_UINT8, offset);
        offset += value16bit ? 2 : 1;

        final StringBuilder builder = new StringBuilder();
        builder.append("Heart Rate Measurement: ").append(heartRate).append(" bpm");
        switch (sensorContactStatus) {
            case 2:
                builder.append(",\nSensor Contact Not Detected");
                break;
            case 3:
                builder.append(",\nSensor Contact Detected");
                break;
            default:
                builder.append(",\nSensor Contact Not Supported");
                break;
        }
        // A flagged field that the packet is too short to hold is left out without notice. The
        // offset then stays where it is for the RR intervals.
        if (energyExpendedPresent && data.size() >= offset + 2) {
            builder.append(",\nEnergy Expended: ").append(data.getIntValue(Data.FORMAT_UINT16, offset)).append(" kJ");
            offset += 2;
        }
        if (rrIntervalsPresent && data.size() >= offset + 2) {
            builder.append(",\nRR Interval: ");
            // Reads every remaining whole pair as an RR interval. A raw 1024 prints 1000.00 ms,
            // and a trailing odd byte is ignored.
            for (; offset + 2 <= data.size(); offset += 2) {
                builder.append(String.format(java.util.Locale.US, "%.02f ms, ",
                        data.getIntValue(Data.FORMAT_UINT16, offset) * 1000.0f / 1024.0f));
            }
            // Drops the last ", ". The guard above ensures the loop ran at least once, so there is
            // always one to drop.
            builder.setLength(builder.length() - 2);
        }
        return builder.toString();
    }
}
