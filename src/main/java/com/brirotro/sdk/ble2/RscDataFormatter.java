package com.brirotro.sdk.ble2;

import no.nordicsemi.android.ble.data.Data;

/**
 * A utility class that turns a Running Speed and Cadence Measurement packet into a human-readable
 * line for the log.
 *
 * <p>Layout: flags (bit 0 stride length present, bit 1 total distance present, bit 2 running),
 * speed (uint16, 1/256 m/s), cadence (uint8, steps per minute), then the optional stride length
 * (uint16, cm) and total distance (uint32, 1/10 m).
 */
public class RscDataFormatter {

    public static String format(final Data data) {
        // Flags (1), speed (2) and cadence (1) make the 4 bytes read before any optional field.
        if (data.size() < 4) {
            return "Invalid data syntax: " + data;
        }
        int offset = 0;
        final int flags = data.getIntValue(Data.FORMAT_UINT8, offset++);
        final boolean strideLengthPresent = (flags & 0x01) != 0;
        final boolean totalDistancePresent = (flags & 0x02) != 0;
        final boolean running = (flags & 0x04) != 0;

        // Speed is in 1/256 m/s: raw 768 (0x0300) prints 3.00 m/s.
        final float speed = data.getIntValue(Data.FORMAT_UINT16, offset) / 256.0f;
        offset += 2;
        final int cadence = data.getIntValue(Data.FORMAT_UINT8, offset++);

        final StringBuilder builder = new StringBuilder();
        builder.append(String.format(java.util.Locale.US, "Speed: %.2f m/s, Cadence: %d RPM", speed, cadence));
        if (strideLengthPresent && data.size() >= offset + 2) {
            builder.append(", Stride length: ").append(data.getIntValue(Data.FORMAT_UINT16, offset)).append(" cm");
            offset += 2;
        }
        // Distance is in 1/10 m: raw 12345 prints 1234.5 m. Either optional field is skipped when
        // too few bytes remain.
        if (totalDistancePresent && data.size() >= offset + 4) {
            builder.append(String.format(java.util.Locale.US, ", Total distance: %.1f m",
                    data.getIntValue(Data.FORMAT_UINT32, offset) / 10.0f));
        }
        // Taken from bit 2 alone, so a clear bit always prints WALKING.
        builder.append(running ? ", Status: RUNNING" : ", Status: WALKING");
        return builder.toString();
    }
}
