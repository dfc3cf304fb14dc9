/*
 * Scan callbacks with empty defaults, so implementers override only the events they need;
 * ScanEventPoster calls them on its handler's thread.
 */
package com.brirotro.sdk.common.ble.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.common.ble.listener.BleListener;

public interface BleScanListener extends BleListener {
    default void onStart() {
    }

    default void onScanResult(ScanResult result) {
    }

    default void onError(int error, final String message) {
    }

    default void onStop() {
    }
}
