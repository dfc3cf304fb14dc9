/*
 * Chooses one battery parser per device from its firmware version and forwards every BatteryParser
 * call to it. The choice is made once, in the constructor, and stays fixed for the handler's
 * lifetime.
 */
package com.brirotro.sdk.frame;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.battery.BasicBatteryParser;
import com.brirotro.sdk.battery.BatteryParser;
import com.brirotro.sdk.battery.SmoothingBatteryParser;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

public class VersionedDeviceHandler implements BatteryParser {
	public DeviceConnection deviceMaster;
	public BatteryParser delegate;

	public VersionedDeviceHandler(DeviceConnection deviceMaster, Device device, DataReceiveListener listener) {
		this.deviceMaster = deviceMaster;
		String fwVersion = DeviceInfoUtils.getFwVersion(device);
		// A result of zero or more selects the basic parser and anything below selects the
		// smoothing parser. For example, firmware 1.3.9 compares below 1.4.0 and gets smoothing,
		// while 1.4.0 itself gets basic.
		int compare = VersionUtils.compareVersion(fwVersion, "1.4.0");
		if (compare >= 0) {
			this.delegate = new BasicBatteryParser(deviceMaster, device, listener);
		} else {
			this.delegate = new SmoothingBatteryParser(deviceMaster, device, listener);
		}

	}

	@Override
	public void destroy() {
		// Lifecycle calls go straight to the chosen delegate; the only other state the handler
		// holds is the stored connection.
		delegate.destroy();
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public void onDataReceived(byte[] btValues) {
		delegate.onDataReceived(btValues);
	}

	@Override
	public BatteryInfo parseBatteryInfo(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
		return delegate.parseBatteryInfo(chargeState, voltageLevel, voltageByteArray);
	}

}
