package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BP5S instruction set: the A1 family's common instructions, the unit display set with the A1
 * unit instruction (0x26) as on BP7S, and the offline-data switch and memory erase, whose BP5S
 * instruction bytes no file gives: those two answer error 401 ("the operation is illegal").
 */
public class A1InsSet_Bp5s extends A1InsSetCommon {

    private String logTag2 = A1InsSet_Bp5s.class.getSimpleName();

    private IdentifyInterface identifier;

    public A1InsSet_Bp5s(Context context, BaseComm baseComm, String userName, String mac, String type, InsCallback insCallback,
                         BaseCommCallback callback, boolean isBtMode, IdentifyInterface identifier) {
        super(context, baseComm, userName, mac, type, insCallback, callback, isBtMode, identifier);
        this.identifier = identifier;
    }

    public void setUnitDisplay(int unit) {
        Log.p(logTag2, Log.Level.INFO, "setUnitDisplay", unit);
        // Five bytes: device type, instruction 38 (0x26), the unit flag, and two bytes left at
        // zero.
        byte[] set = new byte[5];
        set[0] = deviceType;
        set[1] = 38;
        // 0 selects unit 0; any other value sends 0x55.
        set[2] = (byte) (unit == 0 ? 0 : 0x55);
        protocol.packageData(macAddress, set);
        identifier.startTimeout(38, 4000L, 38, 56);
    }

    public void setOffLineDataOpen(boolean open) {
        Log.p(logTag2, Log.Level.INFO, "setOffLineDataOpen", open);
        notifyIllegalOperation();
    }

    public void deleteMemoryData() {
        Log.p(logTag2, Log.Level.INFO, "deleteMemoryData");
        notifyIllegalOperation();
    }

    /**
     * Reports error 401 on "error_bp" to the caller without sending anything to the device.
     */
    private void notifyIllegalOperation() {
        JSONObject error = new JSONObject();
        try {
            error.put("type", productType);
            error.put("error", 401);
            error.put("description", getErrorDescription(401));
            // The notice carries the product type, error 401 and its description as JSON.
            insCallback.onNotify(macAddress, productType, "error_bp", error.toString());
        } catch (JSONException e) {
            Log.p(logTag2, Log.Level.WARN, "Exception", e.getMessage());
        }
    }
}
