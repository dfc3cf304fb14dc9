package com.brirotro.sdk.sensorstatus;

import no.nordicsemi.android.ble.common.profile.glucose.GlucoseMeasurementCallback;

/**
 * Sensor Status Annunciation field of a glucose measurement (Bluetooth SIG glucose profile).
 */
public class SensorStatusAnnunciation {

    /**
     * The status flags read from the 16-bit mask (Nordic's GlucoseStatus); status keeps the mask.
     */
    public static class Status extends GlucoseMeasurementCallback.GlucoseStatus {
        public final int status;

        /**
         * super decodes the flag bits from mask, and status keeps the raw value for callers
         * needing the bits.
         */
        public Status(int mask) {
            super(mask);
            this.status = mask;
        }
    }
}
