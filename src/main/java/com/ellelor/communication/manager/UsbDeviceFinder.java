/*
 * Lists attached USB devices through UsbManager and returns the first one whose vendor ID and
 * product ID match. findDecg3UsbDevice checks one fixed pair, while findUsbDeviceByIds checks a
 * table of nine pairs. Both return null when nothing matches. DiscoveryUtil always tries the DECG3
 * lookup first and falls back to the table only when it finds nothing.
 */
package com.ellelor.communication.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class UsbDeviceFinder {
    /**
     * 按 vendorId / productId 查找常规USB设备
     */
    static public UsbDevice findUsbDeviceByIds(Context context) {
        int vid;
        int pid;
        UsbManager mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> mDeviceList = mManager.getDeviceList();

        // HashMap iteration order is unspecified, so with several matching devices attached, which
        // one is returned is not fixed.
        for (Map.Entry<String, UsbDevice> entry : mDeviceList.entrySet()) {
            vid = entry.getValue().getVendorId();
            pid = entry.getValue().getProductId();

            // Vendor ID and product ID must match as a pair. For example, vendor 0x403 with
            // product 0x6001 is accepted, but vendor 0x403 with product 0x2303 is not.
            if (vid == 0x45e && pid == 0x2b0) {
                return entry.getValue();

            } else if (vid == 0x403 && pid == 0x6001) {
                return entry.getValue();

            } else if (vid == 0x403 && pid == 0x6014) {
                return entry.getValue();

            } else if (vid == 0x403 && pid == 0x6010) {
                return entry.getValue();

            } else if (vid == 0x403 && pid == 0x6011) {
                return entry.getValue();

            } else if (vid == 0x403 && pid == 0x6015) {
                return entry.getValue();

            } else if (vid == 0x584 && pid == 0xb020) {
                return entry.getValue();

            } else if (vid == 0x67b && pid == 0x2303) {
                return entry.getValue();

            } else if (vid == 0x67b && pid == 0xb020) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 查找DECG3 USB设备
     */
    public static UsbDevice findDecg3UsbDevice(Context context) {
        final int DECG3_PRODUCT_ID = 0x0004;
        final int DECG3_VENDOR_ID = 0x2e30;

        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            return null;
        }

        HashMap<String, UsbDevice> mDeviceList = mUsbManager.getDeviceList();
        // The isEmpty check only skips building the iterator; an empty map would return null
        // either way.
        if (!mDeviceList.isEmpty()) {    //是否有 ECG_USB设备
            Iterator<UsbDevice> it = mDeviceList.values().iterator();
            while (it.hasNext()) {
                UsbDevice device = it.next();
                if ((device.getProductId() == DECG3_PRODUCT_ID)
                        && (device.getVendorId() == DECG3_VENDOR_ID)) {
                    return device;
                }
            }
        }
        return null;
    }
}
