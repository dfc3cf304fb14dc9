/*
 * Callback type that RSCManager forwards parsed running speed and cadence measurements to,
 * combined with the device bridge.
 */
package com.brirotro.no.nordicsemi.android.nrftoolbox.rsc;

import com.brirotro.sdk.bridge.DeviceBridge;
import no.nordicsemi.android.ble.common.profile.rsc.RunningSpeedAndCadenceMeasurementCallback;

interface RSCCallbacks extends DeviceBridge, RunningSpeedAndCadenceMeasurementCallback {
}
