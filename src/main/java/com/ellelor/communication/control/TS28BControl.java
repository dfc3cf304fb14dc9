/*
 * Keeps one TS28B device connection. The constructor creates the TS28BInsSet and registers a
 * CommandCacheControl under the mac with the shared manager. getMeasurement goes directly to the
 * instruction set without that cache, and init only reports a connection state.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.TS28BInsSet;
import com.ellelor.communication.manager.iHealthDevicesManager;

public class TS28BControl implements DeviceControl {
	private final String tag = "TS28BControl";
	private Context context;
	private CommandCacheControl commandCache;
	private BaseComm baseComm;
	private InsCallback insCallback;
	private BaseCommCallback commCallback;
	private TS28BInsSet insSet;
	private String mac, type;

	public TS28BControl(Context context, BaseComm baseComm, BleComm bleComm, String mUID, String mac, String type,
			InsCallback insCallback, BaseCommCallback commCallback) {
		this.baseComm = baseComm;
		this.context = context;
		this.mac = mac;
		this.type = type;
		this.commCallback = commCallback;
		this.insCallback = insCallback;
		insSet = new TS28BInsSet(context, baseComm, bleComm, mUID, mac, type, insCallback, commCallback);
		// A null error action is passed, the same as NT13BControl.
		this.commandCache = new CommandCacheControl(this.mac, this.type, null);
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(this.mac, commandCache);

	}
	
	@Override
	public void destroy() {
		if (insSet != null) {
			insSet.destroy();
		}
		// Clearing baseComm and insSet here means disconnect and getMeasurement must come before
		// destroy.
		insSet = null;
		context = null;
		baseComm = null;
	}
	@Override
	public void disconnect() {
		baseComm.disconnect(mac);
	}
	
	public void getMeasurement(){
		insSet.getMeasurement();
	}

	@Override
	public void init() {
		// Reports the fixed values 1 and 0 with a null payload at once, and sends no identify.
		commCallback.onConnectionStateChange(mac, type, 1, 0, null);
	}

}
