/*
 * Pairs a scan's listener with its options; ScanTask reads both.
 */
package com.brirotro.sdk.common.ble.scan;

public class ScanWrapper {
    public BleScanListener listener;
    public ScanOptions options;
}
