package com.ellelor.communication.ins;

import org.json.JSONObject;

/** Receives the upgrade information a device reports (versions, block layout). */
public interface DeviceInfoCallback {

    void setData(JSONObject info);
}
