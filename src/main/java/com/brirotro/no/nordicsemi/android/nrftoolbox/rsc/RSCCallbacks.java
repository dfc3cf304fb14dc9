package com.brirotro.no.nordicsemi.android.nrftoolbox.rsc;

import com.brirotro.sdk.bridge.DeviceBridge;
import com.brirotro.sdk.rsc.RscMeasurementListener;

/**
 * Lets mCallbacks act as a device bridge and also receive RSC measurements.
 */
interface RSCCallbacks extends DeviceBridge, RscMeasurementListener {
}
