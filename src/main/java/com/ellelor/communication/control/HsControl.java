/*
 * Controls one scale connection by pairing an HsInsSet, which carries out the device instructions,
 * with a CommandCacheControl that queues battery and measurement requests. The cache is published
 * in the device manager's shared map under this device's address. Each public request first checks
 * that the instruction set still exists. If it does, the request queues an ActionCallback that
 * calls into it; if not, it reports error 101 through the instruction callback. destroy() releases
 * the instruction set, so every later request only produces that error.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.HsInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HsControl implements DeviceControl {

	@SuppressWarnings("unused")
	private final String className = getClass().getName();

	private Context context;
	private BaseComm baseComm;
	private String address;
	private String model;

	private InsCallback insCallback;
	private BaseCommCallback commCallback;

	private HsInsSet insSet;

	private CommandCacheControl commandCache;

	public HsControl(Context context, BaseComm baseComm, BleComm bleComm, String name, String address,
			String model, InsCallback insCallback, BaseCommCallback commCallback) {
		this.baseComm = baseComm;
		this.context = context;
		this.address = address;
		this.model = model;
		this.insCallback = insCallback;
		this.commCallback = commCallback;
		insSet = new HsInsSet(context, baseComm, bleComm, name, address, model, insCallback, commCallback);

		commandCache = new CommandCacheControl(address, model, "error_hs");
		// Publishes the cache in the manager's shared map, keyed by this device's address.
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(address, commandCache);
	}

	@Override
	public void destroy() {
		if (insSet != null) {
			insSet.destroy();
			// Nulling the field makes getBattery, getMeasurement and getFeature report the
			// invalid-state error from now on.
			insSet = null;
		}
	}

	@Override
	public void init() {
		// Reports connection state to the comm callback directly, without sending anything to the
		// device.
		commCallback.onConnectionStateChange(address, model, 1, 0, null);
	}

	@Override
	public void disconnect() {
		baseComm.disconnect(address);
	}

	/**
	 * Adds a scale command to the cache queue without a timeout.
	 * 
	 * @param ac
	 *            action Callback
	 * @param msgId
	 *            message id
	 * @param args
	 *            args
	 */
	private void sendCommand(ActionCallback ac, String msgId, String... args) {
		// The message id always comes first, then the arguments; for example, "battery_chs" with
		// no arguments becomes ["battery_chs"].
		List<String> args1 = new ArrayList<String>(1);
		args1.add(msgId);
		args1.addAll(Arrays.asList(args));
		commandCache.addCommand(args1, -1L, ac);
	}

	/**
	 * Adds a scale command to the cache queue with a 4500 ms timeout.
	 * 
	 * @param ac
	 *            action Callback
	 * @param msgId
	 *            message id
	 * @param args
	 *            args
	 */
	private void sendCommandWithTimeout(ActionCallback ac, String msgId,
			String... args) {
		List<String> args1 = new ArrayList<String>(1);
		args1.add(msgId);
		args1.addAll(Arrays.asList(args));
		commandCache.addCommand(args1,
				4500L, ac);
	}

	public void getBattery() {
		if (insSet != null) {
			sendCommand(new ActionCallback() {

				@Override
				public void execute() {
					// Runs only when the cache dispatches this command, not at the moment it is
					// queued.
					insSet.getBattery();
				}
			}, "battery_chs");
		} else
			notifyInvalidState();
	}

	public void getMeasurement() {
		if (insSet != null) {
			sendCommandWithTimeout(new ActionCallback() {

				@Override
				public void execute() {
					insSet.getMeasurement();
				}
			}, "com.msg.chs.measurement");
		} else
			notifyInvalidState();
	}

    public void getFeature() {
        if (insSet != null) {
            // Unlike the other requests, this goes straight to the instruction set, bypassing the
            // command cache and any timeout.
            insSet.getFeature();
        } else
            notifyInvalidState();
    }
	
	/**
	 * Sends {"error_num":101,"error_description":"Invalid state."} under "error_hs", the same name
	 * the cache was created with.
	 */
	private void notifyInvalidState() {
		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("error_num", 101);
			callbackJson.put("error_description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(address, model, "error_hs",
				callbackJson.toString());
	}
}
