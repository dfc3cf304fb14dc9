/*
 * Receives device callbacks and routes them. Reset, payload and battery queries go to a
 * BatteryDataHandler built from the connection. Raw frames are optionally decrypted and then sent
 * to one of four receivers according to the type in byte 2. The receivers are created once per
 * dispatcher, so any packet state they hold carries across frames.
 */
package com.brirotro.sdk.battery2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.blemanager.DataCipher;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.poster.DeviceCallbacks;

public class PacketDispatcher implements DeviceCallbacks {
	public PacketParser packetParser = new PacketParser();
	public ModeOneReceiver streamHandler = new ModeOneReceiver();
	public ModeTwoReceiver modeHandler = new ModeTwoReceiver();
	public ModeThreeReceiver stateHandler = new ModeThreeReceiver();

	public BatteryDataHandler parser;
	public Device device;
	public DataReceiveListener listener;

	public PacketDispatcher(DeviceConnection deviceMaster, Device device, DataReceiveListener listener) {
		this.parser = new BatteryDataHandler(deviceMaster, device, listener);
		this.device = device;
		this.listener = listener;
	}

	@Override
	public void onReset() {
		parser.reset();
		// Only the battery handler and the stream receiver's timestamps are reset; the other three
		// receivers keep their state.
		streamHandler.resetTimestamps();
	}

	@Override
	public void onPayload(byte[] data) {
		parser.handleBatteryData(data);
	}

	@Override
	public BatteryInfo onBatteryInfo(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
		return parser.parseBatteryInfo(chargeState, voltageLevel, voltageByteArray);
	}

	@Override
	public void onFrame(byte[] data) {
		// The cipher step runs before the type check, so byte 2 is read only after decryptPayload
		// has been called on the same array.
		if (DeviceInfoUtils.isEncryption(device)) {
			DataCipher.decryptPayload(data, device.getName(), DeviceInfoUtils.getHwVersion(device));
			LogUtils.v(device.getId() + ", data\u258cdecrypted: " + ByteUtils.getRawData(data));
		}
		// byte 2 holds the frame type
		if (data[2] == 0) {
			packetParser.receiveData(device, data, listener);
		} else if (data[2] == 1 || data[2] == 2) {
			streamHandler.receiveData(device, data, listener);
		} else if (data[2] == 3) {
			modeHandler.receiveData(device, data, listener);
		} else if (data[2] == 5 || data[2] == 6) {
			stateHandler.receiveData(device, data, listener);
		}
	}

	/**
	 * Accepts the same type set that onFrame routes, so the two must change together; like
	 * onFrame, it reads index 2 without checking the length.
	 */
	public static boolean isSupportedType(byte[] data) {
		return data[2] == 0 || data[2] == 1 || data[2] == 2 || data[2] == 3 || data[2] == 5 || data[2] == 6;
	}
}
