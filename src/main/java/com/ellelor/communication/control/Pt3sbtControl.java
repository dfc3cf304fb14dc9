/*
 * Drives a PT3SBT device through Pt3sbtInsSet. Unit, history, time, factory data and battery
 * requests are wrapped in an ActionCallback and queued on a CommandCacheControl registered under
 * the mac. Each ends on its own action or "action_error_pt3sbt" within 4500 ms, and when insSet is
 * null it sends an invalid-state notification instead. The public mUpDeviceControl feeds firmware
 * info and data to the same Pt3sbtInsSet and queues the upgrade query and start. Its setCurrentMac
 * rewrites this control's own mac.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.Pt3sbtInsSet;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pt3sbtControl implements DeviceControl {

	private static final String TAG = "Pt3sbtControl";
	private Pt3sbtInsSet insSet;
	private BaseComm baseComm;
	private String mac;
	private final String model;
	private CommandCacheControl commandCache;
    private InsCallback insCallback;

	public Pt3sbtControl(String mUID, Context context, String type, BaseComm baseComm,
			String mac, String model, BaseCommCallback commCallback,
			InsCallback insCallback) {
		this.baseComm = baseComm;
		this.mac = mac;
		this.model = model;
        this.insCallback = insCallback;
		insSet = new Pt3sbtInsSet(mUID, context, this.baseComm, mac, type, model, commCallback, insCallback);
		// "action_error_pt3sbt" is this cache's error action and also the action that
		// notifyInvalidState sends.
		this.commandCache = new CommandCacheControl(this.mac, this.model, "action_error_pt3sbt");
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
	}

	@Override
	@Deprecated
	public void destroy() {
		// This only clears insSet and does not call a destroy on it. From then on, each guarded
		// request below reports invalid state.
		if(insSet!=null) {
			insSet = null;
		}
	}
	@Override
	public void disconnect(){
		baseComm.disconnect(mac);
	}

	/**
	 * This function is used to get device's unit status.<br>
	 *
	 * <br><br><b>action </b>"action_get_unit" <br>
	 *
	 */
	public void getUnit(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getUnit();
				}
			},"action_get_unit","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}
	
	/**
	 * This function is used to set device's unit status.<br>
	 *
	 * <br><br><b>action </b>"action_set_unit" <br>
	 *
	 */
	public void setUnit(final Pt3sbtProfile.PT3SBT_UNIT unit){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					// Centigrade is sent as 1. Any other value, null included, fails the == test
					// and is sent as 2.
					if (unit == Pt3sbtProfile.PT3SBT_UNIT.Centigrade) {
						insSet.setUnit(1);
					} else {
						insSet.setUnit(2);
					}
				}
			},"action_set_unit","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}
	
	/**
	 * This function is used to get device's history count data<br>
	 *
	 * <br><br><b>action </b>"action_get_history_count" <br>
	 *
	 */
	public void getHistoryCount(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getHistoryCount();
				}
			},"action_get_history_count","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to get device's history data<br>
	 *
	 * <br><br><b>action </b>"action_get_history_data" <br>
	 *
	 */
	public void getHistoryData(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getHistoryData();
				}
			},"action_get_history_data","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to delete device's history data<br>
	 *
	 * <br><br><b>action </b>"action_delete_history_data"
	 *
	 */
	public void deleteHistory(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.deleteHistory();
				}
			},"action_delete_history_data","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to set device's time<br>
	 *
	 * <br><br><b>action </b>"action_set_time"
	 *
	 */
	public void setTime(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.setTime();
				}
			},"action_set_time","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to get factory data<br>
	 *
	 * <br><br><b>action </b>"action_get_factory_data" <br>
	 *
	 */
	public void getFactoryData(){
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getFactoryData();
				}
			},"action_get_factory_data","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * This function is used to get device's current battery status.
	 *
	 * <br><br>
	 * <b>action </b>"action_get_battery"
	 *
	 */
	public void getBattery() {
		if(insSet!=null) {
			sendTimed(new ActionCallback() {
				@Override
				public void execute() {
					insSet.getBattery();
				}
			},"action_get_battery","action_error_pt3sbt");
		} else {
			notifyInvalidState();
		}
	}

	/**
	 * Public, and also returned by getUpDeviceControl. Every method here except isUpgradeState
	 * calls insSet without a null check, so the adapter is meant for use before destroy clears it.
	 */
	public UpDeviceControl mUpDeviceControl = new UpDeviceControl() {
		@Override
		public void setInformation(List<Byte> bleList) {
			insSet.setInfo(bleList);
		}

		@Override
		public void setData(FirmWare firmWare, List<byte[]> dateList) {
			insSet.setFirmWare(firmWare, dateList);
		}

		@Override
		public void setCurrentMac(String mac) {
			// This overwrites the outer control's mac. getCurrentMac, disconnect, notifications
			// and the upgrade-state calls all follow the new value, but commandCache keeps the mac
			// it was built with.
			Pt3sbtControl.this.mac = mac;
		}

		@Override
		public void judgeUpgrade(final DeviceInfoCallback callback) {
			// This list adds error_number as a third ending action beyond the ones sendTimed would
			// build, and it keeps the 4500 ms limit.
			commandCache.addCommand(Arrays.asList("action.up.device.up.info", "action.device.error", "error_number"), 4500L, new ActionCallback() {
				@Override
				public void execute() {
					insSet.queryInformation(callback);
				}
			});
		}

		@Override
		public void startUpgrade() {
			// A timeout of -1 means no limit: the upgrade stays pending until finish, stop, device
			// error or error_number arrives.
			commandCache.addCommand(Arrays.asList("action.up.device.finish.up", "action.up.device.stop.up", "action.device.error", "error_number"), -1L, new ActionCallback() {
				@Override
				public void execute() {
					insSet.startUpdate();
				}
			});
		}

		@Override
		public void stopUpgrade() {
			// Sent straight to insSet and does not pass through commandCache.
			insSet.stopUpdate();
		}

		@Override
		public String getCurrentMac() {
			return mac;
		}

		@Override
		public boolean isUpgradeState() {
			// Returns false once destroy has cleared insSet.
			if (insSet != null) {
				return insSet.getCurrentState(mac);
			}
			return false;
		}

		@Override
		public void setCurrentState(boolean currentState) {
			insSet.setCurrentState(mac, currentState);
		}

	};

	public UpDeviceControl getUpDeviceControl(){
		return mUpDeviceControl;
	}

	@Override
	public void init() {
	   	// identify is called directly rather than queued, and insSet is not checked here.
	   	insSet.identify();
	}

	// Queues the command with a 4500 ms timeout until one of the listed actions arrives.
	private void sendTimed(ActionCallback actionCallback, String successAction, String ...errorAction) {
		// For example, getUnit builds [action_get_unit, action_error_pt3sbt] and setTime builds
		// [action_set_time, action_error_pt3sbt].
		List<String> needActions = new ArrayList<String>(1);
		needActions.add(successAction);
		needActions.addAll(Arrays.asList(errorAction));
		commandCache.addCommand(needActions, 4500L, actionCallback);
	}

	private void notifyInvalidState(){
		JSONObject js = new JSONObject();
		try {
			// The payload carries code 101 under the keys error_number and description. Po3Control
			// sends the same code under error_num.
			js.put("error_number", 101);
			js.put("description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(mac, model, "action_error_pt3sbt", js.toString());
	}
}
