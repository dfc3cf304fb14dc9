package com.brirotro.sdk.events;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;

import no.nordicsemi.android.ble.data.Data;

/**
 * Turns a BLE notification into a single int value and passes it on through onDeviceEvent.
 */
public abstract class AbstractDataParser implements ProfileDataCallback, DeviceEventListener {
	
	@Override
	public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
		// At least 2 bytes are needed (flags plus value). Shorter data goes to
		// onInvalidDataReceived and no event is sent.
		if (data.size() < 2) {
			onInvalidDataReceived(device, data);
			return;
		}
		// Bit 0 of the flags byte selects a 16-bit instead of an 8-bit value
		int offset = 0x11;
		// This variable holds a Nordic Data format constant, not a position. 0x11 is unsigned
		// 8-bit and 0x12 unsigned 16-bit; the low nibble is the byte length.
		if ((data.getIntValue(0x11, 0) & 0x01) != 0)
			offset += 0x01;
		// Requires flags plus value: 2 bytes for 8-bit, 3 bytes for 16-bit.
		if (data.size() < (offset & 0x0F) + 1) {
			onInvalidDataReceived(device, data);
			return;
		}
		onDeviceEvent(device, data.getIntValue(offset, 1));
	}
}
