/*
 * Turns notifications from a pulse oximeter reached over BLE into JSON strings for an InsCallback,
 * and starts the requests that produce them. The get methods ask BleComm for a service or a
 * characteristic, and incoming bytes arrive at haveNewDataUuid. That method switches on the
 * characteristic UUID, decodes the payload with parseSpotCheck or parseContinuous (or reads one
 * byte for the battery), and calls onNotify with the device address, user id and a type label.
 * Three end flags link the two halves: a null payload sets one, and from then on the matching get
 * method issues no request.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BleCommContinueProtocol;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.ContinuaDataAnalysis;
import com.ellelor.communication.utils.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PoInsSet implements NewDataCallback {

	private Context context = null;
	private InsCallback callback = null;
	private BaseComm baseComm = null;
	private BleComm bleComm = null;
	private BleCommContinueProtocol continueProtocol = null;

	/**
	 * A flag is set when a null payload arrives on its characteristic and is never cleared in this
	 * class. After that, getSpotCheck, getContinuous or getRecord returns without calling BleComm
	 * for the rest of the object's life.
	 */
	private boolean spotCheckEnded = false;
	private boolean continuousEnded = false;
	private boolean recordEnded = false;

	/**
	 * Passed as the first two arguments of every onNotify call this class makes.
	 */
	private String macAddress = "";
	private String userId = "";

	public PoInsSet(Context context, BaseComm mBaseComm, BleComm mBleComm, String mOpenId, String mMacAddress, String mUserId,
			InsCallback mCallback, BaseCommCallback mBaseCallback) {

		Log.p("PoInsSet", Log.Level.INFO, "PoInsSet_Constructor", mOpenId, mMacAddress, mUserId);

		this.context = context;
		baseComm = mBaseComm;
		bleComm = mBleComm;
		macAddress = mMacAddress;
		userId = mUserId;
		callback = mCallback;
		// The protocol helper is given the base connection, the address and this instance, and
		// destroy tears it down later.
		continueProtocol = new BleCommContinueProtocol(mBaseComm, mMacAddress, this);
	}

	/**
	 * Clears the callback and context and destroys the protocol helper. The connection references
	 * and the end flags are kept.
	 */
	public void destroy() {
		Log.p("PoInsSet", Log.Level.INFO, "destroy");
		callback = null;
		context = null;
		if (continueProtocol != null) {
			continueProtocol.destroy();
		}
		continueProtocol = null;
	}

	@Override
	public void haveNewData(int service_id, int operate_id, byte[] data) {
	}

	@Override
	public void haveNewDataUuid(String uuidString, byte[] data) {
		Log.p("PoInsSet", Log.Level.DEBUG, "haveNewData", uuidString, ByteBufferUtil.Bytes2HexString(data));
		// null data marks the end of the notifications for that characteristic
		switch (uuidString) {
		// Only the end marker matters for this characteristic: non-null payloads are neither
		// parsed nor forwarded.
		case "00002a52-0000-1000-8000-00805f9b34fb":
			if (data == null) {
				recordEnded = true;
			}
			break;
		case "00002a5e-0000-1000-8000-00805f9b34fb":
			if (data == null) {
				spotCheckEnded = true;
				return;
			}
			// parseSpotCheck returns null for payloads under five bytes, which ends the case
			// without a notification. Any exception from parsing or from the callback is logged
			// and swallowed, so a bad packet does not escape this method.
			try {
				JSONObject objectcpo = parseSpotCheck(data);
				if (objectcpo == null) {
					return;
				}
				callback.onNotify(macAddress, userId, "spot_check_cpo", objectcpo.toString());
			} catch (Exception e) {
				Log.p("PoInsSet", Log.Level.WARN, "Exception", e.getMessage());
			}
			break;
		case "00002a5f-0000-1000-8000-00805f9b34fb":

			if (data == null) {
				continuousEnded = true;
				return;
			}

			// Counted for every non-null continuous packet before parsing, so a packet later
			// rejected as too short is still counted.
			StatisticalManager.getInstance().statisticalPoint(1, null, userId, macAddress);

			try {
				JSONObject object = parseContinuous(data);
				if (object == null) {
					return;
				}

				callback.onNotify(macAddress, userId, "continuous_cpo", object.toString());
			} catch (Exception e) {
				Log.p("PoInsSet", Log.Level.WARN, "Exception", e.getMessage());
			}

			break;
		// Only the first byte is used. An empty or null payload is ignored and, unlike the other
		// cases, sets no end flag.
		case "00002a19-0000-1000-8000-00805f9b34fb":
			if (data == null || data.length == 0) {
				return;
			}
			byte cpo = data[0];
			JSONObject objectcpo = new JSONObject();
			try {
				objectcpo.put("battery", cpo);
				callback.onNotify(macAddress, userId, "battery_po", objectcpo.toString());
			} catch (JSONException e) {
				Log.p("PoInsSet", Log.Level.WARN, "Exception", e.getMessage());
			}
			break;
		}
	}

	/**
	 * Reads the payload front to back through one ContinuaDataAnalysis cursor: a flags byte, two
	 * SFLOAT values that are always read, then optional fields chosen by flag bits. Every read
	 * advances the cursor, so the conditional blocks must stay in this order or later fields come
	 * from the wrong bytes. A JSONException returns whatever keys were already added.
	 */
	private JSONObject parseSpotCheck(byte[] data) {

		if (data.length < 5) {
			return null;
		}

		ContinuaDataAnalysis cp = new ContinuaDataAnalysis(data, data.length);

		JSONObject objectsc = new JSONObject();
		try {

			byte flags = cp.read8ByteValue();

			// The mask 1 << '\0' is 1, because that char literal has the value 0, so each flag is
			// 0 or 1. Example: flags 0x05 (binary 00101) gives timestamp 1, measurement status 0,
			// device and sensor status 1, pulse amplitude index 0 and clock set 0. After the two
			// values the parser reads the timestamp and then the 24-bit status.
			int timestampFlag = flags & (1 << '\0');
			objectsc.put("cpo_timestamp_flag", timestampFlag);
			int measurementStatusFlag = (flags >> 1) & (1 << '\0');
			objectsc.put("cpo_measurement_status_flag", measurementStatusFlag);
			int dsStatusFlag = (flags >> 2) & (1 << '\0');
			objectsc.put("cpo_ds_status_flag", dsStatusFlag);
			int paIndexFlag = (flags >> 3) & (1 << '\0');
			objectsc.put("cpo_pa_index_flag", paIndexFlag);
			// The clock-set bit is only reported and selects no extra field.
			int clockSetFlag = (flags >> 4) & (1 << '\0');
			objectsc.put("cpo_clock_set_flag", clockSetFlag);

			float spo2_data = cp.readSFloatValue();
			objectsc.put("cpo_spo2_data", spo2_data);
			float pr_data = cp.readSFloatValue();
			objectsc.put("cpo_pr_data", pr_data);

			if (timestampFlag == 1) {
				String timestamp_data = cp.readDateValue();
				objectsc.put("cpo_timestamp_data", timestamp_data);
			}

			if (measurementStatusFlag == 1) {
				// The cast to short makes bit 15 the sign, and the right shift copies it, but the
				// & 1 mask still keeps only the wanted bit. Bits 0 to 4 are not reported. Example:
				// 0x0080 gives validated_data 1 and 0 for every other key.
				short msList = (short) cp.read16ByteValue();

				int measurement_ongoing_data = (msList >> 5) & (1 << '\0');
				objectsc.put("cpo_measurement_ongoing_data", measurement_ongoing_data);
				int early_estimated_data = (msList >> 6) & (1 << '\0');
				objectsc.put("cpo_early_estimated_data", early_estimated_data);
				int validated_data = (msList >> 7) & (1 << '\0');
				objectsc.put("cpo_validated_data", validated_data);
				int fully_qualified_data = (msList >> 8) & (1 << '\0');
				objectsc.put("cpo_fully_qualified_data", fully_qualified_data);
				int measurement_storage_data = (msList >> 9) & (1 << '\0');
				objectsc.put("cpo_measurement_storage_data", measurement_storage_data);
				int demonstration_data = (msList >> 10) & (1 << '\0');
				objectsc.put("cpo_demonstration_data", demonstration_data);
				int testing_data = (msList >> 11) & (1 << '\0');
				objectsc.put("cpo_testing_data", testing_data);
				int calibration_ongoing_data = (msList >> 12) & (1 << '\0');
				objectsc.put("cpo_calibration_ongoing_data", calibration_ongoing_data);
				int measurement_unavailable_data = (msList >> 13) & (1 << '\0');
				objectsc.put("cpo_measurement_unavailable_data", measurement_unavailable_data);
				int questionable_detected_data = (msList >> 14) & (1 << '\0');
				objectsc.put("cpo_questionable_detected_data", questionable_detected_data);
				int invalid_detected_data = (msList >> 15) & (1 << '\0');
				objectsc.put("cpo_invalid_detected_data", invalid_detected_data);

			}

			if (dsStatusFlag == 1) {
				// Only bits 0 to 15 of the returned value are put into the JSON.
				int dsList = cp.read24ByteValue();

				int extended_display_update_ongoing_data = (dsList) & (1 << '\0');
				objectsc.put("cpo_extended_display_update_ongoing_data", extended_display_update_ongoing_data);
				int equipment_malfunction_data = (dsList >> 1) & (1 << '\0');
				objectsc.put("cpo_equipment_malfunction_data", equipment_malfunction_data);
				int sp_irregularity_data = (dsList >> 2) & (1 << '\0');
				objectsc.put("cpo_signal_processing_irregularity_data", sp_irregularity_data);
				int inadequate_data = (dsList >> 3) & (1 << '\0');
				objectsc.put("cpo_inadequate_signal_detected_data", inadequate_data);
				int poor_signal_detected_data = (dsList >> 4) & (1 << '\0');
				objectsc.put("cpo_poor_signal_detected_data", poor_signal_detected_data);
				int low_perfusion_detected_data = (dsList >> 5) & (1 << '\0');
				objectsc.put("cpo_low_perfusion_detected_data", low_perfusion_detected_data);
				int erratic_signal_detected_data = (dsList >> 6) & (1 << '\0');
				objectsc.put("cpo_erratic_signal_detected_data", erratic_signal_detected_data);
				int nonpulsatile_signal_detected_data = (dsList >> 7) & (1 << '\0');
				objectsc.put("cpo_nonpulsatile_signal_detected_data", nonpulsatile_signal_detected_data);
				int questionable_pulse_detected_data = (dsList >> 8) & (1 << '\0');
				objectsc.put("cpo_questionable_pulse_detected_data", questionable_pulse_detected_data);
				int signal_analysis_ongoing_data = (dsList >> 9) & (1 << '\0');
				objectsc.put("cpo_signal_analysis_ongoing_data", signal_analysis_ongoing_data);
				int sensor_interface_detected_data = (dsList >> 10) & (1 << '\0');
				objectsc.put("cpo_sensor_interface_detected_data", sensor_interface_detected_data);
				int unconnected_to_user_data = (dsList >> 11) & (1 << '\0');
				objectsc.put("cpo_sensor_unconnected_to_user_data", unconnected_to_user_data);
				int unknown_sensor_connected_data = (dsList >> 12) & (1 << '\0');
				objectsc.put("cpo_unknown_sensor_connected_data", unknown_sensor_connected_data);
				int sensor_displaced_data = (dsList >> 13) & (1 << '\0');
				objectsc.put("cpo_sensor_displaced_data", sensor_displaced_data);
				int sensor_malfunctioning_data = (dsList >> 14) & (1 << '\0');
				objectsc.put("cpo_sensor_malfunctioning_data", sensor_malfunctioning_data);
				int sensor_disconnected_data = (dsList >> 15) & (1 << '\0');
				objectsc.put("cpo_sensor_disconnected_data", sensor_disconnected_data);

			}

			// Read last, after every other optional field has moved the cursor.
			if (paIndexFlag == 1) {
				float pulse_amplitude_index_data = cp.readSFloatValue();
				objectsc.put("cpo_pulse_amplitude_index_data", pulse_amplitude_index_data);
			}

		} catch (JSONException e) {
			Log.p("PoInsSet", Log.Level.WARN, "Exception", e.getMessage());
		}

		return objectsc;
	}

	/**
	 * Follows the same cursor pattern as parseSpotCheck with a different flag layout. Bits 0 and 1
	 * each add an extra spo2 and pr pair, bits 2 to 4 select the status and amplitude fields, and
	 * there is no timestamp or clock flag. Returns null for payloads under five bytes.
	 */
	private JSONObject parseContinuous(byte[] data) {

		if (data.length < 5) {
			return null;
		}

		ContinuaDataAnalysis cp = new ContinuaDataAnalysis(data, data.length);

		JSONObject object = new JSONObject();
		try {

			byte flags = cp.read8ByteValue();

			// Example: flags 0x03 sets both the fast and slow bits. After the two base values the
			// parser reads four more SFLOATs in this order: fast spo2, fast pr, slow spo2, slow
			// pr. It reads no status words.
			int spo2PrFastFlag = flags & (1 << '\0');
			object.put("cpo_spo2_pr_fast_flag", spo2PrFastFlag);

			int spo2PrSlowFlag = (flags >> 1) & (1 << '\0');
			object.put("cpo_spo2_pr_slow_flag", spo2PrSlowFlag);

			int measurementStatusFlag = (flags >> 2) & (1 << '\0');
			object.put("cpo_measurement_status_flag", measurementStatusFlag);

			int dsStatusFlag = (flags >> 3) & (1 << '\0');
			object.put("cpo_ds_status_flag", dsStatusFlag);

			int paIndexFlag = (flags >> 4) & (1 << '\0');
			object.put("cpo_pa_index_flag", paIndexFlag);

			float spo2_data = cp.readSFloatValue();
			object.put("cpo_spo2_data", spo2_data);
			float pr_data = cp.readSFloatValue();
			object.put("cpo_pr_data", pr_data);

			if (spo2PrFastFlag == 1) {
				float spo2_fast_data = cp.readSFloatValue();
				object.put("cpo_spo2_fast_data", spo2_fast_data);
				float pr_fast_data = cp.readSFloatValue();
				object.put("cpo_pr_fast_data", pr_fast_data);
			}

			if (spo2PrSlowFlag == 1) {
				float spo2_slow_data = cp.readSFloatValue();
				object.put("cpo_spo2_slow_data", spo2_slow_data);
				float pr_slow_data = cp.readSFloatValue();
				object.put("cpo_pr_slow_data", pr_slow_data);
			}

			if (measurementStatusFlag == 1) {
				// Same extraction as in parseSpotCheck: bits 5 to 15 of the sign-extended word,
				// each masked to 0 or 1.
				short msList = (short) cp.read16ByteValue();

				int measurement_ongoing_data = (msList >> 5) & (1 << '\0');
				object.put("cpo_measurement_ongoing_data", measurement_ongoing_data);
				int early_estimated_data = (msList >> 6) & (1 << '\0');
				object.put("cpo_early_estimated_data", early_estimated_data);
				int validated_data = (msList >> 7) & (1 << '\0');
				object.put("cpo_validated_data", validated_data);
				int fully_qualified_data = (msList >> 8) & (1 << '\0');
				object.put("cpo_fully_qualified_data", fully_qualified_data);
				int measurement_storage_data = (msList >> 9) & (1 << '\0');
				object.put("cpo_measurement_storage_data", measurement_storage_data);
				int demonstration_data = (msList >> 10) & (1 << '\0');
				object.put("cpo_demonstration_data", demonstration_data);
				int testing_data = (msList >> 11) & (1 << '\0');
				object.put("cpo_testing_data", testing_data);
				int calibration_ongoing_data = (msList >> 12) & (1 << '\0');
				object.put("cpo_calibration_ongoing_data", calibration_ongoing_data);
				int measurement_unavailable_data = (msList >> 13) & (1 << '\0');
				object.put("cpo_measurement_unavailable_data", measurement_unavailable_data);
				int questionable_detected_data = (msList >> 14) & (1 << '\0');
				object.put("cpo_questionable_detected_data", questionable_detected_data);
				int invalid_detected_data = (msList >> 15) & (1 << '\0');
				object.put("cpo_invalid_detected_data", invalid_detected_data);

			}

			if (dsStatusFlag == 1) {
				// Here too only the low 16 bits of the value are reported.
				int dsList = cp.read24ByteValue();

				int extended_display_update_ongoing_data = (dsList) & (1 << '\0');
				object.put("cpo_extended_display_update_ongoing_data", extended_display_update_ongoing_data);
				int equipment_malfunction_data = (dsList >> 1) & (1 << '\0');
				object.put("cpo_equipment_malfunction_data", equipment_malfunction_data);
				int sp_irregularity_data = (dsList >> 2) & (1 << '\0');
				object.put("cpo_signal_processing_irregularity_data", sp_irregularity_data);
				int inadequate_data = (dsList >> 3) & (1 << '\0');
				object.put("cpo_inadequate_signal_detected_data", inadequate_data);
				int poor_signal_detected_data = (dsList >> 4) & (1 << '\0');
				object.put("cpo_poor_signal_detected_data", poor_signal_detected_data);
				int low_perfusion_detected_data = (dsList >> 5) & (1 << '\0');
				object.put("cpo_low_perfusion_detected_data", low_perfusion_detected_data);
				int erratic_signal_detected_data = (dsList >> 6) & (1 << '\0');
				object.put("cpo_erratic_signal_detected_data", erratic_signal_detected_data);
				int nonpulsatile_signal_detected_data = (dsList >> 7) & (1 << '\0');
				object.put("cpo_nonpulsatile_signal_detected_data", nonpulsatile_signal_detected_data);
				int questionable_pulse_detected_data = (dsList >> 8) & (1 << '\0');
				object.put("cpo_questionable_pulse_detected_data", questionable_pulse_detected_data);
				int signal_analysis_ongoing_data = (dsList >> 9) & (1 << '\0');
				object.put("cpo_signal_analysis_ongoing_data", signal_analysis_ongoing_data);
				int sensor_interface_detected_data = (dsList >> 10) & (1 << '\0');
				object.put("cpo_sensor_interface_detected_data", sensor_interface_detected_data);
				int unconnected_to_user_data = (dsList >> 11) & (1 << '\0');
				object.put("cpo_sensor_unconnected_to_user_data", unconnected_to_user_data);
				int unknown_sensor_connected_data = (dsList >> 12) & (1 << '\0');
				object.put("cpo_unknown_sensor_connected_data", unknown_sensor_connected_data);
				int sensor_displaced_data = (dsList >> 13) & (1 << '\0');
				object.put("cpo_sensor_displaced_data", sensor_displaced_data);
				int sensor_malfunctioning_data = (dsList >> 14) & (1 << '\0');
				object.put("cpo_sensor_malfunctioning_data", sensor_malfunctioning_data);
				int sensor_disconnected_data = (dsList >> 15) & (1 << '\0');
				object.put("cpo_sensor_disconnected_data", sensor_disconnected_data);

			}

			if (paIndexFlag == 1) {
				float pulse_amplitude_index_data = cp.readSFloatValue();
				object.put("cpo_pulse_amplitude_index_data", pulse_amplitude_index_data);
			}

		} catch (JSONException e) {
			Log.p("PoInsSet", Log.Level.WARN, "Exception", e.getMessage());
		}

		return object;
	}

	/**
	 * Passes the same first, second and last UUID arguments as getContinuous and getRecord; only
	 * the fourth UUID and the boolean differ. Data for the fourth UUID is handled by the matching
	 * case in haveNewDataUuid.
	 */
	public void getSpotCheck() {

		Log.p("PoInsSet", Log.Level.INFO, "getSpotCheck");
		if (!spotCheckEnded) {
			bleComm.getService(macAddress, "00001822-0000-1000-8000-00805f9b34fb", "00002a52-0000-1000-8000-00805f9b34fb",
					"00002a5e-0000-1000-8000-00805f9b34fb", "0000180a-0000-1000-8000-00805f9b34fb", true);

		}
	}

	/**
	 * Differs from getSpotCheck only in the fourth UUID and in passing false as the last argument.
	 */
	public void getContinuous() {

		Log.p("PoInsSet", Log.Level.INFO, "getContinuous");
		if (!continuousEnded) {
			bleComm.getService(macAddress, "00001822-0000-1000-8000-00805f9b34fb", "00002a52-0000-1000-8000-00805f9b34fb",
					"00002a5f-0000-1000-8000-00805f9b34fb", "0000180a-0000-1000-8000-00805f9b34fb", false);
		}
	}

	/**
	 * Passes the 2a52 UUID in both the second and fourth positions. A null payload on it sets
	 * recordEnded and stops further calls.
	 */
	public void getRecord() {
		Log.p("PoInsSet", Log.Level.INFO, "getRecord");
		if (!recordEnded) {
			bleComm.getService(macAddress, "00001822-0000-1000-8000-00805f9b34fb", "00002a52-0000-1000-8000-00805f9b34fb",
					"00002a52-0000-1000-8000-00805f9b34fb", "0000180a-0000-1000-8000-00805f9b34fb", true);
		}
	}

	/**
	 * Uses baseComm rather than the bleComm field and casts it to a local. When baseComm is not a
	 * BleComm it returns false with no request; otherwise it returns what Obtain returns. The
	 * value read is handled by the 2a19 case.
	 */
	public boolean getBattery() {
		Log.p("PoInsSet", Log.Level.INFO, "getBattery");
		if (baseComm instanceof BleComm) {
			BleComm bleComm = (BleComm) baseComm;
			UUID serviceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
			UUID charUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
			return bleComm.Obtain(macAddress, serviceUuid, charUuid);
		} else {
			return false;
		}
	}

	/**
	 * Same pattern as getBattery for characteristic 2a60 in service 1822. haveNewDataUuid has no
	 * case for 2a60, so data arriving under that UUID has no effect there.
	 */
	public boolean getFeatures() {
		Log.p("PoInsSet", Log.Level.INFO, "getFeatures");
		if (baseComm instanceof BleComm) {
			BleComm mBleComm = (BleComm) baseComm;
			UUID serviceId = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
			UUID charId = UUID.fromString("00002a60-0000-1000-8000-00805f9b34fb");
			return mBleComm.Obtain(macAddress, serviceId, charId);
		} else {
			return false;
		}
	}
}
