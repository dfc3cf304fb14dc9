/*
 * Keeps one NT13B device connection. The constructor builds the NT13BInsSet that talks to the
 * device and registers a CommandCacheControl for this mac with the shared device manager.
 * getMeasurement calls the instruction set directly and never uses that cache. destroy drops the
 * instruction set, context and transport.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.NT13BInsSet;
import com.ellelor.communication.manager.iHealthDevicesManager;

public class NT13BControl implements DeviceControl {

	private static final String TAG = "NT13BControl";
	private Context context;
	private CommandCacheControl commandCache;
	private BaseComm baseComm;
	private InsCallback insCallback;
	private BaseCommCallback commCallback;
	private NT13BInsSet insSet;
	private String mac, type;

	public NT13BControl(Context context, BaseComm baseComm, BleComm bleComm, String mUID, String mac, String type,
			InsCallback insCallback, BaseCommCallback commCallback) {
		this.baseComm = baseComm;
		this.context = context;
		this.mac = mac;
		this.type = type;
		this.commCallback = commCallback;
		this.insCallback = insCallback;
		insSet = new NT13BInsSet(context, baseComm, bleComm, mUID, mac, type, insCallback, commCallback);
		// The third argument is null, so this cache has no error action name.
		this.commandCache = new CommandCacheControl(this.mac, this.type, null);
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(this.mac, commandCache);
	}
	
	@Override
	public void destroy() {
		if (insSet != null) {
			insSet.destroy();
		}
		// insSet and baseComm are cleared even when insSet was already null. After this,
		// disconnect and getMeasurement have nothing to call, so they belong before destroy.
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
		// Reports a connection state change at once with the fixed values 1 and 0 and a null
		// payload. No identify exchange is sent.
		commCallback.onConnectionStateChange(mac, type, 1, 0, null);
	}

}
