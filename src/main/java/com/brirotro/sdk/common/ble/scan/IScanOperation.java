/*
 * Starts and stops a scan, keyed by the listener passed in.
 */
package com.brirotro.sdk.common.ble.scan;

public interface IScanOperation {

    void startScan(ScanOptions options, BleScanListener listener);

    void stopScanning(BleScanListener listener);
}
