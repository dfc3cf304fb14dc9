/*
 * Drives one ABI device by wrapping an AbiInsSet instruction set and a CommandCacheControl. The
 * constructor registers that cache in the iHealthDevicesManager map under mac, which is taken from
 * the userName argument. getBattery and startMeasure queue their instruction in the cache with the
 * action names tied to its outcome and a timeout, while interruptMeasure sends at once.
 */
package com.ellelor.communication.privatecontrol;

import android.content.Context;

import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.control.DeviceControl;
import com.ellelor.communication.ins.AbiInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.Arrays;

/**
 * 踝臂指数
 *
 */
public class AbiControlSub implements DeviceControl {

	private Context context;
	private BaseComm comm;
	private AbiInsSet insSet;
	private CommandCacheControl commandCache;
	private String mac;

	public AbiControlSub(Context context, BaseComm comm, BaseCommProtocol protocol, String deviceType,String userName, String passWord, String ip, InsCallback insCallback,BaseCommCallback commCallback) {
		this.context=context;
		this.comm=comm;
		// mac is the userName argument; it keys the cache and its map entry.
		this.mac=userName;
		insSet=new AbiInsSet(context, comm, protocol, deviceType,userName, passWord, ip, insCallback,commCallback);
		commandCache = new CommandCacheControl(mac, null, "error_abi");
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
	}

	@Override
	public void init() {
		insSet.identify();
	}

	@Override
	public void disconnect() {
		comm.disconnect();
	}

	@Override
	public void destroy() {
		
	}

	public void getBattery(){
		String [] needAction = {
				"battery_abi",
				"error_abi",
				"action_communication_timeout"
		};
		// Queued with a 4500 ms timeout; the battery, error or communication-timeout action is
		// listed as the outcome of the request.
		commandCache.addCommand(Arrays.asList(needAction), 4500L, new ActionCallback() {
			@Override
			public void execute() {
				insSet.getBatteryLevel();
			}
		});
	}

	/**
	 * Bypasses the command cache, so it is sent even while a queued command is pending.
	 */
	public void interruptMeasure(){
		insSet.interruptMeasure();
	}


	public void startMeasure(){
		String clearActions[] = {
				"online_result_bp",
				"stop_app",
				"stop_device",
				"error_abi"
		};
		// Queued with -1L as timeout, unlike the 4500 ms used for the battery request.
		commandCache.addCommand(Arrays.asList(clearActions), -1L, new ActionCallback() {
			@Override
			public void execute() {
				insSet.startMeasure();
			}
		});
	}



}
