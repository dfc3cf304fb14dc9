/*
 * Drives one blood pressure monitor over a BaseComm link by turning each public request into a
 * call on an A1InsSet_ABPM instruction set. Most requests are queued through a CommandCacheControl
 * that is published in iHealthDevicesManager under the device mac. Each queued request carries the
 * notification keys that answer it, a 4500 ms value and a callback that makes the device call when
 * it runs. Results and errors reach the app through InsCallback.onNotify, and failures arrive on
 * the "error_bp" key. After destroy() clears the instruction set, the guarded requests only notify
 * error 101, while interruptMeasure and changeLoopMeasureStatusToStart call the instruction set
 * directly.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.ins.A1InsSet_ABPM;
import com.ellelor.communication.ins.IdentifyIns;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.command.CommandCacheControl;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ABPMControl implements DeviceControl {
	/**
	 * Display unit codes accepted by setUnit; any other value is reported as error 400 when the
	 * queued command runs.
	 */
	public static final int UNIT_MMHG = 0;
    public static final int UNIT_KPA = 1;
	/**
	 * Null after destroy(); each guarded request checks it before queueing or calling.
	 */
	private A1InsSet_ABPM insSet;
	private String mac;
	private BaseComm comm;
	private InsCallback insCallback;
	/**
	 * Holds the phoneMac constructor argument; it is passed to the command cache and to each
	 * onNotify call made in this class.
	 */
	private String clientId;
	private Context context;
	private CommandCacheControl commandCache;
	
	/**
	 * Time of the last accepted interrupt, or of a started measurement shifted back 290 ms; it
	 * starts at 0, so the first interrupt is never throttled.
	 */
	private long lastActionTime = 0L;
	
	public ABPMControl(Context context, BaseComm comm, String type, String mac, String phoneMac, InsCallback insCallback, BaseCommCallback commCallback) {
		this.comm = comm;
		this.context = context;
		this.mac = mac;
		this.clientId = phoneMac;
		this.insCallback = insCallback;
		IdentifyIns identifyIns = new IdentifyIns();
		// The instruction set shares comm and insCallback with this control, so its own
		// notifications and the errors sent here arrive on the same callback.
		insSet = new A1InsSet_ABPM(context, comm, type, mac, phoneMac, insCallback, commCallback, false, identifyIns);
		commandCache = new CommandCacheControl(mac, clientId, null);
		// The cache is stored in the manager's map keyed by mac, so it can be looked up by device
		// address.
		iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
	}
	
	/**
	 * 
	 * @Title:              startMeasure 
	 * @description:       开始测量
	 * 
	 */
	public void startMeasure() {
		if (insSet != null){
			// Queues the start; the listed keys cover a result, a stop, an interruption or an
			// error, and the 4500 ms value is passed unchanged to the cache.
			commandCache.addCommand(
					Arrays.asList(
							"action_online_result_abpm",
							"stop",
							"action_interrupted_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							insSet.startMeasure();
							// Shifting the stamp back 290 ms leaves a 10 ms window:
							// interruptMeasure accepts only when now - lastActionTime > 300, so
							// with a start at t an interrupt at t+5 gives 295 and is dropped,
							// while one at t+11 gives 301 and is sent.
							lastActionTime = System.currentTimeMillis() - 290;
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              interruptMeasure 
	 * @description:       停止测量 
	 *
	 */
	public void interruptMeasure() {
		if (insSet != null){
			long currentTime = System.currentTimeMillis();
			//距上次指令不足300ms时忽略
			if(currentTime - lastActionTime > 300) {
				// Sent directly, not through commandCache; the stamp moves only when an interrupt
				// is actually sent, so repeated calls are timed from the last accepted one.
				insSet.interruptMeasure();
				lastActionTime = currentTime;
			}
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              getOfflineDataWithPressure 
	 * @description:       获取离线数据（包含实时血压）
	 *
	 */
	public void getOfflineDataWithPressure() {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"historical_data_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							// Both flags are set on the instruction set before getOfflineDataNum()
							// is called, so that call runs with offline data and pressure
							// requested.
							insSet.getOfflineData = true;
							insSet.askPressureData = true;
							insSet.getOfflineDataNum();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              getOfflineData 
	 * @description:       获取离线数据
	 *
	 */
	public void getOfflineData() {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"historical_data_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							// Same count request as getOfflineDataWithPressure but only
							// getOfflineData is set here; askPressureData keeps whatever value it
							// already had.
							insSet.getOfflineData = true;
							insSet.getOfflineDataNum();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              getOfflineNum 
	 * @description:       获取离线个数（不获取离线数据）
	 *
	 */
	public void getOfflineNum() {
		if (insSet != null){
			// The key list also includes historical_data_abpm besides the count result.
			commandCache.addCommand(
					Arrays.asList(
							"action_historical_num_abpm",
							"historical_data_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							// Clearing getOfflineData asks for the count alone, without the
							// records.
							insSet.getOfflineData = false;
							insSet.getOfflineDataNum();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              getBattery 
	 * @description:       获取电量
	 *
	 */
	public void getBattery() {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_battery_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							insSet.getBattery();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              setIDString 
	 * @description:       设置用户标识
	 *
	 */
	public void setIDString(final String idString) {
		// Like the other actions, a call after destroy() sends the invalid-state error.
		if (insSet == null) {
			sendInvalidState();
			return;
		}
		commandCache.addCommand(
				Arrays.asList(
						"action_set_id_success_abpm",
						"error_bp"
						),
				4500L,
				new ActionCallback() {

					@Override
					public void execute() {
						// idString is captured as final and read only when the cache runs the
						// callback.
						insSet.setIDString(idString);
					}
				});
		
	}
	
	/**
	 * 
	 * @Title:              askIDString 
	 * @description:       获取用户标识 
	 *
	 */
	public void askIDString () {
		if (insSet == null) {
			sendInvalidState();
			return;
		}
		commandCache.addCommand(
				Arrays.asList(
						"action_ask_id_abpm",
						"error_bp"
						),
				4500L,
				new ActionCallback() {

					@Override
					public void execute() {
						insSet.askIDString();
					}
				});
	}
	
	/**
	 * 
	 * @Title:              setUnit 
	 * @description:       设置单位，测量后显示的单位
	 * @param unit 0:mmhg  1:kpa
	 *
	 */
	public void setUnit(final int unit) {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_set_unit_success_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							// The unit is checked when the callback runs, not when it is queued,
							// so an invalid unit still takes a queue entry and is reported as
							// error 400 through sendError instead of reaching the device.
							if ((unit == UNIT_MMHG) || (unit == UNIT_KPA)) {
								insSet.setDisplayUnit(unit);
							} else {
								sendError(
										400,
										"setUnit() parameter unit should be ABPMControl.UNIT_MMHG or ABPMControl.UNIT_KPA kPa ");
							}
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              deleteAllMemory 
	 * @description:       删除记忆 
	 *
	 */
	public void deleteAllMemory() {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_delete_all_memory_success_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							insSet.deleteAllMemory();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              getFunctionInfo 
	 * @description:       获取功能信息
	 *
	 */
	public void getFunctionInfo()
	{
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_function_information_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							insSet.getFunctionInfo();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              changeLoopMeasureStatusToStart 
	 * @description:       改变自动测量状态 
	 * @param ifStart 启动/停止
	 *
	 */
	public void changeLoopMeasureStatusToStart(boolean ifStart) {
		// This call is sent directly, bypassing the command cache. It has no
		// timeout or result key and is not serialized with queued commands.
		if (insSet == null) {
			sendInvalidState();
			return;
		}
		insSet.changeLoopMeasureStatusToStart(ifStart);
	}
	
	/**
	 * 
	 * @Title:              setLoopMeasureScheme 
	 * @description:       设置自动测量时间等配置信息 
	 *
	 */
	public void setLoopMeasureScheme(final boolean aheadThirtyMinTag, final int userMode,
			final List<AutoMeasureTimeSetting> settings) {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_set_cycle_measure_success_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							// The settings list is captured by reference, so changes the caller
							// makes before the callback runs are what get passed to the
							// instruction set.
							insSet.setLoopMeasureScheme(aheadThirtyMinTag, userMode, settings);
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * 
	 * @Title:              askLoopMeasureScheme 
	 * @description:       获取自动测量配置信息
	 *
	 */
	public void askLoopMeasureScheme() {
		if (insSet != null){
			commandCache.addCommand(
					Arrays.asList(
							"action_get_cycle_measure_abpm",
							"error_bp"
							),
					4500L,
					new ActionCallback() {

						@Override
						public void execute() {
							insSet.askLoopMeasureScheme();
						}
					});
		}else {
			sendInvalidState();
		}
	}
	
	/**
	 * One entry of the list given to setLoopMeasureScheme: a start hour and minute, an interval,
	 * and reminder and remeasure flags. No ranges are checked here; the values reach the
	 * instruction set unchanged.
	 */
	public static class AutoMeasureTimeSetting {
		private int hour;
		private int minute;
		private int measureInterval;
		private boolean aheadFiveVibration;
		private boolean aheadFiveSound;
		private boolean aheadThirtyVibration;
		private boolean aheadThirtySound;
		private boolean ninetySecondRemeasure;
		private boolean tenMinuteRemeasure;
		
		public AutoMeasureTimeSetting(int hour, int minute, int measureInterval,
				boolean aheadFiveVibration, boolean aheadFiveSound, 
				boolean aheadThirtyVibration, boolean aheadThirtySound, 
				boolean ninetySecondRemeasure, boolean tenMinuteRemeasure) {
			this.hour = hour;
			this.minute = minute;
			this.measureInterval = measureInterval;
			this.aheadFiveVibration = aheadFiveVibration;
			this.aheadFiveSound = aheadFiveSound;
			this.aheadThirtyVibration = aheadThirtyVibration;
			this.aheadThirtySound = aheadThirtySound;
			this.ninetySecondRemeasure = ninetySecondRemeasure;
			this.tenMinuteRemeasure = tenMinuteRemeasure;
		}
		
		public int getHour() {
			return hour;
		}
		
		public int getMeasureInterval() {
			return measureInterval;
		}
		
		public int getMinute() {
			return minute;
		}
		
		public boolean isAheadFiveSound() {
			return aheadFiveSound;
		}
		
		public boolean isAheadFiveVibration() {
			return aheadFiveVibration;
		}
		
		public boolean isAheadThirtySound() {
			return aheadThirtySound;
		}
		
		public boolean isAheadThirtyVibration() {
			return aheadThirtyVibration;
		}
		
		public boolean isNinetySecondRemeasure() {
			return ninetySecondRemeasure;
		}
		
		public boolean isTenMinuteRemeasure() {
			return tenMinuteRemeasure;
		}
		
		@Override
		public String toString() {
			// Renders every field as name = value pairs in declaration order.
			return "hour = " + hour + ", minute = " + minute + ", measureInterval = " + measureInterval +
					", aheadFiveVibration = " + aheadFiveVibration + ", aheadFiveSound = " + aheadFiveSound +
					", aheadThirtyVibration = " + aheadThirtyVibration + ", aheadThirtySound = " + aheadThirtySound +
					", ninetySecondRemeasure = " + ninetySecondRemeasure + ", tenMinuteRemeasure = " + tenMinuteRemeasure;
		}
	}

	@Override
	public void init() {
		// Starts the identify exchange; unlike the request methods it is neither guarded nor
		// queued.
		insSet.identify();
	}

	@Override
	public void disconnect() {
		// Uses only comm and mac and does not touch insSet.
		comm.disconnect(mac);
	}

	@Override
	public void destroy() {
		// insSet is cleared here, so later guarded calls report invalid state. init()
		// will still dereference it.
		if (insSet != null){
			insSet.destroy();
			insSet = null;
		}
	}
	
	private void sendInvalidState() {
		// Builds {"error":101,"description":"Invalid state."}; if a put fails, the exception is
		// printed and the notification still goes out with whatever was added.
		JSONObject result = new JSONObject();
		try {
			result.put("error", 101);
			result.put("description", "Invalid state.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insCallback.onNotify(mac, clientId, "error_bp", result.toString());
	}
	
	/**
	 * Logs the message as a warning, then notifies error_bp with the given id. Here onNotify sits
	 * inside the try, so a JSONException skips the notification entirely.
	 */
	private void sendError(int errorId, String error) {
		Log.w("ABPMControl", error);
		try {
			JSONObject data = new JSONObject();
			data.put("error", errorId);
			data.put("description", error);
			insCallback.onNotify(mac, clientId, "error_bp", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
