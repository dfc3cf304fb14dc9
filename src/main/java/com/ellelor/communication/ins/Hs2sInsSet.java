/*
 * Drives one scale over BLE. Each public command method builds a frame that starts with 0xa9 and a
 * command byte, arms a 4000 ms timeout keyed by that command, and hands the frame to the
 * BleDataPackager created in the constructor. Replies return through haveNewData, which clears the
 * pending timeout, decodes the payload into JSON, passes it to the InsCallback under an action
 * name, and acknowledges some replies with sendAck. A connection begins with identify(): the 251
 * reply is deciphered and sent back, then 253 reports the connection and 254 drops it. History and
 * anonymous records arrive in pages that share dataOffset, resultArray and offlineDataKey, so only
 * one paged fetch should run at a time.
 */
package com.ellelor.communication.ins;

import android.content.Context;
import android.content.Intent;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.packet.BleDataPackager;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.manager.BodyfatCalculator;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers for the identify and decipher steps, for starting and stopping
 * timeouts, and for the upgrade fallback. Implements NewDataCallback so the packager can deliver
 * decoded replies to haveNewData.
 */
public class Hs2sInsSet extends IdentifyIns2 implements NewDataCallback {
	private InsCallback callback;
	private String deviceAddress, deviceType, deviceId;
	private BaseComm comm;
	private BaseCommProtocol protocol;
	private BaseCommCallback commCallback;
	private Context context;
	/**
	 * dataOffset counts the records already received in the current paged fetch and is sent as the
	 * start position of the next page request. The two lengths are the byte sizes parseRecords
	 * uses for a plain record (25) and for a record that carries body composition (56).
	 */
	private int dataOffset = 0, shortRecordLength = 25, longRecordLength = 56;
	/**
	 * Collects records across pages. It is replaced only when a fetch method runs while dataOffset
	 * is zero, so every page of one fetch appends to the same array until the final page delivers
	 * it.
	 */
	private JSONArray resultArray = null;
	/**
	 * offlineDataKey keeps the user id of the running history fetch so the next page can be
	 * requested for the same user. hardwareVersion is read from the device-info JSON by the fetch
	 * and specify methods and is later tested by is500Version.
	 */
	private String offlineDataKey = "", hardwareVersion;

	/**
	 * Creates the packager with the 0xa9 prefix and this object as its data callback before
	 * calling setInsSetCallback, so the parent receives a real protocol object rather than null.
	 */
	public Hs2sInsSet(String deviceId, BaseComm comm, Context context, String deviceAddress, String deviceType, BaseCommCallback commCallback, InsCallback callback) {
		this.deviceId = deviceId;
		this.comm = comm;
		this.context = context;
		this.deviceAddress = deviceAddress;
		this.deviceType = deviceType;
		this.callback = callback;
		this.commCallback = commCallback;

		protocol = new BleDataPackager(context, comm, deviceAddress, (byte) 0xa9, this);

		setInsSetCallback(callback, deviceAddress, deviceType, comm, protocol, context);
	}

