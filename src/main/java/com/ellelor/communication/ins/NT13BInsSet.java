/*
 * Reads temperature results from a device over the standard Bluetooth health thermometer service
 * and turns each notification into JSON for an InsCallback. getMeasurement first asks BleComm to
 * subscribe to the temperature measurement characteristic. A null payload on that characteristic
 * marks the subscription as done and reports success, while later payloads go through
 * parseMeasurement and are sent on as measurement results. destroy releases the callback, the
 * context and the continue protocol.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BleCommContinueProtocol;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ContinuaDataAnalysis;
import com.ellelor.communication.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NT13BInsSet implements NewDataCallback {
    private static final String TAG = NT13BInsSet.class.getSimpleName();

    private String deviceMac;
    private String deviceType;
    private InsCallback callback;
    private BleComm bleComm;
    private Context context;

    /**
     * Set only when the enable confirmation arrives in haveNewDataUuid; once true, getMeasurement
     * reports success at once instead of subscribing again.
     */
    private boolean measurementEnabled = false;

    private BaseComm comm;
    private BleCommContinueProtocol continueProtocol;

    public NT13BInsSet(Context context, BaseComm baseComm, BleComm bleComm, String pubKey, String deviceMac,
                       String deviceType, InsCallback callback, BaseCommCallback commCallback) {
        this.context = context;
        this.comm = baseComm;
        this.bleComm = bleComm;
        this.deviceMac = deviceMac;
        this.deviceType = deviceType;
        this.callback = callback;
        this.continueProtocol = new BleCommContinueProtocol(comm, deviceMac, this);
    }

    public void destroy() {
        this.callback = null;
        this.context = null;
        if (continueProtocol != null) {
            continueProtocol.destroy();
        }
        continueProtocol = null;
    }

    public void getMeasurement(){
        if (!measurementEnabled) {
            // 0x1809 and 0x2A1C are the Bluetooth assigned numbers for the health thermometer
            // service and its temperature measurement characteristic, written out as full 128-bit
            // UUIDs.
            String serviceid = "00001809-0000-1000-8000-00805f9b34fb";
            String characteristicid = "00002a1c-0000-1000-8000-00805f9b34fb";
            String desc = "0000180a-0000-1000-8000-00805f9b34fb";
            bleComm.getService(deviceMac, serviceid, null, characteristicid,desc,  true);
        }else{
            callback.onNotify(deviceMac, deviceType,
                    "action_enable_measurement_success",
                    new JSONObject().toString());
        }
    }

    @Override
    public void haveNewData(int command, int length, byte[] data) {

    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] info) {
        if (uuid.equals("00002a1c-0000-1000-8000-00805f9b34fb")) {
            // Notifications on other UUIDs are dropped; on this one, a null payload signals that
            // the characteristic was enabled, so it flips measurementEnabled instead of being
            // parsed.
            if (info == null) {
                measurementEnabled = true;
                callback.onNotify(deviceMac, deviceType,
                            "action_enable_measurement_success",
                            new JSONObject().toString());
                return;
            }
            StatisticalManager.getInstance().statisticalPoint(1, null, deviceType, deviceMac);
            JSONObject json = null;
            try {
                json = parseMeasurement(info, info.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Short or unparsable data leaves json null, and then no result is sent at all.
            if (json == null) return;

            callback.onNotify(deviceMac, deviceType,
                    "action_measurement_result",
                    json.toString());
        }
    }

    // Parses a measurement notification; returns null when the data is too short.
    private JSONObject parseMeasurement(byte[] info, int length) {
        JSONObject json = new JSONObject();
        if (length < 5) {
            Log.e(TAG, "Invalidate data");
            return null;
        }

        // bytes analysis.
        ContinuaDataAnalysis cda = new ContinuaDataAnalysis(info, length);

        // The first byte holds flags: bit 0 gives the unit, bit 1 says a date follows the value,
        // and bit 2 says a type byte follows. For example, flags 0x06 give unit_flag 0, ts_flag 1
        // and thermometer_type_flag 1, so a float, a date and one type byte are read in that
        // order.
        byte flagByte = cda.read8ByteValue();

        try {
            json.put("unit_flag", flagByte&0x01);
            float scmPress;
            scmPress = cda.readFloatValue();
            json.put("result", scmPress);
            boolean tsFlag = (flagByte>>1&0x01) == 1;
            json.put("ts_flag", flagByte>>1&0x01);
            if (tsFlag) {
                // The date is read only to move past it; the ts reported is the phone's current
                // time, not the date the device sent.
                cda.readDateValue();
                json.put("ts", formatTimestamp());
            }

            boolean thermometerPres = (flagByte>>2&0x01) == 1;
            json.put("thermometer_type_flag", flagByte>>2&0x01);
            if (thermometerPres) {
                int temperatureType = cda.readUInt8Value();
                json.put("thermometer_type", temperatureType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Formats the current moment in the phone's default time zone, with a US locale so the digits
     * are plain ASCII.
     */
    private String formatTimestamp() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(now);
    }
}
