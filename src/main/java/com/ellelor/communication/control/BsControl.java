/*
 * Wraps a BsInsSet built from the constructor arguments and forwards battery, feature and
 * measurement requests to it. Once destroy has cleared that set, those requests report an error
 * through the InsCallback instead. Disconnecting goes through the BaseComm by mac, and init only
 * reports a connection state through the BaseCommCallback.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.ins.BsInsSet;
import com.ellelor.communication.ins.InsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BsControl implements DeviceControl {
	private BaseComm comm;
	private BsInsSet insSet;
	private String mac;
	private String deviceName;
	private BaseCommCallback commCallback;
	private InsCallback insCallback;

	public BsControl(Context context, BaseComm comm, BleComm ble, String name,
			String mac, String type, InsCallback insCallback,
			BaseCommCallback commCallback) {
		this.comm = comm;
		this.mac = mac;
		this.deviceName = type;
		this.commCallback = commCallback;
		this.insCallback = insCallback;
		insSet = new BsInsSet(context, comm, ble, name, mac, type,
				insCallback, commCallback);
	}

    @Override
    @Deprecated
	public void destroy() {
		// Nulling insSet after destroying it sends later getBattery, getFeature and getMeasurement
		// calls to the invalid-state error instead, and makes a second destroy do nothing.
		if (insSet != null) {
			insSet.destroy();
			insSet = null;
		}
	}

    @Override
    public void disconnect() {
        comm.disconnect(mac);
    }

	public void getBattery() {
		if (insSet != null) {
			insSet.getBattery();
		} else {
			notifyInvalidState();
		}
	}

	public void getFeature() {
		if (insSet != null) {
			insSet.getFeature();
		} else {
			notifyInvalidState();
		}
	}

	public void getMeasurement() {
		if (insSet != null) {
			insSet.getMeasurement();
		} else {
			notifyInvalidState();
		}
	}

    @Override
    public void init() {
        // Passes the fixed values 1 and 0 and a null last argument to the connection callback,
        // keyed by mac and the stored type.
        commCallback.onConnectionStateChange(mac, deviceName, 1, 0, null);
    }

    private void notifyInvalidState() {
        JSONObject ro = new JSONObject();
        try {
            ro.put("error_num", 101);
            ro.put("description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends {"error_num":101,"description":"Invalid state."} under action_error_cbs; a
        // JSONException is only printed and the callback still fires.
        insCallback.onNotify(mac, deviceName,"action_error_cbs",ro.toString());
    }
}
