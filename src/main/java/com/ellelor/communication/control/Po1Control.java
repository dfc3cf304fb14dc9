/*
 * Drives one device through Po1Prot. The constructor creates the protocol object and a
 * CommandCacheControl registered under the device mac in the shared manager. getBattery and
 * openBuzzer wrap their Po1Prot call in an ActionCallback and queue it with the actions that end
 * it. When prot is missing they skip the queue and notify the caller with "action_error_po1". init
 * starts the exchange by calling identify directly.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.Po1Prot;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Po1Control implements DeviceControl {
	
	private static final String TAG = "Po1Control";
	private BaseComm baseComm;
	private String mac;
	private Po1Prot prot;
	private InsCallback insCallback;
	private CommandCacheControl commandCache;
	private final String model;

	public Po1Control(String mUID, Context context, String type, BaseComm baseComm,
			String mac, String model, BaseCommCallback commCallback,
			InsCallback insCallback) {
		this.baseComm = baseComm;
		this.mac = mac;
		this.model = model;
		this.insCallback = insCallback;
		prot = new Po1Prot(mUID, context, this.baseComm, mac, type, model, commCallback, insCallback);
		// "action_error_po1" is also the error action that both queued commands wait for, and the
		// action that notifyInvalidState sends.
		this.commandCache = new CommandCacheControl(this.mac, this.model, "action_error_po1");
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
	}
	
	/**
	 * Nothing is released here, so prot and the registered command cache stay in place after
	 * destroy.
	 */
	@Override
	public void destroy() {
	}
	
	@Override
	public void disconnect() {
		baseComm.disconnect(mac);
	}
	
	/**
	 * This function is used to get device's current battery status.
	 * 
	 * <br><br>
	 * <b>action </b>"action_get_battery"
	 * 
	 */
	public void getBattery() {
		if (prot != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					prot.getBattery();
				}
			}, "action_get_battery", "action_error_po1");
		} else {
			notifyInvalidState();
		}
	}

	@Override
	public void init() {
		prot.identify();
	}
	
	/**
	 * This function is used to open or close device's buzzer.
	 * 
	 * @param open<br>
	 * <b> True </b>open device's buzzer.<br>
	 * <b> False </b>close device's buzzer.
	 * 
	 * <br><br>
	 * <b>action </b>"action_set_buzzer"
	 * 
	 */
	public void openBuzzer(final boolean open) {
		if (prot != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					// The flag goes to the device as an int: true becomes 1 and false becomes 0.
					if (open) {
						prot.openBuzzer(1);
					} else {
						prot.openBuzzer(0);
					}
				}
			}, "action_set_buzzer", "action_error_po1");
		} else {
			notifyInvalidState();
		}
	}
	
	// Queues the command with a 4500 ms timeout until one of the listed actions arrives.
	private void sendTimed(ActionCallback actionCallback, String successAction, String ... errorAction) {
		// For example, getBattery builds the list [action_get_battery, action_error_po1]. The
		// initial capacity of 1 just grows as the error actions are added.
		List<String> needActions = new ArrayList<String>(1);
		needActions.add(successAction);
		needActions.addAll(Arrays.asList(errorAction));
		commandCache.addCommand(needActions, 4500L, actionCallback);
	}

	private void notifyInvalidState(){
    	// The payload carries error code 101 under the keys error_id and error_description.
    	// Po3Control and Pt3sbtControl use other key names for the same code.
    	JSONObject js = new JSONObject();
        try {
        	js.put("error_id", 101);
			js.put("error_description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(mac, model, "action_error_po1", js.toString());
	}

}
