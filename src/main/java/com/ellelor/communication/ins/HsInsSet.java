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

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scales that follow the Bluetooth SIG Weight Scale service (0x181D), driven by HsControl:
 * measurements are indicated on 0x2A9D, the feature bits are read from 0x2A9E and the battery
 * level from 0x2A19. Each decoded value goes to the InsCallback as JSON.
 */
public class HsInsSet implements NewDataCallback {
    /**
     * Battery service 0x180F with level characteristic 0x2A19; 0x180A is handed to getService with
     * the profile's own service.
     */
    private static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    private static final String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";

    private BleComm bleComm;
    private InsCallback callback;
    private BleCommContinueProtocol continueProtocol;
    private final String macAddress;
    private final String model;
    private final String tag;
    private final String service;
    private final String measurement;
    private final String feature;
    /** "chs" or "cbs": the part of the notice names that tells the scale kind. */
    private final String kind;

    public HsInsSet(Context context, BaseComm baseComm, BleComm bleComm, String name, String mac, String model,
                    InsCallback callback, BaseCommCallback commCallback) {
        this("HsInsSet", "0000181d-0000-1000-8000-00805f9b34fb", "00002a9d-0000-1000-8000-00805f9b34fb",
                "00002a9e-0000-1000-8000-00805f9b34fb", "chs", baseComm, bleComm, name, mac, model, callback);
    }

    /** A scale profile with its own service, measurement and feature characteristics and notice kind. */
    protected HsInsSet(String tag, String service, String measurement, String feature, String kind, BaseComm baseComm,
                       BleComm bleComm, String name, String mac, String model, InsCallback callback) {
        this.tag = tag;
        this.service = service;
        this.measurement = measurement;
        this.feature = feature;
        this.kind = kind;
        Log.p(tag, Log.Level.INFO, tag + "_Constructor", name, mac, model);
        this.bleComm = bleComm;
        this.macAddress = mac;
        this.model = model;
        this.callback = callback;
        // Registers this object for the mac's data; destroy must tear it down, or notifications
        // keep arriving.
        continueProtocol = new BleCommContinueProtocol(baseComm, mac, this);
    }

    public void destroy() {
        Log.p(tag, Log.Level.INFO, "destroy");
        // Cleared first so that data arriving during teardown is dropped by the null check in
        // haveNewDataUuid.
        callback = null;
        if (continueProtocol != null) {
            continueProtocol.destroy();
        }
        continueProtocol = null;
    }

    public boolean getBattery() {
        Log.p(tag, Log.Level.INFO, "getBattery");
        // The result only says whether the read started; the value, when it comes, is handled in
        // haveNewDataUuid by its uuid.
        return bleComm.Obtain(macAddress, UUID.fromString(BATTERY_SERVICE), UUID.fromString(BATTERY));
    }

    public boolean getFeature() {
        Log.p(tag, Log.Level.INFO, "getFeature");
        return bleComm.Obtain(macAddress, UUID.fromString(service), UUID.fromString(feature));
    }

    public void getMeasurement() {
        Log.p(tag, Log.Level.INFO, "getMeasurement");
        bleComm.getService(macAddress, service, null, measurement, DEVICE_INFO, true);
    }

    @Override
    public void haveNewData(int command, int length, byte[] data) {
    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] data) {
        // a null value only confirms that indications were turned on
        if (data == null || callback == null) {
            return;
        }
        try {
            // Compared exactly with the lowercase full uuid strings, so a uuid in another case
            // matches nothing and is ignored.
            if (uuid.equals(BATTERY)) {
                // One unsigned byte, so 0x64 gives 100; the notice is "battery_chs" or
                // "battery_cbs".
                callback.onNotify(macAddress, model, "battery_" + kind,
                        new JSONObject().put("battery", data[0] & 0xFF).toString());
            } else if (uuid.equals(feature)) {
                // 32 feature bits, little-endian; shorter values are ignored. A long keeps bit 31
                // from turning the value negative.
                if (data.length >= 4) {
                    long bits = (data[0] & 0xFFL) | (data[1] & 0xFFL) << 8 | (data[2] & 0xFFL) << 16
                            | (data[3] & 0xFFL) << 24;
                    callback.onNotify(macAddress, model, "com.msg." + kind + ".feature",
                            new JSONObject().put("feature", bits).toString());
                }
            } else if (uuid.equals(measurement)) {
                // Counted before parsing, so a value that fails to parse is still counted.
                StatisticalManager.getInstance().statisticalPoint(1, null, model, macAddress);
                JSONObject json = parseMeasurement(data);
                if (json != null) {
                    // Nothing is sent for a value too short for its flags.
                    callback.onNotify(macAddress, model, "com.msg." + kind + ".measurement", json.toString());
                }
            }
        } catch (JSONException e) {
            Log.p(tag, Log.Level.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * Flags bit 0: imperial units (weight in 0.01 lb, height in 0.1 in) instead of SI (0.005 kg,
     * 0.001 m); bit 1: time stamp present; bit 2: user id present; bit 3: BMI and height present.
     * Null when the value is too short for its flags.
     */
    protected JSONObject parseMeasurement(byte[] data) throws JSONException {
        // Three bytes are the minimum: one flag byte and the weight.
        if (data.length < 3) {
            return null;
        }
        ContinuaDataAnalysis cda = new ContinuaDataAnalysis(data, data.length);
        // One flag byte here, where the body composition measurement has 16 bits.
        int flags = cda.readUInt8Value();
        boolean imperial = (flags & 0x01) != 0;
        JSONObject json = new JSONObject();
        try {
            int weight = cda.read16ByteValue();
            json.put("unit", imperial ? "lb" : "kg");
            // Worked example: raw 14000 gives 70.0 kg in SI, raw 15432 gives 154.32 lb in
            // imperial.
            json.put("weight", imperial ? weight * 0.01 : weight * 0.005);
            if ((flags & 0x02) != 0) {
                json.put("ts", cda.readDateValue());
            }
            if ((flags & 0x04) != 0) {
                json.put("user_id", cda.readUInt8Value());
            }
            if ((flags & 0x08) != 0) {
                // One flag brings BMI and height together, read in that order; raw 229 gives a BMI
                // of 22.9.
                json.put("bmi", cda.read16ByteValue() * 0.1);
                int height = cda.read16ByteValue();
                json.put("height", imperial ? height * 0.1 : height * 0.001);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return json;
    }
}
