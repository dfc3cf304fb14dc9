package com.ellelor.communication.ins;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.utils.ContinuaDataAnalysis;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body composition scales (CBS) that follow the Bluetooth SIG Body Composition service (0x181B),
 * driven by BsControl: measurements are indicated on 0x2A9C, the feature bits are read from
 * 0x2A9B and the battery level from 0x2A19. Each decoded value goes to the InsCallback as JSON.
 */
public class BsInsSet extends HsInsSet {

    public BsInsSet(Context context, BaseComm baseComm, BleComm bleComm, String name, String mac, String model,
                    InsCallback callback, BaseCommCallback commCallback) {
        // Only the service, the measurement and feature characteristics and the notice kind
        // differ; battery reading and notification dispatch are inherited.
        super("BsInsSet", "0000181b-0000-1000-8000-00805f9b34fb", "00002a9c-0000-1000-8000-00805f9b34fb",
                "00002a9b-0000-1000-8000-00805f9b34fb", "cbs", baseComm, bleComm, name, mac, model, callback);
    }

    /**
     * 16 flag bits, then body fat in 0.1 %, then the fields the flags name, in this order: bit 1
     * time stamp, bit 2 user id, bit 3 basal metabolism (kJ), bit 4 muscle percentage (0.1 %),
     * bits 5-8 muscle, fat free, soft lean and body water mass, bit 9 impedance (0.1 ohm), bit 10
     * weight, bit 11 height. Bit 0: imperial units (masses in 0.01 lb, height in 0.1 in) instead
     * of SI (0.005 kg, 0.001 m). Null when the value is too short for its flags.
     */
    @Override
    protected JSONObject parseMeasurement(byte[] data) throws JSONException {
        // Four bytes are the minimum: 16 flag bits and body fat.
        if (data.length < 4) {
            return null;
        }
        ContinuaDataAnalysis cda = new ContinuaDataAnalysis(data, data.length);
        int flags = cda.read16ByteValue();
        boolean imperial = (flags & 0x0001) != 0;
        // Worked example: raw 14000 gives 70.0 kg in SI, raw 15432 gives 154.32 lb in imperial.
        double mass = imperial ? 0.01 : 0.005;
        String[] masses = {"muscle_mass", "fat_free_mass", "soft_lean_mass", "body_water_mass"};
        JSONObject json = new JSONObject();
        try {
            json.put("unit", imperial ? "lb" : "kg");
            // Worked example: raw 253 gives 25.3 %.
            json.put("body_fat", cda.read16ByteValue() * 0.1);
            if ((flags & 0x0002) != 0) {
                json.put("ts", cda.readDateValue());
            }
            if ((flags & 0x0004) != 0) {
                json.put("user_id", cda.readUInt8Value());
            }
            if ((flags & 0x0008) != 0) {
                // Passed on raw, in kJ, without scaling.
                json.put("basal_metabolism", cda.read16ByteValue());
            }
            if ((flags & 0x0010) != 0) {
                json.put("muscle_percentage", cda.read16ByteValue() * 0.1);
            }
            // Bits 5 to 8 map in order onto the masses array (0x0020 muscle, 0x0040 fat free,
            // 0x0080 soft lean, 0x0100 body water); reading order must follow bit order.
            for (int i = 0; i < masses.length; i++) {
                if ((flags & (0x0020 << i)) != 0) {
                    json.put(masses[i], cda.read16ByteValue() * mass);
                }
            }
            if ((flags & 0x0200) != 0) {
                json.put("impedance", cda.read16ByteValue() * 0.1);
            }
            if ((flags & 0x0400) != 0) {
                json.put("weight", cda.read16ByteValue() * mass);
            }
            if ((flags & 0x0800) != 0) {
                int height = cda.read16ByteValue();
                // Worked example: raw 1750 gives 1.75 m in SI, raw 690 gives 69.0 in imperial.
                json.put("height", imperial ? height * 0.1 : height * 0.001);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return json;
    }
}
