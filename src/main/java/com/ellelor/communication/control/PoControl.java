package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.PoInsSet;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the PO family on BLE. Commands are queued in the cache and end on their action or
 * "error_po".
 */
public class PoControl implements DeviceControl {
	
	private PoInsSet insSet;
	private BaseComm baseComm;
	private String mac;
	private CommandCacheControl commandCache;
    private InsCallback insCallback;
    private final String model;
    private BaseCommCallback commCallback;

	public PoControl(Context context, BaseComm baseComm, BleComm bleComm, String mUID, String mac, String model,
			InsCallback insCallback, BaseCommCallback commCallback) {
		this.baseComm = baseComm;
		this.mac = mac;
		this.model = model;
        this.insCallback = insCallback;
		this.commCallback = commCallback;
		// Registering the cache replaces any cache already stored for the same MAC.
		insSet = new PoInsSet(context, this.baseComm, bleComm, mUID, mac, model, insCallback, commCallback);
		commandCache = new CommandCacheControl(this.mac, this.model, "error_po");
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(this.mac, commandCache);
	}
	
	@Override
	@Deprecated
	public void destroy() {
		if(insSet!=null){
			insSet.destroy();
			insSet = null;
		}
	}
	
	@Override
	public void disconnect(){
		baseComm.disconnect(mac);
	}
	
	/**
	 * This function is used to get device's current battery status.
	 * 
	 * <br><br>
	 * <b>action </b>"battery_po"
	 * 
	 */
	public void getBattery() {
		if(insSet!=null) {
			sendUntimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getBattery();
				}
			}, "battery_po", "error_po");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to get device's features.
	 * 
	 */
	public void getFeatures(){
		insSet.getFeatures();
	}
	
	/**
	 * This function is used to get device's offline record.
	 * 
	 * <br><br>
	 * <b>action </b>"error_po"
	 * <p><b>description </b>indicates invalid state.</p> 
	 */
	public void getRecord() {
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getRecord();
				}
			}, "continuous_cpo", "error_po");
		} else {
			notifyInvalidState();
		}
	}
	
	/**
	 * This function is used to get device's continuous check.
	 * 
	 * <br><br>
	 * <b>action </b>"error_po"
	 * <p><b>description </b>indicates invalid state.</p> 
	 * or <br><br>
	 * <b>action </b>"continuous_cpo"
	 * 
	 */
	public void getContinuous() {
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getContinuous();
				}
			}, "continuous_cpo", "error_po");
		} else {
			notifyInvalidState();
		}
	}
	
	/**
	 * This function is used to get device's current spot data.
	 * 
	 * <br><br>
	 * <b>action </b>"error_po"
	 * <p><b>description </b>indicates invalid state.</p> 
	 * or <br><br>
	 * <b>action </b>"spot_check_cpo"
	 * 
	 */
	public void getSpotCheck() {
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getSpotCheck();
				}
			}, "spot_check_cpo", "error_po");
		} else {
			notifyInvalidState();
		}
	}
	

	@Override
	public void init() {
   	 	commCallback.onConnectionStateChange(mac, model, 1, 0, null);
	}
	
	// Queues the command without a timeout (-1) until one of the listed actions arrives.
	private void sendUntimed(ActionCallback actionCallback, String successAction, String ...errorAction) {
		List<String> needActions = new ArrayList<String>(1);
		needActions.add(successAction);
		needActions.addAll(Arrays.asList(errorAction));
		commandCache.addCommand(needActions, -1L, actionCallback);
	}
	
	// Queues the command with a 4500 ms timeout until one of the listed actions arrives.
	private void sendTimed(ActionCallback actionCallback, String successAction, String ...errorAction) {
		List<String> needActions = new ArrayList<String>(1);
		needActions.add(successAction);
		needActions.addAll(Arrays.asList(errorAction));
		commandCache.addCommand(needActions, 4500L, actionCallback);
	}
	
    /**
     * Reports error 101 under "error_po", using the keys "error_num" and "description".
     */
    private void notifyInvalidState(){
    	JSONObject js = new JSONObject();
        try {
        	js.put("error_num", 101);
			js.put("description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(mac, model, "error_po", js.toString());
	}

}
