/*
 * Drives one blood-pressure cuff device over a BaseComm link. Public methods build command packets
 * and hand them to the protocol, and the protocol feeds device replies back into haveNewData,
 * which dispatches on the reply ID. Identification is a handshake: identify sends a request, a
 * 0xfb reply is deciphered and sent back, and then a 0xfd reply brings a connection-state callback
 * while a 0xfe reply brings a disconnect. During a measurement, replies for zeroing, live
 * pressure, pulse wave, errors and the final result become JSON strings passed to the InsCallback.
 * AbiControlSubManager state, keyed by MAC, decides when some follow-up packets are sent.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.privatecontrol.AbiControlSubManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AbiInsSet extends IdentifyIns implements NewDataCallback{

	private BaseCommProtocol protocol2;
	
	private Context context2;
	private String mac;
	private String deviceType2;
	private String position;

	private InsCallback callback2;
	
	private BaseCommCallback commCallback;
	private final BaseComm comm2;
	/**
	 * Set when the first 0x36 result of a measurement is handled, so a repeated result packet is
	 * not reported twice; startMeasure clears it.
	 */
	private boolean resultHandled = false;
	
	
	public AbiInsSet(Context context, BaseComm comm, BaseCommProtocol protocol,
			String clientID, String mac, String deviceType, String position, InsCallback callback,BaseCommCallback commCallback) {
		this.protocol2 = protocol;
		// Registers this instance with the protocol, and setInsInfo then gives the base class the
		// same callback, MAC, type and link.
		protocol.setInsSet(this);
		this.context2 = context;
		this.mac = mac;
		this.deviceType2 = deviceType;
		this.position = position;
		this.callback2 = callback;
		this.commCallback = commCallback;
		this.comm2 = comm;
		setInsInfo(callback, mac, deviceType, comm);
	}

	/**
	 * Get device electric quantity.
	 * command:0x20
	 */
	public void getBatteryLevel() {
		byte[] b = new byte[] { (byte) 0xa1, 0x20 };
		protocol2.packageData(null, b);
		// Arms a 4000 ms timeout under command ID 0x20 and lists 0x20 and 0x38, the battery and
		// measurement-error reply IDs that haveNewData handles.
		startTimeout(0x20, 4000L , 0x20, 0x38);
	}

	
	@Override
	public String getCommandDescription(int insCode) {
		// Only the battery command is named here; every other code falls back to the base class
		// description.
		switch (insCode) {
		case 0x20:
			return "getBatteryLevel()";
		default:
			return super.getCommandDescription(insCode);
		}
	}
	
	@Override
	public void haveNewData(int callbackID, int error, byte[] response) {
		// Each reply that arrives without error is acknowledged through packageDataAsk before it
		// is handled; the timeout for its ID is stopped in either case.
		if (error == 0) {
			resetDeviceState();
		}
		stopTimeout(callbackID);
		JSONObject result = new JSONObject();
		switch (callbackID) {
		case 0x20:
			int power = response[0]&0xff;
			// Readings outside 1..100 are reported as full charge, so a raw 0 and a raw 150 both
			// become 100.
			if (power <= 0 || power > 100) {
				power = 100;
			}
			try {
				result.put("mac", mac);
				result.put("type", deviceType2);
				result.put("battery", power);
				callback2.onNotify(mac,deviceType2,"battery_abi", result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 0xfe ends identification as failed: the link is dropped and error 1011 is reported with
		// the model ID certification.
		case 0xfe:
			comm2.disconnect();
			reportError(1011,"","certification");
			break;
		case 0x3c:
			notifyPulseWave(response, false);
			// Bit 0 of the last byte marks the pressure stage as reached for this MAC; the ready
			// packet is sent only when notNneedWaitPressure then returns true.
			if((response[response.length-1] & 0x01) == 1){
				AbiControlSubManager.getInstance().setPressure(mac);
				if(AbiControlSubManager.getInstance().notNneedWaitPressure(mac)){
					sendReadyUpdate();
				}
			}
			break;
		case 0x3d:
			notifyPulseWave(response, true);
			if((response[response.length-1] & 0x01) == 1){
				AbiControlSubManager.getInstance().setPressure(mac);
				if(AbiControlSubManager.getInstance().notNneedWaitPressure(mac)){
					sendReadyUpdate();
				}
			}
			break;
		// 0xfd ends identification as accepted. The position field sets the bundle's position
		// entry and, for the matched cases, registers the MAC with AbiControlSubManager before the
		// state change is reported.
		case 0xfd:
			Map<String,String> bundle = new HashMap<String, String>();
			bundle.put("subtype","");
			if(position.equals("")){
				bundle.put("position","");
				AbiControlSubManager.getInstance().addAbiControlSubUp(mac);
			}else if(position.equals("")){
				bundle.put("position","");
				AbiControlSubManager.getInstance().addAbiControlSubDown(mac);
			}else if (position.equals("abi_unknown")){
				bundle.put("position","unknown");
			}
			commCallback.onConnectionStateChange(mac, deviceType2, 1, 0, bundle);
			break;
		case 0xfb:
			byte[] b = deciphering(response, "BPabi", (byte) 0xa1);
			// The timeout is armed before the answer is sent, so a quick 0xfd or 0xfe reply finds
			// it already running.
			startTimeout(0xfc, 4000L, 0xfd, 0xfe);
			protocol2.packageData(null, b);
			break;
		case 0x36:
			if (!resultHandled) {
				resultHandled = true;
				transposeBlock(response);
			}
			break;
		case 0x38://Some problems in the measurement process to solve
			int error_abi_num = response[0]&0xff;
			
			try {
				result.put("type", deviceType2);
				result.put("error_abi_num", error_abi_num);
				// The raw code is sent together with its text, so an unlisted code arrives with an
				// empty description.
				result.put("error_abi_description", getErrorDescription(error_abi_num));
				callback2.onNotify(mac,deviceType2,"error_abi", result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 0x30:
			// A set bit 0 in the first byte means zeroing has finished; a clear bit means it is
			// still in progress. After zeroing finishes, the next packet is sent only when
			// notNeedWaitZore is true for this MAC.
			if ((response[0] & 0x01) == 1) {
				try {
					result.put("type", deviceType2);
					callback2.onNotify(mac, deviceType2, "zero_over_bp",
							result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AbiControlSubManager.getInstance().setZore(mac);
				if (AbiControlSubManager.getInstance().notNeedWaitZore(mac)) {
					generateRandomBytes();
				}
			}else{
				try {
					result.put("type", deviceType2);
					callback2.onNotify(mac, deviceType2, "zeroing_bp",
							result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 0x24:
			
			break;
		case 0x3e:
			// Two bytes form a big-endian count that is scaled to mmHg: a raw 2048 gives
			// (2048*300+150)/4096 = 150.04, which truncates to 150.
			int iPressureValue = response[0]<<8&0xff00 | response[1]&0xff;
			int pressure = (int) ((iPressureValue*300.0d + 150.0d)/(1<<12));
			try {
				result.put("pressure", pressure);
				callback2.onNotify(mac, deviceType2, "online_pressure_bp",
						result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 0x3b://stop measure
			try {
				result.put("mac", mac);
				result.put("type", deviceType2);
				callback2.onNotify(mac, deviceType2, "stop_device", result.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 0x31:
			break;
		case 0x32:
			break;
		// Reply IDs not listed above go to the base class upgrade handler.
		default:
			Log.i("", "no method");
			super.haveNewDataForUpgrade(callbackID, error, response);
			break;
		}
	}
	
	@Override
	public void haveNewDataUuid(String Uuid, byte[] response) {
	}
	
	public void identify() {
		// Arms a 4000 ms timeout under 0xfa that covers the 0xfb reply and both the 0xfd and 0xfe
		// outcomes, then sends the identify request built with the 0xa1 byte.
		startTimeout(0xfa, 4000L , 0xfb, 0xfd, 0xfe);
		protocol2.packageData(null, identify((byte)0xa1));
	}
	
	public void interruptMeasure(){
		byte[] b = new byte[0];
		protocol2.packageData(null, b);
		Timer timer = new Timer();
		// The stop_app notice goes out 500 ms later on the Timer's own thread, not on the caller's
		// thread, and each call creates a new Timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				callback2.onNotify(mac,deviceType2,"stop_app", "");
			}
		}, 500);
	}
	public void startMeasure(){
		// Clears the guard so the next 0x36 result is reported.
		resultHandled = false;
		byte[] b = new byte[0];
		protocol2.packageData(null, b);
	}
	private void generateRandomBytes(){
		byte[] b = new byte[0];
		protocol2.packageData(null, b);
	}
	private void sendReadyUpdate(){
		byte[] b = new byte[0];
		protocol2.packageData(null, b);
	}
	private void resetDeviceState(){
		byte[] random = {(byte) 0xa1};
		protocol2.packageDataAsk(random);
	}

	/**
	 * Needs at least ten bytes. Bytes 0 and 1 hold the pressure count, converted as for 0x3e, and
	 * bytes 2 through 9 hold eight unsigned samples. The samples are sent as a string such as
	 * [12,40,...] rather than a JSON array, along with the heartbeat flag the caller chooses,
	 * which is true for 0x3d.
	 */
	private void notifyPulseWave(byte[] pulseWave,boolean heartflag){
		int iPressureValue = pulseWave[0]<<8&0xff00 | pulseWave[1]&0xff;
		int pressure = (int) ((iPressureValue*300.0d + 150.0d)/(1<<12));
		byte[] wave = new byte[8];
		for (int i = 2; i < 2+8; i++) {
			wave[i-2] = pulseWave[i];
		}
		String waveString = "["
				+ String.valueOf(wave[0] & 0xff)
				+ "," + String.valueOf(wave[1] & 0xff)
				+ "," + String.valueOf(wave[2] & 0xff)
				+ "," + String.valueOf(wave[3] & 0xff)
				+ "," + String.valueOf(wave[4] & 0xff)
				+ "," + String.valueOf(wave[5] & 0xff)
				+ "," + String.valueOf(wave[6] & 0xff)
				+ "," + String.valueOf(wave[7] & 0xff)
				+ "]";
		try {
			JSONObject result = new JSONObject();
			result.put("pressure", pressure);
			result.put("heartbeat", heartflag);
			result.put("pulse_wave", waveString);
			callback2.onNotify(mac, deviceType2, "online_pulse_wave_bp", result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads five bytes: the systolic offset, diastolic, pulse, an arrhythmia byte where any
	 * nonzero value becomes 1, and a user index. For example, bytes 40 and 80 give high_pressure
	 * 120 and low_pressure 80. A statistics point is logged first, and dataid is the MD5 of an ID
	 * built from the MAC, the pulse and the current timestamp.
	 */
	private void transposeBlock(byte[] block){
		StatisticalManager.getInstance().statisticalPoint(1, null, "", mac);
		int high_pressure = block[0] & 0xff;
		int low_pressure = block[1] & 0xff;
		int pulse = block[2] & 0xff;
		int isArrhythmia = block[3] == 0 ? 0 : 1;
		int user_index = block[4] & 0xff;
		// the device reports the systolic value as an offset above the diastolic one
		int systolicPressure = high_pressure + low_pressure;
		long measure_time = (long) System.currentTimeMillis() / 1000;

		try {
			JSONObject result = new JSONObject();
			result.put("high_pressure", systolicPressure);
			result.put("low_pressure", low_pressure);
			result.put("pulse", pulse);
			result.put("", isArrhythmia);
			result.put("", user_index);
			result.put("dataid", MD5.md5String(ByteBufferUtil.getBPDataID(mac, pulse+"", ByteBufferUtil.getTs())));
			callback2.onNotify(mac, deviceType2, "online_result_bp", result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while reporting is printed and swallowed, so the reply handling that called
	 * this method carries on.
	 */
	private void reportError(int error,String lastErrorMacStr,String modelID){
		try {
			SematextReporter.getInstance().report(mac, deviceType2, error+"", lastErrorMacStr, modelID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps device error codes 0 to 16 to English text for the error_abi notice; any other code
	 * yields an empty string.
	 */
	private String getErrorDescription(int errorCode){
		String string = "";
		switch (errorCode) {
		case 0:
			string = "Not find a suitable zero in 20s.";
			break;
		case 1:
			string = "Not find high pressure.";
			break;
		case 2:
			string = "Not find low pressure or the high pressure value is lower than the low pressure value.";
			break;
		case 3:
			string = "Pressurization fast.";
			break;
		case 4:
			string = "Pressurization slow.";
			break;
		case 5:
			string = "Pressure exceeds 300mmHg.";
			break;
		case 6:
			string = "Time of pressure greater than 15 mmHg exceeds 160s.";
			break;
		case 7:
			string = "EE read and write error.";
			break;
		case 8:
			string = "EE three backup data error.";
			break;
		case 9:
			string = "Retention.";
			break;
		case 10:
			string = "SPAN value error.";
			break;
		case 11:
			string = "CRC errors.";
			break;
		case 12:
			string = "Connect error.";
			break;
		case 13:
			string = "Low power tips.";
			break;
		case 14:
			string = "High or low pressure value of measurement exceeds the set upper limit.";
			break;
		case 15:
			string = "High or low pressure value of measurement exceeds the set lower limit.";
			break;
		case 16:
			string = "Arm movement during the measurement over the machine set point.";
			break;
		default:
			break;
		}
		return string;
	}

	
	public void destroy() {
	}
}
