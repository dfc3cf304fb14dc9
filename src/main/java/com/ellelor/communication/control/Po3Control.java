/*
 * Drives a Po3 device through AcInsSet and also serves it to firmware upgrades. Battery, history,
 * measurement and Bluetooth-off requests are queued on a CommandCacheControl registered under the
 * mac, and each waits for its own action or "error_po". The inner UpDeviceControl, returned by
 * getUpDeviceControl, passes upgrade information, firmware data and upgrade state to the same
 * AcInsSet. When insSet is null, these requests send an "error_po" invalid-state notification
 * instead. disconnect defers to UpgradeControl while an upgrade runs.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.AcInsSet;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Po3Control implements DeviceControl {

	private final String model;
	private BaseComm baseComm;
	private String mac;
	private AcInsSet insSet;
	private InsCallback insCallback;
	private CommandCacheControl commandCache;
	/**
	 * This upgrade adapter shares insSet, mac and commandCache with the outer control. currentMac
	 * is stored here on its own, while isUpgradeState and setCurrentState key on the outer mac,
	 * not on currentMac.
	 */
	private UpDeviceControl upDeviceControl = new UpDeviceControl() {

		public String currentMac;

		@Override
		public void setInformation(List<Byte> bleList) {
			if (insSet != null) {
				insSet.setInfo(bleList);
				return;
			}
			notifyInvalidState();
		}

		@Override
		public void setData(FirmWare firmWare, List<byte[]> dataList) {
			if (insSet != null) {
				insSet.setFirmWare(firmWare, dataList);
				return;
			}
			notifyInvalidState();
		}

		@Override
		public void setCurrentMac(String mac) {
			currentMac = mac;
		}

		@Override
		public void judgeUpgrade(final DeviceInfoCallback callback) {
			if (insSet != null) {
				// The callback is handed to queryInformation when the cache runs the command. The
				// command ends on the info action or a device error within the 4500 ms limit.
				sendTimed(new ActionCallback() {

					@Override
					public void execute() {
						insSet.queryInformation(callback);
					}
				}, "action.up.device.up.info", "action.device.error");
				return;
			}
			notifyInvalidState();
		}

		@Override
		public void startUpgrade() {
			if (insSet != null) {
				// Queued with no timeout, so the command stays pending until finish, stop or a
				// device error arrives.
				sendUntimed(new ActionCallback() {
					@Override
					public void execute() {
						insSet.startUpdate();
					}
				}, "action.up.device.finish.up", "action.up.device.stop.up", "action.device.error");
				return;
			}
			notifyInvalidState();
		}

		@Override
		public void stopUpgrade() {
			if (insSet != null) {
				// Sent straight to insSet and does not pass through commandCache.
				insSet.stopUpdate();
				return;
			}
			notifyInvalidState();
		}

		@Override
		public String getCurrentMac() {
			return currentMac;
		}

		@Override
		public boolean isUpgradeState() {
			if (insSet != null) {
				return insSet.getCurrentState(mac);
			}
			// When insSet is gone this returns false instead of sending an invalid-state
			// notification.
			return false;
		}

		@Override
		public void setCurrentState(boolean currentState) {
			if (insSet != null) {
				insSet.setCurrentState(mac, currentState);
				return;
			}
			notifyInvalidState();
		}
		
	};

	public Po3Control(String mUID, Context context, String type, BaseComm baseComm, String mac, String model, BaseCommCallback commCallback, 
			InsCallback insCallback) {
		this.baseComm = baseComm;
		this.mac = mac;
		this.model = model;
		this.insCallback = insCallback;
		this.insSet = new AcInsSet(mUID, context, this.baseComm, mac, type, model, commCallback, insCallback);
		// "error_po" names this cache's error action and matches the action sent by
		// notifyInvalidState.
		this.commandCache = new CommandCacheControl(this.mac, this.model, "error_po");
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
	}

	@Override
	@Deprecated
	public void destroy() {
		// Only the first call destroys insSet. Later calls find it null and do nothing.
		if (insSet != null) {
			insSet.destroy();
			insSet = null;
		}
	}

	/**
	 * Turn PO device bluetooth off.
	 * <br><br>
	 * <b>action </b>"action_close_bluetooth"
	 * 
	 */
	public void closeBluetooth() {
		if (insSet != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.c5Ins();
				}
			}, "action_close_bluetooth", "action_close_bluetooth", "error_po");
			return;
		}
		notifyInvalidState();
	}

	@Override
	public void disconnect() {
		// While UpgradeControl reports an upgrade for this mac and model, only the upgrade is
		// stopped. baseComm.disconnect is not called on that path.
		if (UpgradeControl.getInstance().isUpgradeState(mac, model)) {
			UpgradeControl.getInstance().stopUpgrade(mac, model);
		} else {
			baseComm.disconnect(mac);
		}
	}

	/**
	 * This function is used to get device's current battery status.
	 * 
	 * <br><br>
	 * <b>action </b>"battery_po"
	 * 
	 */
	public void getBattery() {
		if (insSet != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.c1Ins();
				}
			}, "battery_po", "error_po");
			return;
		}
		notifyInvalidState();
	}

	/**
	 * Get the offline data.
	 * 
	 * <br><br>
	 * <b>action </b>"offlineData_po"
	 * 
	 * <br><br>
	 * <b>action </b>"noOfflineData_po"
	 * 
	 */
	public void getHistoryData() {
		if (insSet != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.a9Ins();
				}
			}, "offlineData_po", "noOfflineData_po", "error_po");
			return;
		}
		notifyInvalidState();
	}

	@Override
	public void init() {
		// identify is called directly rather than queued on commandCache.
		insSet.identify();
	}

	/**
	 * Start a measurement.
	 * <br><br>
	 * <b>action </b>"ready_measure_po"
	 * 
	 */
	public void startMeasure() {
		if (insSet != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.a5Ins();
				}
			}, "ready_measure_po", "resultData_po", "error_po");
			return;
		}
		notifyInvalidState();
	}

	/**
	 * Stop device doing current measurement
	 * <br><br>
	 * <b>action </b>"action_stop_measurement"
	 * 
	 */
	public void stopMeasurement(final int userStrength, final int userId, final int userMen) {
		if (insSet != null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					// The three user values are passed to c4Ins unchanged.
					insSet.c4Ins(userStrength, userId, userMen);
				}
			}, "action_stop_measurement", "action_stop_measurement", "error_po");
			return;
		}
		notifyInvalidState();
	}

	public UpDeviceControl getUpDeviceControl() {
		return upDeviceControl;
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

    private void notifyInvalidState(){
    	JSONObject js = new JSONObject();
        try {
        	// The payload carries code 101 under the keys error_num and description, and is sent
        	// as action error_po.
        	js.put("error_num", 101);
			js.put("description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(mac, model, "error_po", js.toString());
	}

}