	/**
	 * Every reply the packager decodes enters here, with action as the command byte and data as
	 * its payload; errid is only logged. The first switch ends the pending timeout and the second
	 * acts on the payload, so both must agree on the action code. Actions the second switch does
	 * not list go to the inherited upgrade handler.
	 */
	@Override
	public void haveNewData(int action, int errid, byte[] data) {

		Log.p("Hs2sInsSet", Log.Level.DEBUG, "haveNewData", String.format("0x%02X", action), errid, ByteBufferUtil.Bytes2HexString(data));

		// some responses stop the timeout registered under another command
		switch (action) {
		case 52:
			stopTimeout(180);
			break;
		// getUserInfo arms timeout 32, so a 160 reply (the user list with body form) has to clear
		// that timeout.
		case 160:
			stopTimeout(32);
			break;
		// getOfflineData arms timeout 49, which a 177 page must clear in the same way as a 49
		// page.
		case 177:
			stopTimeout(49);
			break;
		default:
			stopTimeout(action);
			break;
		}

		switch (action) {
		// This reply to the deciphered handshake answer drops the link and reports an event with
		// code 1011.
		case 254:
			comm.disconnect();
			uploadEvent(1011, "FE", "certification");
			break;

		// The handshake was accepted, so the connection listener gets state 1 for this device.
		case 253:
			commCallback.onConnectionStateChange(deviceAddress, deviceType, 1, 0, null);
			break;

		// Live heart-rate points are forwarded without an ack, while the stop result (69) and the
		// measure status (71) are acknowledged with their own codes.
		case 70:
			parseRealtimeHeartRate(data);
			break;
		// 67 and 68 only confirm that the start and stop commands arrived, so the callback payload
		// is null.
		case 67:
			callback.onNotify(deviceAddress, deviceType, "action_start_heartrate_measure", null);
			break;
		case 68:
			callback.onNotify(deviceAddress, deviceType, "action_stop_heartrate_measure", null);
			break;
		case 69:
			parseStopHeartRateResult(data);
			sendAck(69);
			break;
		case 71:
			parseHeartRateMeasureStatus(data);
			sendAck(71);
			break;
		case 72:
			sendAck(72);
			break;

		// The user list with the extra body-form byte is sent under the same action name as the
		// plain list from case 32.
		case 160:
			parseUserInfoWithBodyForm(data);
			break;
		// The callback is notified first and the ack is sent afterwards, using the same code.
		case 36:
			callback.onNotify(deviceAddress, deviceType, "action_measure_finish_at_critical", null);
			sendAck(36);
			break;
		// This is the second handshake step. The challenge is deciphered by the parent, and
		// timeout 252 is armed with 253 and 254 as its ending replies before the answer is sent,
		// so a fast reply still finds the timeout armed.
		case 251:
			byte[] decipheringData = deciphering(data, deviceType, (byte) 0xa9);
			startTimeout(252, 4000L, 253, 254);
			protocol.packageData(deviceAddress, decipheringData);
			break;

		case 16:
			parseDeviceInfo(data);
			break;

		case 17:
			parseBattery(data);
			break;

		case 32:
			parseUserInfo(data);
			break;

		case 33:
			onCreateOrUpdateUserResult(data);
			break;

		case 34:
			onDeleteUserResult(data);
			break;

		case 35:
			onSpecifyUsersResult(data);
			break;

		case 48:
			parseHistoryDataCount(data);
			break;

		// Both page formats share the same paging logic. The flag picks the 22/35-byte record
		// layout over the 25/56-byte one.
		case 49:
			parseHistoryData(data, false);
			break;
		case 177:
			parseHistoryData(data, true);
			break;

		// Statuses 0, 1 and 2 get a text. Any other status is reported with its number and no
		// describe field.
		case 50:
			JSONObject deleteHistoryObj = new JSONObject();
			int status16 = (data[0] & 0xFF);

			try {
				deleteHistoryObj.put("status", status16);
				switch (status16) {
				case 0:
					deleteHistoryObj.put("describe", "Successful");
					break;
				case 1:
					deleteHistoryObj.put("describe", "Fail");
					break;
				case 2:
					deleteHistoryObj.put("describe", "Fail,User does not exist");
					break;
				}
				callback.onNotify(deviceAddress, deviceType, "action_delete_history_data", deleteHistoryObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 51:
			parseAnonymousDataCount(data);
			break;

		case 52:
			parseAnonymousData(data, false);
			break;
		case 180:
			parseAnonymousData(data, true);
			break;

		// Only statuses 0 and 1 get a text here; other values carry just the number.
		case 53:
			JSONObject deleteAnonymousObj = new JSONObject();
			int status20 = (data[0] & 0xFF);

			try {
				deleteAnonymousObj.put("status", status20);
				switch (status20) {
				case 0:
					deleteAnonymousObj.put("describe", "Successful");
					break;
				case 1:
					deleteAnonymousObj.put("describe", "Fail");
					break;
				}
				callback.onNotify(deviceAddress, deviceType, "action_delete_anonymous_data", deleteAnonymousObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 96:
			callback.onNotify(deviceAddress, deviceType, "action_restore_factory_settings", null);
			break;

		// The light command is confirmed with a null payload.
		case 22:
			JSONObject ligobj = new JSONObject();
			try {
				ligobj.put("status", 1);
				callback.onNotify(deviceAddress, deviceType, "action_set_ble_light", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// The measurement result is delivered before the ack goes back with code 66.
		case 66:
			parseBodyFatMeasureResult(data);
			sendAck(66);
			break;

		// The calculated body-fat result is delivered before the ack goes back with code 194.
		case 194:
			parseBodyFatCalcResult(data);
			sendAck(194);
			break;

		// Live weight is two big-endian bytes in hundredths: 0x1C 0x52 = 7250, reported as 72.5.
		case 64:
			JSONObject weightObj = new JSONObject();
			double weight = ((int) (data[0] & 0xFF) * 0x100 + (int) (data[1] & 0xFF)) / 100.0;

			try {
				weightObj.put("weight", weight);
				callback.onNotify(deviceAddress, deviceType, "action_online_real_time_weight", weightObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// In the final online weight, byte 0 is a status and bytes 1-2 are the weight in
		// hundredths. The dataID is built from the address, the raw hundredths and the current
		// time, and a statistics point of kind 1 is recorded. The ack below is sent even if
		// building the JSON failed.
		case 65:
			JSONObject resultObj = new JSONObject();

			int Status = data[0] & 0xFF;
			int Weight = (int) (data[1] & 0xFF) * 0x100 + (int) (data[2] & 0xFF);
			try {
				resultObj.put("dataID", ByteBufferUtil.getDataID(deviceAddress, "" + Weight, ByteBufferUtil.getTs()));
				resultObj.put("status", Status);
				resultObj.put("weight", Weight / 100.0);
                callback.onNotify(deviceAddress, deviceType, "action_online_result", resultObj.toString());

                StatisticalManager.getInstance().statisticalPoint(1, null, deviceType, deviceAddress);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendAck(65);
			break;

		// Here the ack is sent before the error number is reported, the reverse of the other
		// acknowledged cases.
		case 80:

			sendAck(80);

			JSONObject errorObj = new JSONObject();
			int err = (data[0] & 0xFF);
			try {
				errorObj.put("error_num", err);
				callback.onNotify(deviceAddress, deviceType, "action_error", errorObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// Unit and broadcast settings are confirmed with a null payload.
		case 18:
			callback.onNotify(deviceAddress, deviceType, "action_set_unit_success", null);
			break;
		case 19:
			callback.onNotify(deviceAddress, deviceType, "action_set_broadcast", null);
			break;

		// Codes not listed above, such as upgrade replies, go to the inherited handler with the
		// original arguments.
		default:
			haveNewDataForUpgrade(action, errid, data);
			break;
		}
	}

	/**
	 * Starts the handshake by arming timeout 250 with 251, 253 and 254 listed, then sending the
	 * parent's identify frame built with the 0xa9 prefix. The 251 reply continues the exchange in
	 * haveNewData.
	 */
	public void identify() {
		startTimeout(250, 4000L, 251, 253, 254);
		protocol.packageData(deviceAddress, identify((byte) 0xa9));
	}

	/**
	 * Sends a "Get Device Info" command to the device.
	 */
	public void getDeviceInfo() {
		Log.p("Hs2sInsSet", Log.Level.INFO, "getDeviceInfo");
		// The frame is six bytes: the prefix, command 16 and the current time in seconds.
		byte[] data8bit = new byte[6];

		// the time that now since 1970.1.1 00:00:00 ( int data type).
		Long ts = System.currentTimeMillis() / 1000;
		byte[] utcTime = new byte[4];
		// Writes the seconds big-endian, because i = 0 shifts by 24. For example 0x12345678
		// becomes 12 34 56 78, and any bits of the long above 32 are dropped.
		for (int i = 0; i < 4; i++) {
			int offset = (utcTime.length - 1 - i) * 8;
			utcTime[i] = (byte) ((ts >> offset) & 0xff);
		}

		data8bit[0] = (byte) 0xa9;
		data8bit[1] = 16;
		data8bit[2] = utcTime[0];
		data8bit[3] = utcTime[1];
		data8bit[4] = utcTime[2];
		data8bit[5] = utcTime[3];

		// The timeout is armed before sending so that an early reply can still clear it.
		startTimeout(16, 4000L, 16);
		protocol.packageData(deviceAddress, data8bit);
	}

	/**
	 * Sends a "GET BATTERY" command to the device.
	 */
	public void getBattery() {
		Log.p("Hs2sInsSet", Log.Level.INFO, "getBattery");
		startTimeout(17, 4000L, 17);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 17 });
	}

	/**
	 * Sends a "GET USER INFORMATION" command to the device.
	 */
	public void getUserInfo() {
		Log.p("Hs2sInsSet", Log.Level.INFO, "getUserInfo");
		// The device may answer with 32 or 160, and haveNewData clears timeout 32 for either.
		startTimeout(32, 4000L, 32);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 32 });
	}

	/**
	 * 
	 * Sends a "Create or Update User" command to the device.
	 * 
	 * @param user_id
	 *            : the user id, up to 16 bytes
	 * @param weight
	 *            : the weight of the user
	 * @param gender
	 *            : user gender, sent as 0 or 1
	 * @param age
	 *            : user age
	 * @param height
	 *            : user height
	 * @param impedance
	 *            : impedance flag, sent as 0 or 1
	 * @param body_building
	 *            : body building flag, sent as 0 or 1
	 */
	public void createOrUpdateUserInfo(String user_id, float weight, int gender, int age, int height, int impedance, int body_building) {

		// The frame is 29 bytes: prefix and command 33, the id in bytes 2-17, the time in 18-21,
		// the weight in hundredths in 22-23, then one byte each for gender, age, height and the
		// two flags. Bytes the id does not fill stay zero.
		byte[] data = new byte[29];
		data[0] = (byte) 0xa9;
		data[1] = 33;

		// The id must encode to at most 16 bytes in the default charset so it stays clear of the
		// timestamp at byte 18.
		byte[] ID = user_id.getBytes();
		for (int i = 0; i < ID.length; i++) {
			data[i + 2] = ID[i];
		}

		Long ts = System.currentTimeMillis() / 1000;
		byte[] utcTime = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (utcTime.length - 1 - i) * 8;
			utcTime[i] = (byte) ((ts >> offset) & 0xff);
		}

		data[18] = utcTime[0];
		data[19] = utcTime[1];
		data[20] = utcTime[2];
		data[21] = utcTime[3];

		// The weight is sent as hundredths, truncated toward zero, so 72.5 becomes 7250.
		int weightInt = (int) (weight * 100);
		byte[] weightIntBit = ByteBufferUtil.intToBytes2(weightInt);
		// If the helper returns fewer than two bytes, the method returns without sending a frame
		// or arming a timeout.
		if (weightIntBit.length < 2) {
			return;
		}

		data[22] = weightIntBit[0];
		data[23] = weightIntBit[1];
		// Any nonzero gender or flag value is sent as 1.
		data[24] = gender == 0 ? (byte) 0x00 : (byte) 0x01;
		data[25] = new Integer(age).byteValue();
		// byteValue keeps only the low 8 bits, so a height of 180 is sent as 0xB4. The parsers
		// mask it back to 180.
		data[26] = new Integer(height).byteValue();
		data[27] = impedance == 0 ? (byte) 0x00 : (byte) 0x01;
		data[28] = body_building == 0 ? (byte) 0x00 : (byte) 0x01;

		startTimeout(33, 4000L, 33);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Create or Update User" command to the device.
	 * 
	 * @param user_id
	 *            : the user id, up to 16 bytes
	 * @param weight
	 *            : the weight of the user
	 * @param gender
	 *            : user gender, sent as 0 or 1
	 * @param age
	 *            : user age
	 * @param height
	 *            : user height
	 * @param impedance
	 *            : impedance flag, sent as 0 or 1
	 * @param body_building
	 *            : body building flag, sent as 0 or 1
	 * @param body_form
	 *            : body form flag, sent as 0 or 1
	 */
	public void createOrUpdateUserInfoHR(String user_id, float weight, int gender, int age, int height, int impedance, int body_building, int body_form) {

		// Uses the same layout as createOrUpdateUserInfo with the body-form flag added at byte 29,
		// giving 30 bytes.
		byte[] data = new byte[30];
		data[0] = (byte) 0xa9;
		data[1] = 33;

		byte[] ID = user_id.getBytes();
		for (int i = 0; i < ID.length; i++) {
			data[i + 2] = ID[i];
		}

		long ts = System.currentTimeMillis() / 1000;
		byte[] utcTime = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (utcTime.length - 1 - i) * 8;
			utcTime[i] = (byte) ((ts >> offset) & 0xff);
		}

		data[18] = utcTime[0];
		data[19] = utcTime[1];
		data[20] = utcTime[2];
		data[21] = utcTime[3];

		int weightInt = (int) (weight * 100);
		byte[] weightIntBit = ByteBufferUtil.intToBytes2(weightInt);
		if (weightIntBit.length < 2) {
			return;
		}

		data[22] = weightIntBit[0];
		data[23] = weightIntBit[1];
		data[24] = gender == 0 ? (byte) 0x00 : (byte) 0x01;
		data[25] = new Integer(age).byteValue();
		data[26] = new Integer(height).byteValue();
		data[27] = impedance == 0 ? (byte) 0x00 : (byte) 0x01;
		data[28] = body_building == 0 ? (byte) 0x00 : (byte) 0x01;
		data[29] = body_form == 0 ? (byte) 0x00 : (byte) 0x01;

		startTimeout(33, 4000L, 33);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Delete User" command to the device.
	 * 
	 * @param user_id
	 *            : deleted user id
	 */
	public void deleteUserInfo(String user_id) {
		// The frame is 18 bytes: the prefix, command 34 and the id zero-padded to 16 bytes.
		byte[] data = new byte[18];
		data[0] = (byte) 0xa9;
		data[1] = 34;

		byte[] ID = user_id.getBytes();
		for (int i = 0; i < ID.length; i++) {
			data[i + 2] = ID[i];
		}

		startTimeout(34, 4000L, 34);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Specify interactive user" command to the device.
	 * 
	 * @param user_id
	 *            : the user id, up to 16 bytes
	 * @param weight
	 *            : the weight of the user
	 * @param gender
	 *            : user gender, sent as 0 or 1
	 * @param age
	 *            : user age
	 * @param height
	 *            : user height
	 * @param impedance
	 *            : impedance flag, sent as 0 or 1
	 * @param body_building
	 *            : body building flag, sent as 0 or 1
	 */
	public void specifyOnlineUsers(String user_id, float weight, int gender, int age, int height, int impedance, int body_building) {

		// hardwareVersion is refreshed here so that the body-fat results received after this
		// command use the current value. If the lookup or the parse fails, the previous value is
		// kept.
		String DEVICES = iHealthDevicesManager.getInstance().getDevicesIDPS(deviceAddress);
		try {
			JSONObject obj = new JSONObject(DEVICES);
			hardwareVersion = obj.getString("hardwareversion");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The frame is 30 bytes. Byte 2 is 1 here and 0 in specifyTouristUsers, the id is in 3-18,
		// the time in 19-22, the weight in 23-24, then gender, age, height and the two flags, each
		// one byte later than in createOrUpdateUserInfo.
		byte[] data = new byte[30];
		data[0] = (byte) 0xa9;
		data[1] = 35;
		data[2] = 0x01;

		byte[] ID = user_id.getBytes();
		for (int i = 0; i < ID.length; i++) {
			data[i + 3] = ID[i];
		}

		Long ts = System.currentTimeMillis() / 1000;
		byte[] utcTime = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (utcTime.length - 1 - i) * 8;
			utcTime[i] = (byte) ((ts >> offset) & 0xff);
		}

		data[19] = utcTime[0];
		data[20] = utcTime[1];
		data[21] = utcTime[2];
		data[22] = utcTime[3];

		int weightInt = (int) (weight * 100);
		byte[] weightIntBit = new byte[2];
		// The weight is split big-endian by hand, so 7250 = 0x1C52 gives 1C 52. Values above 65535
		// lose their upper bits.
		for (int i = 0; i < weightIntBit.length; i++) {
			int offset = (weightIntBit.length - 1 - i) * 8;
			weightIntBit[i] = (byte) ((weightInt >> offset) & 0xff);
		}

		data[23] = weightIntBit[0];
		data[24] = weightIntBit[1];
		data[25] = gender == 0 ? (byte) 0x00 : (byte) 0x01;
		data[26] = new Integer(age).byteValue();
		data[27] = new Integer(height).byteValue();
		data[28] = impedance == 0 ? (byte) 0x00 : (byte) 0x01;
		data[29] = body_building == 0 ? (byte) 0x00 : (byte) 0x01;

		// Besides 35, the timeout also lists 64 and 65, the live and final weight actions that
		// haveNewData handles.
		startTimeout(35, 4000L, 35, 64, 65);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Specify interactive user" command to the device.
	 * 
	 * @param user_id
	 *            : the user id, up to 16 bytes
	 * @param weight
	 *            : the weight of the user
	 * @param gender
	 *            : user gender, sent as 0 or 1
	 * @param age
	 *            : user age
	 * @param height
	 *            : user height
	 * @param impedance
	 *            : impedance flag, sent as 0 or 1
	 * @param body_building
	 *            : body building flag, sent as 0 or 1
	 * @param body_form
	 *            : body form flag, sent as 0 or 1
	 */
	public void specifyOnlineUsersHR(String user_id, float weight, int gender, int age, int height, int impedance, int body_building, int body_form) {

		String DEVICES = iHealthDevicesManager.getInstance().getDevicesIDPS(deviceAddress);
		try {
			JSONObject obj = new JSONObject(DEVICES);
			hardwareVersion = obj.getString("hardwareversion");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Uses specifyOnlineUsers' layout with the body-form flag at byte 30, giving 31 bytes.
		byte[] data = new byte[31];
		data[0] = (byte) 0xa9;
		data[1] = 35;
		data[2] = 0x01;

		byte[] ID = user_id.getBytes();
		for (int i = 0; i < ID.length; i++) {
			data[i + 3] = ID[i];
		}

		Long ts = System.currentTimeMillis() / 1000;
		byte[] utcTime = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (utcTime.length - 1 - i) * 8;
			utcTime[i] = (byte) ((ts >> offset) & 0xff);
		}

		data[19] = utcTime[0];
		data[20] = utcTime[1];
		data[21] = utcTime[2];
		data[22] = utcTime[3];

		int weightInt = (int) (weight * 100);
		byte[] weightIntBit = new byte[2];
		for (int i = 0; i < weightIntBit.length; i++) {
			int offset = (weightIntBit.length - 1 - i) * 8;
			weightIntBit[i] = (byte) ((weightInt >> offset) & 0xff);
		}

		data[23] = weightIntBit[0];
		data[24] = weightIntBit[1];
		data[25] = gender == 0 ? (byte) 0x00 : (byte) 0x01;
		data[26] = new Integer(age).byteValue();
		data[27] = new Integer(height).byteValue();
		data[28] = impedance == 0 ? (byte) 0x00 : (byte) 0x01;
		data[29] = body_building == 0 ? (byte) 0x00 : (byte) 0x01;
		data[30] = body_form == 0 ? (byte) 0x00 : (byte) 0x01;

		startTimeout(35, 4000L, 35, 64, 65);
		protocol.packageData(deviceAddress, data);
	}
	/**
	 * Sends a "Specify interactive tourist user" command to the device.
	 */
	public void specifyTouristUsers() {
		startTimeout(35, 4000L, 35);
		// The frame is three bytes, with byte 2 set to 0 and no user fields.
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 35, 0x00 });
	}

	/**
	 * Sends a "Start Heart Rate Mode" command to the device.
	 */
	public void startHeartRateMode() {
		startTimeout(67, 4000L, 67);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 67 });
	}

	/**
	 * Sends a "Stop Heart Rate Mode" command to the device.
	 */
	public void stopHeartRateMode() {
		startTimeout(68, 4000L, 68);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 68 });
	}

	/**
	 * Sends a "Get History Date Count" command to the device.
	 */
	public void getOfflineDataCount(String... user_id) {

		// The frame grows by 16 bytes per id, so two ids give 3 + 32 = 35 bytes. The id count is
		// in byte 2 and id i starts at 3 + 16 * i; with no ids, only a count of 0 is sent.
		byte[] data = new byte[user_id.length * 16 + 3];
		data[0] = (byte) 0xa9;
		data[1] = 48;
		data[2] = (byte) user_id.length;

		for (int i = 0; i < user_id.length; i++) {
			byte[] ID = user_id[i].getBytes();
			for (int j = 0; j < ID.length; j++) {
				data[i * 16 + 3 + j] = ID[j];
			}
		}

		startTimeout(48, 4000L, 48);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * 
	 * Sends a "Get History Date" command to the device.
	 * 
	 * @param user_id
	 *            : Obtain the user id of the data
	 */
	public void getOfflineData(String user_id) {

        String DEVICES = iHealthDevicesManager.getInstance().getDevicesIDPS(deviceAddress);
        try {
            JSONObject obj = new JSONObject(DEVICES);
            hardwareVersion = obj.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		// A new array is started only for the first page. Later pages are requested by
		// parseHistoryData with dataOffset already advanced, so they append to the same array.
		if (dataOffset == 0) {
			resultArray = new JSONArray();
		}

		Log.p("Hs2sInsSet", Log.Level.INFO, "getOfflineData");

		// The frame is 20 bytes: the id in bytes 2-17 and the record offset to start from in bytes
		// 18-19.
		byte[] data = new byte[20];
		data[0] = (byte) 0xa9;
		data[1] = 49;

		byte[] userBit = user_id.getBytes();
		for (int i = 0; i < userBit.length; i++) {
			data[i + 2] = userBit[i];
		}

		byte[] dataOffsetBit = ByteBufferUtil.intToBytes2(dataOffset);
		// If the helper returns fewer than two bytes, nothing is sent and offlineDataKey keeps its
		// old value.
		if (dataOffsetBit.length < 2) {
			return;
		}
		data[18] = dataOffsetBit[0];
		data[19] = dataOffsetBit[1];

		startTimeout(49, 4000L, 49);

		protocol.packageData(deviceAddress, data);

		// The id is stored after sending so that parseHistoryData can request the next page for
		// the same user.
		offlineDataKey = user_id;
	}

	/**
	 * Sends a "Delete History Date" command to the device.
	 * 
	 * @param user_id
	 *            : delete the user id to which the data belongs
	 */
	public void deleteOfflineData(String user_id) {
		Log.p("Hs2sInsSet", Log.Level.INFO, "getOfflineData");

		// The frame is 18 bytes: command 50 and the id zero-padded to 16 bytes.
		byte[] data = new byte[18];
		data[0] = (byte) 0xa9;
		data[1] = 50;

		byte[] userBit = user_id.getBytes();
		for (int i = 0; i < userBit.length; i++) {
			data[i + 2] = userBit[i];
		}

		startTimeout(50, 4000L, 50);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Get Anonymous Date Count" command to the device.
	 * 
	 */
	public void getAnonymousDataCount() {
		startTimeout(51, 4000L, 51);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 51 });
	}

	/**
	 * Sends a "Get Anonymous Date" command to the device.
	 * 
	 */
	public void getAnonymousData() {
		// hardwareVersion is refreshed before the pages arrive, because parseRecords and
		// parseHeartRateRecords use it for the body-water correction.
		String DEVICES = iHealthDevicesManager.getInstance().getDevicesIDPS(deviceAddress);
		try {
			JSONObject obj = new JSONObject(DEVICES);
			hardwareVersion = obj.getString("hardwareversion");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// As with history, the array is reset only when the fetch starts at offset zero, so
		// follow-up pages keep adding to it.
		if (dataOffset == 0) {
			resultArray = new JSONArray();
		}

		Log.p("Hs2sInsSet", Log.Level.INFO, "getAnonymousData", dataOffset);

		// The frame is 20 bytes but only bytes 0-3 are set: the start offset goes in bytes 2-3 and
		// the rest stays zero.
		byte[] data = new byte[20];
		data[0] = (byte) 0xa9;
		data[1] = 52;

		byte[] dataOffsetBit = ByteBufferUtil.intToBytes2(dataOffset);
		if (dataOffsetBit.length < 2) {
			return;
		}
		data[2] = dataOffsetBit[0];
		data[3] = dataOffsetBit[1];

		startTimeout(52, 4000L, 52, -76);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Sends a "Delete Anonymous Date" command to the device.
	 * 
	 */
	public void deleteAnonymousData() {
		startTimeout(53, 4000L, 53);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 53 });
	}

	/**
	 * Sends a "Restore Factory Settings" command to the device.
	 * 
	 */
	public void restoreFactorySettings() {
		startTimeout(96, 4000L, 96);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 96 });
	}

	/**
	 * Sends a "Set BLE Light" command to the device.
	 * 
	 */
	public void setBleLight() {
		Log.p("Hs2sInsSet", Log.Level.INFO, "setBleLight");
		startTimeout(22, 4000L, 22);
		protocol.packageData(deviceAddress, new byte[] { (byte) 0xa9, 22 });
	}

	/**
	 * Sends a "Set Broadcast" command to the device.
	 * 
	 */
	public void setBroadcast(int status) {
		Log.p("Hs2sInsSet", Log.Level.INFO, "setBroadcast");
		// Only the low byte of status is sent.
		byte[] data = new byte[] { (byte) 0xa9, 19, (byte) (status) };
		startTimeout(19, 4000L, 19);
		protocol.packageData(deviceAddress, data);
	}
	/**
	 * Sends a "Set Unit" command to the device.
	 * 
	 * @param unit
	 *            : 1, 2 or 3; any other value is sent as 0
	 */
	public void setUnit(int unit) {
		Log.p("Hs2sInsSet", Log.Level.INFO, "setUnit");
		byte[] data = new byte[3];
		data[0] = (byte) 0xa9;
		data[1] = 18;

		// Values other than 1, 2 and 3 leave byte 2 at its default of 0.
		switch (unit) {
		case 1:
			data[2] = 1;
			break;

		case 2:
			data[2] = 2;
			break;

		case 3:
			data[2] = 3;
			break;
		}
		startTimeout(18, 4000L, 18);
		protocol.packageData(deviceAddress, data);
	}

	/**
	 * Decodes a fixed 89-byte layout: strings in 16-byte slots at 0, 16, 38, 54 and 70, three
	 * version characters each at 32 and 35, and one byte each for user count, unit and battery at
	 * 86, 87 and 88. The strings and versions go out as a package-local broadcast, and the three
	 * numbers go to the callback as action_get_device_info.
	 */
	private void parseDeviceInfo(byte[] data) {

		// to make sure that the response data is correct.
		if (data.length < 89) {
			// Shorter payloads are dropped without any callback; 89 is the smallest length that
			// includes index 88.
			return;
		}

		// parse protocol string
		int lengthProtocolstring = getStringLength(data, 0);
		byte[] bytes_protocolstring = new byte[lengthProtocolstring];

		// parse accessory name
		int lengthAccessoryname = getStringLength(data, 16);
		byte[] bytes_accessoryname = new byte[lengthAccessoryname];

		// parse firmware version
		byte[] bytes_firmversion = new byte[3];

		// parse hardware version
		byte[] bytes_hardversion = new byte[3];

		// parse manufacture
		int lengthManufacture = getStringLength(data, 38);
		byte[] bytes_manufacture = new byte[lengthManufacture];

		// parse model number
		int lengthModenumber = getStringLength(data, 54);
		byte[] bytes_modenumber = new byte[lengthModenumber];

		// parse serial Number
		int lengthSerialnumber = getStringLength(data, 70);
		byte[] bytes_serialnumber = new byte[lengthSerialnumber];

		// user count
		int user_count;

		// current unit
		int unit;

		// battery level
		int battery;
		String protocolstring, accessoryname, firmwareversion, hardwareversion, manufacture, modelnumber, serialnumber;
		try {
			System.arraycopy(data, 0, bytes_protocolstring, 0, lengthProtocolstring);

			System.arraycopy(data, 16, bytes_accessoryname, 0, lengthAccessoryname);
			System.arraycopy(data, 32, bytes_firmversion, 0, 3);
			System.arraycopy(data, 35, bytes_hardversion, 0, 3);
			System.arraycopy(data, 38, bytes_manufacture, 0, lengthManufacture);
			System.arraycopy(data, 54, bytes_modenumber, 0, lengthModenumber);
			System.arraycopy(data, 70, bytes_serialnumber, 0, lengthSerialnumber);

			protocolstring = new String(bytes_protocolstring, "UTF-8");
			accessoryname = new String(bytes_accessoryname, "UTF-8");

			// Each version byte is printed as a character, so the bytes '1', '0', '2' give
			// "1.0.2", the d.d.d shape that is500Version tests for.
			firmwareversion = String.format("%c.%c.%c", bytes_firmversion[0], bytes_firmversion[1], bytes_firmversion[2]);
			hardwareversion = String.format("%c.%c.%c", bytes_hardversion[0], bytes_hardversion[1], bytes_hardversion[2]);
			manufacture = new String(bytes_manufacture, "UTF-8");
			modelnumber = new String(bytes_modenumber, "UTF-8");
			serialnumber = new String(bytes_serialnumber, "UTF-8");

			// setPackage limits the broadcast to this app's package. The broadcast is sent before
			// the JSON is built, so a failure here also skips the callback.
			Intent no = new Intent("msg.idps.");
			no.putExtra("protocolstring", protocolstring);
			no.putExtra("accessoryname", accessoryname);
			no.putExtra("firmwareversion", firmwareversion);
			no.putExtra("hardwareversion", hardwareversion);
			no.putExtra("manufacture", manufacture);
			no.putExtra("modenumber", modelnumber);
			no.putExtra("serialnumber", serialnumber);
			no.putExtra("type", deviceType);
			no.setPackage(context.getPackageName());
			context.sendBroadcast(no);

			// These three single bytes are masked, so they range from 0 to 255.
			user_count = (int) (data[86] & 0xff);
		    unit = (int) (data[87] & 0xff);
			battery = (int) (data[88] & 0xff);
			JSONObject userObj = new JSONObject();

			try {
				userObj.put("user_count", user_count);
				userObj.put("unit_current", unit);
				userObj.put("battery", battery);
				callback.onNotify(deviceAddress, deviceType, "action_get_device_info", userObj.toString());

				Log.p("Hs2sInsSet", Log.Level.INFO, "message", userObj.toString());

			} catch (JSONException e) {
				Log.p("Hs2sInsSet", Log.Level.WARN, "Exception", e.getMessage());
			}
		} catch (Exception e) {
			// Any failure, such as a string slot that cannot be copied, is only logged, and the
			// callback is not called.
			Log.p("Hs2sInsSet", Log.Level.WARN, "Exception", e.getMessage());
		}
	}

	// length of the zero-terminated string at start_offset; stops once it exceeds 15
	private int getStringLength(byte[] data, int start_offset) {
		// For example, the bytes 'A' 'B' 'C' 0 give 3. Twenty nonzero bytes give 16, the slot
		// width, because the limit is checked after the increment.
		int i = 0;
		// Counting also stops at the end of the array, so a string that runs to the end is counted
		// only up to it.
		for (int offset = start_offset; offset < data.length; offset++) {
			if (data[offset] == 0) {
				break;
			}
			i++;
			if (i > 15) {
				break;
			}
		}
		return i;
	}

	private void parseBattery(byte[] data) {

		int batteryInt = (int) (data[0] & 0xff);
		// 0 and values above 100 are reported as 100: 0 gives 100, 150 gives 100 and 57 stays 57.
		if (batteryInt <= 0 || batteryInt > 100) {
			batteryInt = 100;
		}

		JSONObject batteryObj = new JSONObject();

		try {
			batteryObj.put("battery", batteryInt);
			callback.onNotify(deviceAddress, deviceType, "battery_hs", batteryObj.toString());
		} catch (JSONException e) {
			Log.p("Hs2sInsSet", Log.Level.WARN, "Exception", e.getMessage());
		}

	}

	/**
	 * The payload is a count byte followed by 27-byte entries: a 16-byte id, a 4-byte creation
	 * time, a 2-byte weight in hundredths, and one byte each for gender, age, height, impedance
	 * and body building.
	 */
	private void parseUserInfo(byte[] data) {
		// user info count
		int user_count = (int) (data[0] & 0xff);

		int offset = 1;
		JSONArray user_info_arry = new JSONArray();
		// The loop stops at the announced count or when fewer than 27 bytes remain, so
		// user_info_count can be larger than the number of entries in the array.
		for (int i = 0; i < user_count && offset + 27 <= data.length; i++) {

			byte[] user_id_bytes = new byte[16];
			for (int index = 0; index < 16; index++) {
				user_id_bytes[index] = data[offset++];
			}
			String user_id_string;
			try {
				user_id_string = new String(user_id_bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				user_id_string = "";
			}

			long SSS = (int) (data[offset++] & 0xff);
			long QQQ = (int) (data[offset++] & 0xff);
			long ZZZ = (int) (data[offset++] & 0xff);
			long lowByte = (int) (data[offset++] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}

			long create_time;
			// The time is big-endian seconds, so 12 34 56 78 gives 305419896.
			create_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			// The weight is in hundredths: 0x1B 0x58 = 7000, which gives 70.0 and is stored as
			// text.
			float kg = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 100.0f;
			int gender = (int) (data[offset++] & 0xff);
			int age = (int) (data[offset++]);
			int height = (int) (data[offset++] & 0xff);

			int impedance = (int) (data[offset++] & 0xff);
			int bodyFlag = (int) (data[offset++] & 0xff);

			JSONObject obj = new JSONObject();
			try {
				obj.put("user_id", user_id_string);
				obj.put("create_time", create_time);
				obj.put("weight", kg + "");
				obj.put("gender", gender);
				obj.put("age", age);
				obj.put("height", height);
				obj.put("impedance", impedance);
				obj.put("body_building", bodyFlag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			user_info_arry.put(obj);
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("user_info_count", user_count);
			obj.put("user_info_array", user_info_arry);
			callback.onNotify(deviceAddress, deviceType, "action_get_user_info", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like parseUserInfo with a body-form byte after body building, so entries are 28 bytes.
	 * The result goes out under the same action name.
	 */
	private void parseUserInfoWithBodyForm(byte[] data) {
		// user info count
		int user_count = (int) (data[0] & 0xff);

		int offset = 1;
		JSONArray user_info_arry = new JSONArray();
		// As in parseUserInfo, the loop ends early when fewer than 28 bytes remain, and the
		// reported count stays the device's number.
		for (int i = 0; i < user_count && offset + 28 <= data.length; i++) {

			byte[] user_id_bytes = new byte[16];
			for (int index = 0; index < 16; index++) {
				user_id_bytes[index] = data[offset++];
			}
			String user_id_string;
			try {
				user_id_string = new String(user_id_bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				user_id_string = "";
			}

			long SSS = (int) (data[offset++] & 0xff);
			long QQQ = (int) (data[offset++] & 0xff);
			long ZZZ = (int) (data[offset++] & 0xff);
			long lowByte = (int) (data[offset++] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}

			long create_time;
			create_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			float kg = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 100.0f;
			int gender = (int) (data[offset++] & 0xff);
			int age = (int) (data[offset++]);
			int height = (int) (data[offset++] & 0xff);

			int impedance = (int) (data[offset++] & 0xff);
			int bodyFlagB = (int) (data[offset++] & 0xff);

			int bodyFlagF = (int) (data[offset++] & 0xff);

			JSONObject obj = new JSONObject();

			try {
				obj.put("user_id", user_id_string);
				obj.put("create_time", create_time);
				obj.put("weight", kg + "");
				obj.put("gender", gender);
				obj.put("age", age);
				obj.put("height", height);
				obj.put("impedance", impedance);
				obj.put("body_building", bodyFlagB);
				obj.put("body_form", bodyFlagF);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			user_info_arry.put(obj);
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("user_info_count", user_count);
			obj.put("user_info_array", user_info_arry);
			callback.onNotify(deviceAddress, deviceType, "action_get_user_info", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Statuses 0 to 2 get a text, with 2 being the user-limit failure. Other values carry only the
	 * number.
	 */
	private void onCreateOrUpdateUserResult(byte[] data) {
		JSONObject obj = new JSONObject();
		int Status = (int) (data[0] & 0xff);

		try {
			obj.put("status", Status);

			switch (Status) {
			case 0:
				obj.put("describe", "Successful");
				break;
			case 1:
				obj.put("describe", "Fail");
				break;
			case 2:
				obj.put("describe", "Fail,more than 8 users");
				break;
			}
			callback.onNotify(deviceAddress, deviceType, "action_create_or_update_user_info", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Statuses 0 to 2 get a text, with 2 meaning the user does not exist. Other values carry only
	 * the number.
	 */
	private void onDeleteUserResult(byte[] data) {
		JSONObject obj = new JSONObject();
		int Status = (int) (data[0] & 0xff);

		try {
			obj.put("status", Status);

			switch (Status) {
			case 0:
				obj.put("describe", "Successful");
				break;
			case 1:
				obj.put("describe", "Fail");
				break;
			case 2:
				obj.put("describe", "Fail,User does not exist");
				break;
			}
			callback.onNotify(deviceAddress, deviceType, "action_delete_user_info", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only statuses 0 and 1 get a text.
	 */
	private void onSpecifyUsersResult(byte[] data) {
		JSONObject obj = new JSONObject();
		int Status = (int) (data[0] & 0xff);

		try {
			obj.put("status", Status);

			switch (Status) {
			case 0:
				obj.put("describe", "Successful");
				break;
			case 1:
				obj.put("describe", "Fail");
				break;
			}
			callback.onNotify(deviceAddress, deviceType, "action_specify_users", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Byte 0 is the user count, and each following pair is one big-endian count. The number of
	 * pairs comes from the length, not from byte 0, so a 7-byte payload yields three counts and an
	 * odd trailing byte is ignored.
	 */
	private void parseHistoryDataCount(byte[] data) {
		JSONObject historyObj = new JSONObject();
		int offset = 1;
		int user_count = (int) (data[0] & 0xff);
		int array_count = (data.length - 1) / 2;
		try {
			JSONArray historyArr = new JSONArray();
			for (int i = 0; i < array_count; i++) {
				int history_data_count = (int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff);
				JSONObject obj = new JSONObject();
				obj.put("history_data_count", history_data_count);
				historyArr.put(obj);
			}
			historyObj.put("history_data_user_count", user_count);
			historyObj.put("history_data_count_array", historyArr);
			callback.onNotify(deviceAddress, deviceType, "action_history_data_num", historyObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one page: byte 2 is the number of records in the page, records start at byte 3, and
	 * the last byte says whether more pages follow.
	 */
	private void parseHistoryData(byte[] data, boolean HR) {
		try {
			byte status1 = data[0];
			byte status2 = data[1];

			int num = (int) (data[2] & 0xff);

			if (HR) {
				parseHeartRateRecords(data, 3);
			} else {
				parseRecords(data, 3);
			}

			// dataOffset advances by the count the device announced, not by the number of records
			// actually parsed, and becomes the start offset of the next request.
			dataOffset += num;
			int Status = (int) (data[data.length - 1] & 0xff);
			// Status 1 requests the next page with the stored user id. Status 0 delivers
			// everything gathered in resultArray and resets the paging state. Any other value
			// resets the state and reports action_error without the records.
			if (Status == 1) {
				getOfflineData(offlineDataKey);
			} else if (Status == 0) {
				offlineDataKey = "";
				dataOffset = 0;
				callback.onNotify(deviceAddress, deviceType, "action_history_data", resultArray.toString());
			}else{
				offlineDataKey = "";
				dataOffset = 0;
				callback.onNotify(deviceAddress, deviceType, "action_error", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The count is two big-endian bytes, so 00 0A gives 10. The callback runs even if the put
	 * fails, and then receives an empty object.
	 */
	private void parseAnonymousDataCount(byte[] data) {
		JSONObject historyObj = new JSONObject();
		int anonymous_data_count = (int) (data[0] & 0xff) * 256 + (int) (data[1] & 0xff);
		try {
			historyObj.put("anonymous_data_count", anonymous_data_count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onNotify(deviceAddress, deviceType, "action_anonymous_data_num", historyObj.toString());
	}

	/**
	 * Uses the same paging as parseHistoryData, but the next page is requested through
	 * getAnonymousData and there is no user id to clear.
	 */
	private void parseAnonymousData(byte[] data, boolean HR) {
		try {
			byte status1 = data[0];
			byte status2 = data[1];

			int num = (int) (data[2] & 0xff);

			if (HR) {
				parseHeartRateRecords(data, 3);
			} else {
				parseRecords(data, 3);
			}

			// This is the same shared dataOffset the history path uses, so a history fetch must
			// not run while anonymous pages are still arriving.
			dataOffset += num;
			int Status = (int) (data[data.length - 1] & 0xff);
			if (Status == 1) {
				getAnonymousData();
			} else if (Status == 0) {
				dataOffset = 0;
				callback.onNotify(deviceAddress, deviceType, "action_anonymous_data", resultArray.toString());
			}else{
				dataOffset = 0;
				callback.onNotify(deviceAddress, deviceType, "action_error", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses back-to-back records from offset up to the final status byte and appends each one to
	 * resultArray. A first byte of 1 selects the 56-byte layout with body composition; any other
	 * value selects the 25-byte layout. A record that would run past the array ends the loop, so a
	 * trailing partial record is dropped.
	 */
	private void parseRecords(byte[] data, int offset) throws JSONException {
		while (offset < data.length - 1) {
			int recordStart = offset;
			int recordLength = (data[offset] & 0xff) == 1 ? longRecordLength : shortRecordLength;
			if (recordStart + recordLength > data.length) {
				break;
			}

			// The shared 25-byte head holds: type, weight in hundredths, six 2-byte impedances,
			// user number, gender, age, height, a 4-byte time, right_time and body_building.
			JSONObject obj = new JSONObject();

			int weigh_instruction = (int) (data[offset++] & 0xff);

			JSONArray jsonArray = new JSONArray();

			float kg = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 100.0f;

			for (int i = 0; i < 6; i++) {
				int impedance = (int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff);
				JSONObject impedanceObj = new JSONObject();
				impedanceObj.put("impedance", impedance);
				jsonArray.put(impedanceObj);
			}

			int userNum = (int) (data[offset++] & 0xff);
			int gender = (int) (data[offset++] & 0xff);
			int age = (int) (data[offset++] & 0xff);
			int height = (int) (data[offset++] & 0xff);

			long SSS = (int) (data[offset++] & 0xff);
			long QQQ = (int) (data[offset++] & 0xff);
			long ZZZ = (int) (data[offset++] & 0xff);
			long lowByte = (int) (data[offset++] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}
			long measure_time;

			// Big-endian seconds are read the same way as in parseUserInfo.
			measure_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			int right_time = (int) (data[offset++] & 0xff);
			int body_building = (int) (data[offset++] & 0xff);

			// The dataID is built from the address, the weight text and the measure time, so two
			// records that differ in any of these get different inputs.
			obj.put("dataID", ByteBufferUtil.getDataID(deviceAddress, kg + "", measure_time));

			obj.put("weight", kg + "");

			obj.put("impedance", jsonArray);

			obj.put("user_num", userNum);

			obj.put("gender", gender);

			obj.put("age", age);

			obj.put("height", height);

			obj.put("measure_time", measure_time);

			obj.put("right_time", right_time);

			obj.put("body_building", body_building);

			obj.put("instruction_type", weigh_instruction);
		    // Each record adds a statistics point of kind 2, with its measure time converted to
		    // text.
		    StatisticalManager.getInstance().statisticalPoint(2, ByteBufferUtil.TS2String(measure_time),deviceType,deviceAddress);

			if (weigh_instruction == 1) {
				// Body values are in tenths, so 0x00 0xC8 = 200 gives 20.0.
				float body_fit = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float muscle_mas = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				// Bone salt is a single byte, so 25 gives 2.5.
				float bone_salt_content = (int) (data[offset++] & 0xff) / 10.0f;

				// kept in tenths so the correction below stays exact
				int body_water_rate = (int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff);

				float protein_rate = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float skeletal_muscle_mass = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				// Two bytes between skeletal muscle mass and visceral fat grade are skipped.
				offset++;
				offset++;

				float visceral_fat_grade = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float physical_age = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float BMI = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;
				// For hardware 5.0.0 the water rate is shifted by a BMI band, in tenths: up to
				// 18.4 adds 280, up to 24.9 adds 200, 25.0 to 29.9 adds 50, and anything else
				// subtracts 50. For example, raw 525 (52.5) with a BMI of 22.0 becomes 725,
				// reported as 72.5.
				if (is500Version(hardwareVersion)) {
					if (BMI <= 18.4) {
						body_water_rate += 280;
					} else if (BMI > 18.4 && BMI <= 24.9) {
						body_water_rate += 200;
					} else if (BMI >= 25.0 && BMI <= 29.9) {
						body_water_rate += 50;
					} else {
						body_water_rate -= 50;
					}
				}

				float standard_weight = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float weight_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float muscle_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float fat_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float fat_weight = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				// The long record ends with two bytes that are not read.
				offset++;
				offset++;

				obj.put("body_fit_percentage", body_fit + "");
				obj.put("muscle_mas", muscle_mas + "");
				obj.put("bone_salt_content", bone_salt_content + "");
				obj.put("body_water_rate", body_water_rate / 10.0f + "");
				obj.put("protein_rate", protein_rate + "");
				obj.put("skeletal_muscle_mass", skeletal_muscle_mass + "");
				obj.put("visceral_fat_grade", visceral_fat_grade + "");
				obj.put("physical_age", physical_age + "");
				obj.put("standard_weight", standard_weight + "");
				obj.put("weight_control", weight_control + "");
				obj.put("muscle_control", muscle_control + "");
				obj.put("fat_control", fat_control + "");
				obj.put("fat_weight", fat_weight + "");
				resultArray.put(obj);

				// The next record starts at recordStart plus the fixed length, so the loop stays
				// aligned with the record layout.
				offset = recordStart + longRecordLength;

			} else {
				resultArray.put(obj);
				offset = recordStart + shortRecordLength;
			}
		}
	}

	/**
	 * Byte 0 is the status. From byte 1 the payload follows the parseRecords layout, read in
	 * sequence, and the body-composition block is present only when the type byte is 1. The weight
	 * is stored as a number here, while the record parsers store it as text. The correction uses
	 * whatever hardwareVersion the fetch or specify methods last stored.
	 */
	private void parseBodyFatMeasureResult(byte[] data) {
		try {
			JSONObject result_obj = new JSONObject();
			int offset = 0;
			int Status = (int) (data[offset++] & 0xff);

			result_obj.put("status", Status);
			switch (Status) {
			case 0:
				result_obj.put("describe", "Measure Successful");
				break;
			case 1:
				result_obj.put("describe", "Measure Fail");
				break;
			case 2:
				result_obj.put("describe", "Can't measure body fat");
				break;
			default:
				break;
			}

			JSONObject body_fat_obj = new JSONObject();
			int type = (int) (data[offset++] & 0xff);
			JSONArray jsonArray = new JSONArray();

			float kg = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 100.0f;

			for (int i = 0; i < 6; i++) {
				int impedance = (int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff);
				JSONObject impedanceObj = new JSONObject();
				impedanceObj.put("impedance", impedance);
				jsonArray.put(impedanceObj);

			}

			int userNum = (int) (data[offset++] & 0xff);
			int gender = (int) (data[offset++] & 0xff);
			int age = (int) (data[offset++] & 0xff);
			int height = (int) (data[offset++] & 0xff);

			long SSS = (int) (data[offset++] & 0xff);
			long QQQ = (int) (data[offset++] & 0xff);
			long ZZZ = (int) (data[offset++] & 0xff);
			long lowByte = (int) (data[offset++] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}
			long measure_time;

			measure_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			int right_time = (int) (data[offset++] & 0xff);
			int body_building = (int) (data[offset++] & 0xff);

			body_fat_obj.put("dataID", ByteBufferUtil.getDataID(deviceAddress, kg + "", measure_time));

			body_fat_obj.put("weight", kg);

			body_fat_obj.put("impedance", jsonArray);

			body_fat_obj.put("user_num", userNum);

			body_fat_obj.put("gender", gender);

			body_fat_obj.put("age", age);

			body_fat_obj.put("height", height);

			body_fat_obj.put("measure_time", measure_time);

			body_fat_obj.put("right_time", right_time);

			body_fat_obj.put("body_building", body_building);

			body_fat_obj.put("instruction_type", type);

			// Any type other than 1 leaves the composition fields out of the result.
			if (type == 1) {
				float body_fit = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float muscle_mas = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float bone_salt_content = (int) (data[offset++] & 0xff) / 10.0f;

				// kept in tenths so the correction below stays exact
				int body_water_rate = (int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff);

				float protein_rate = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float skeletal_muscle_mass = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				offset++;
				offset++;

				float visceral_fat_grade = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float physical_age = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float BMI = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				if (is500Version(hardwareVersion)) {
					if (BMI <= 18.4) {
						body_water_rate += 280;
					} else if (BMI > 18.4 && BMI <= 24.9) {
						body_water_rate += 200;
					} else if (BMI >= 25.0 && BMI <= 29.9) {
						body_water_rate += 50;
					} else {
						body_water_rate -= 50;
					}
				}

				float standard_weight = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float weight_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float muscle_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float fat_control = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				float fat_weight = ((int) (data[offset++] & 0xff) * 256 + (int) (data[offset++] & 0xff)) / 10.0f;

				offset++;
				offset++;

				body_fat_obj.put("body_fit_percentage", body_fit + "");
				body_fat_obj.put("muscle_mas", muscle_mas + "");
				body_fat_obj.put("bone_salt_content", bone_salt_content + "");
				body_fat_obj.put("body_water_rate", body_water_rate / 10.0f + "");
				body_fat_obj.put("protein_rate", protein_rate + "");
				body_fat_obj.put("skeletal_muscle_mass", skeletal_muscle_mass + "");
				body_fat_obj.put("visceral_fat_grade", visceral_fat_grade + "");
				body_fat_obj.put("physical_age", physical_age + "");
				body_fat_obj.put("standard_weight", standard_weight + "");
				body_fat_obj.put("weight_control", weight_control + "");
				body_fat_obj.put("muscle_control", muscle_control + "");
				body_fat_obj.put("fat_control", fat_control + "");
				body_fat_obj.put("fat_weight", fat_weight + "");
			}

			result_obj.put("data_body_fat_result", body_fat_obj);

			callback.onNotify(deviceAddress, deviceType, "action_body_fat_result", result_obj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Byte 0 is a package id, followed by 3-byte big-endian points. A 25-byte payload carries 8
	 * points (1 + 8 * 3); any other length is read as 16 points, which needs 49 bytes. For
	 * example, 00 01 2C is 300. Any exception is printed and nothing is sent.
	 */
	private void parseRealtimeHeartRate(byte[] data){
		int packageID = (data[0] & 0xFF);
		JSONObject object = new JSONObject();
		try {
			int heartRateArrayLength = data.length == 25 ? 8 : 16;
			JSONArray heartRateArray = new JSONArray();
			for (int i = 0; i < heartRateArrayLength; i++) {
				int index = i * 3;
				int heartRate = (data[1+index] & 0xff) * 256 * 256
						+ (data[2+index] & 0xff) * 256 + (data[3+index] & 0xff);
				heartRateArray.put(heartRate);
			}
			object.put("package_id", packageID);
			object.put("heartrate_points", heartRateArray);
			callback.onNotify(deviceAddress, deviceType, "action_heartrate_realtime_measure", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Byte 0 is the status and byte 1 the heart rate, both unsigned.
	 */
	private void parseStopHeartRateResult(byte[] data){
		try {
			int status = (data[0] & 0xFF);
			int heartrate = (data[1] & 0xFF);
			JSONObject object = new JSONObject();
			object.put("status", status);
			object.put("heartrate", heartrate);
			callback.onNotify(deviceAddress, deviceType, "action_stop_heartrate_result", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Forwards byte 0 as the measurement status.
	 */
	private void parseHeartRateMeasureStatus(byte[] data){
		try {
			int status = (data[0] & 0xFF);
			JSONObject object = new JSONObject();
			object.put("status", status);
			callback.onNotify(deviceAddress, deviceType, "action_heartrate_measure_status", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// fields are read at fixed positions from the record start; the eight impedance
	// values overlap the user fields that follow them
	private void parseHeartRateRecords(byte[] data, int offset) throws JSONException {
		// Walks the records from offset up to the final status byte. A first byte of 1 marks a
		// long record and the loop advances 35 bytes; otherwise it advances 22.
		while (offset < data.length - 1) {
			JSONObject obj = new JSONObject();

			int weigh_instruction = (int) (data[offset] & 0xff);
			// A record that would not fit in the array ends the loop, and no error is reported.
			if (offset + (weigh_instruction == 1 ? 35 : 21) > data.length) {
				break;
			}

			JSONArray jsonArray = new JSONArray();

			// The weight is in hundredths, at bytes 1-2 of the record.
			float kg = ((int) (data[offset + 1] & 0xff) * 256 + (int) (data[offset + 2] & 0xff)) / 100.0f;

			for (int i = 0; i < 8; i++) {
				int impedance = (int) (data[offset + 3 + i * 2] & 0xff) * 256 + (int) (data[offset + 4 + i * 2] & 0xff);
				JSONObject impedanceObj = new JSONObject();
				impedanceObj.put("impedance", impedance);
				jsonArray.put(impedanceObj);
			}

			// The user fields and the time are read at fixed positions 11 to 18, relative to the
			// record start.
			int userNum = (int) (data[offset + 11] & 0xff);
			int gender = (int) (data[offset + 12] & 0xff);
			int age = (int) (data[offset + 13] & 0xff);
			int height = (int) (data[offset + 14] & 0xff);

			long SSS = (int) (data[offset + 15] & 0xff);
			long QQQ = (int) (data[offset + 16] & 0xff);
			long ZZZ = (int) (data[offset + 17] & 0xff);
			long lowByte = (int) (data[offset + 18] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}
			long measure_time;

			measure_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			int right_time = (int) (data[offset + 19] & 0xff);
			int body_building = (int) (data[offset + 20] & 0xff);

			obj.put("dataID", ByteBufferUtil.getDataID(deviceAddress, kg + "", measure_time));

			obj.put("weight", kg + "");

			obj.put("impedance", jsonArray);

			obj.put("user_num", userNum);

			obj.put("gender", gender);

			obj.put("age", age);

			obj.put("height", height);

			obj.put("measure_time", measure_time);

			obj.put("right_time", right_time);

			obj.put("body_building", body_building);

			obj.put("instruction_type", weigh_instruction);

		    StatisticalManager.getInstance().statisticalPoint(2, ByteBufferUtil.TS2String(measure_time),deviceType,deviceAddress);

			// The long tail holds body fit, muscle, bone salt, water and protein at bytes 22-30,
			// and a 4-byte impedance at 31-34. Visceral fat grade and physical age come from
			// BodyfatCalculator, not from the record.
			if (weigh_instruction == 1) {
				float body_fit = ((int) (data[offset + 22] & 0xff) * 256 + (int) (data[offset + 23] & 0xff)) / 10.0f;

				float muscle_mas = ((int) (data[offset + 24] & 0xff) * 256 + (int) (data[offset + 25] & 0xff)) / 10.0f;

				float bone_salt_content = (int) (data[offset + 26] & 0xff) / 10.0f;

				// kept in tenths so the correction below stays exact
				int body_water_rate = (int) (data[offset + 27] & 0xff) * 256 + (int) (data[offset + 28] & 0xff);

				float protein_rate = ((int) (data[offset + 29] & 0xff) * 256 + (int) (data[offset + 30] & 0xff)) / 10.0f;

				// The impedance is 4 big-endian bytes, so 00 00 01 F4 gives 500.
				int impedance = (int) (data[offset + 31] & 0xff) * 0x01000000 + (int) (data[offset + 32] & 0xff) * 0x010000 + (int) (data[offset + 33] & 0xff) * 0x0100 + (int) (data[offset + 34] & 0xff);
				// The calculator is a shared singleton, so calculateBodyfat must run before
				// getVfal and getBodyAge are read for this record.
				BodyfatCalculator.getInstance().calculateBodyfat(gender, age, height, kg, impedance);

				String visceral_fat_grade = BodyfatCalculator.getInstance().getVfal();

				String physical_age = BodyfatCalculator.getInstance().getBodyAge();

				// BMI is computed from the weight and the height in cm: 70 kg at 175 cm gives 70 /
				// 3.0625 = 22.86, which falls in the +200 band. A height of 0 makes BMI infinite
				// or NaN, which fails every band test and takes the subtraction.
				float BMI = kg / ((height / 100.f) * (height / 100.f));
				if (is500Version(hardwareVersion)) {
					if (BMI <= 18.4) {
						body_water_rate += 280;
					} else if (BMI > 18.4 && BMI <= 24.9) {
						body_water_rate += 200;
					} else if (BMI >= 25.0 && BMI <= 29.9) {
						body_water_rate += 50;
					} else {
						body_water_rate -= 50;
					}
				}

				obj.put("body_fit_percentage", body_fit + "");
				obj.put("muscle_mas", muscle_mas + "");
				obj.put("bone_salt_content", bone_salt_content + "");
				obj.put("body_water_rate", body_water_rate / 10.0f + "");
				obj.put("protein_rate", protein_rate + "");
				obj.put("visceral_fat_grade", visceral_fat_grade);
				obj.put("physical_age", physical_age);
				resultArray.put(obj);

				// The long record is 35 bytes; the short record advances 22.
				offset += 35;

			} else {
				resultArray.put(obj);
				offset += 22;
			}
		}
	}

	// fields are read at fixed positions; the eight impedance values overlap
	// the user fields that follow them
	private void parseBodyFatCalcResult(byte[] data) {
		// Reads fixed positions from byte 0: the status, the type at 1, the weight at 2-3, then
		// the same fields as a heart-rate record shifted by one. Byte 22 is not read, and the body
		// block runs from 23 to 35.
		try {
			JSONObject result_obj = new JSONObject();
			int Status = (int) (data[0] & 0xff);

			result_obj.put("status", Status);
			switch (Status) {
			case 0:
				result_obj.put("describe", "Measure Successful");
				break;
			case 1:
				result_obj.put("describe", "Measure Fail");
				break;
			case 2:
				result_obj.put("describe", "Can't measure body fat");
				break;
			default:
				break;
			}

			JSONObject body_fat_obj = new JSONObject();
			int type = (int) (data[1] & 0xff);
			JSONArray jsonArray = new JSONArray();

			float kg = ((int) (data[2] & 0xff) * 256 + (int) (data[3] & 0xff)) / 100.0f;

			for (int i = 0; i < 8; i++) {
				int impedance = (int) (data[4 + i * 2] & 0xff) * 256 + (int) (data[5 + i * 2] & 0xff);
				JSONObject impedanceObj = new JSONObject();
				impedanceObj.put("impedance", impedance);
				jsonArray.put(impedanceObj);
			}

			int userNum = (int) (data[12] & 0xff);
			int gender = (int) (data[13] & 0xff);
			int age = (int) (data[14] & 0xff);
			int height = (int) (data[15] & 0xff);

			long SSS = (int) (data[16] & 0xff);
			long QQQ = (int) (data[17] & 0xff);
			long ZZZ = (int) (data[18] & 0xff);
			long lowByte = (int) (data[19] & 0xff);

			// for the first symbol bit.
			if (SSS < 0) {
				SSS = (~SSS | 0xffffffff80000000L) + 1;
			}
			if (QQQ < 0) {
				QQQ = (~QQQ | 0xffffffff80000000L) + 1;
			}
			if (ZZZ < 0) {
				ZZZ = (~ZZZ | 0xffffffff80000000L) + 1;
			}
			if (lowByte < 0) {
				lowByte = (~lowByte | 0xffffffff80000000L) + 1;
			}
			long measure_time;

			measure_time = SSS * (256 * 256 * 256) + QQQ * (256 * 256) + ZZZ * (256) + lowByte;

			int right_time = (int) (data[20] & 0xff);
			int body_building = (int) (data[21] & 0xff);

			body_fat_obj.put("dataID", ByteBufferUtil.getDataID(deviceAddress, kg + "", measure_time));

			// The weight is widened to double for both the JSON value and the calculator call.
			double weight = kg;
			body_fat_obj.put("weight", weight);

			body_fat_obj.put("impedance", jsonArray);

			body_fat_obj.put("user_num", userNum);

			body_fat_obj.put("gender", gender);

			body_fat_obj.put("age", age);

			body_fat_obj.put("height", height);

			body_fat_obj.put("measure_time", measure_time);

			body_fat_obj.put("right_time", right_time);

			body_fat_obj.put("body_building", body_building);

			body_fat_obj.put("instruction_type", type);

			if (type == 1) {
				float body_fit = ((int) (data[23] & 0xff) * 256 + (int) (data[24] & 0xff)) / 10.0f;

				float muscle_mas = ((int) (data[25] & 0xff) * 256 + (int) (data[26] & 0xff)) / 10.0f;

				float bone_salt_content = (int) (data[27] & 0xff) / 10.0f;

				// kept in tenths so the correction below stays exact
				int body_water_rate = (int) (data[28] & 0xff) * 256 + (int) (data[29] & 0xff);

				float protein_rate = ((int) (data[30] & 0xff) * 256 + (int) (data[31] & 0xff)) / 10.0f;

				// The impedance is 4 big-endian bytes at 32-35 and is passed to the calculator,
				// whose results are read back immediately below.
				int impedance = (int) (data[32] & 0xff) * 0x01000000 + (int) (data[33] & 0xff) * 0x010000 + (int) (data[34] & 0xff) * 0x0100 + (int) (data[35] & 0xff);
				BodyfatCalculator.getInstance().calculateBodyfat(gender, age, height, weight, impedance);

				String visceral_fat_grade = BodyfatCalculator.getInstance().getVfal();

				String physical_age = BodyfatCalculator.getInstance().getBodyAge();

				// BMI comes from the weight and height, as in parseHeartRateRecords, rather than
				// from a byte in the payload.
				float BMI = kg / ((height / 100.f) * (height / 100.f));
				if (is500Version(hardwareVersion)) {
					if (BMI <= 18.4) {
						body_water_rate += 280;
					} else if (BMI > 18.4 && BMI <= 24.9) {
						body_water_rate += 200;
					} else if (BMI >= 25.0 && BMI <= 29.9) {
						body_water_rate += 50;
					} else {
						body_water_rate -= 50;
					}
				}

				body_fat_obj.put("body_fit_percentage", body_fit + "");
				body_fat_obj.put("muscle_mas", muscle_mas + "");
				body_fat_obj.put("bone_salt_content", bone_salt_content + "");
				body_fat_obj.put("body_water_rate", body_water_rate / 10.0f + "");
				body_fat_obj.put("protein_rate", protein_rate + "");
				body_fat_obj.put("visceral_fat_grade", visceral_fat_grade);
				body_fat_obj.put("physical_age", physical_age);
			}

			result_obj.put("data_body_fat_result", body_fat_obj);

			callback.onNotify(deviceAddress, deviceType, "action_body_fat_result", result_obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports an event through the reporter singleton, with the code converted to text. Failures
	 * are printed and otherwise ignored.
	 */
	private void uploadEvent(int code, String value, String No) {

		try {
			SematextReporter.getInstance().report(deviceAddress, deviceType, code + "", value, No);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * @param ins 将要回复给硬件设备的“应答”指令。
     */
	private void sendAck(int ins){
		Log.p("Hs2sInsSet", Log.Level.INFO, "ack");

        // The ack frame is four bytes: the prefix, the acknowledged code cut to its low byte (194
        // is sent as 0xC2), and two zero bytes.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 0xa9;
        bytes[1] = (byte) ins;
		protocol.packageData(deviceAddress,bytes);
	}

    /**
     * This class does nothing with data keyed by characteristic id; it handles replies only in
     * haveNewData.
     */
    @Override
    public void haveNewDataUuid(String uuid, byte[] data) {}

    /**
     * Returns true only when the text contains a d.d.d pattern and its first three dot-separated
     * parts make 500 with weights 100, 10 and 1. For example, "5.0.0" gives 500 and true, while
     * "1.0.2" gives 102 and false.
     */
    private boolean is500Version(String version) {
        Pattern versionEx = Pattern.compile("\\d\\.\\d\\.\\d");
        if (versionEx.matcher(version).find()) {
            String[] split = version.split("\\.");
            int realVersion = Integer.parseInt(split[0]) * 100 + Integer.parseInt(split[1]) * 10 + Integer.parseInt(split[2]);
            if (realVersion == 500) {
                return true;
            }
        }
        return false;
    }
}
