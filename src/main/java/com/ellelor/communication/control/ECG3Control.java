/*
 * Drives one ECG device identified by mac. The constructor builds an ECG3InsSet and a
 * CommandCacheControl, and stores the cache in the shared iHealthDevicesManager map under that
 * mac. Each public command is wrapped in an ActionCallback and handed to the cache together with
 * the action names that end it, so the call into insSet happens when the cache runs it rather than
 * immediately. Disconnecting stops a running upgrade instead of closing the link when
 * UpgradeControl reports one for this device.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.ECG3InsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECG3Control implements DeviceControl {
    private BaseComm comm;
    private CommandCacheControl commandCache;
    private String mac = "";
    private String deviceName = "";
    private ECG3InsSet insSet;
    private InsCallback insCallback = null;

    public ECG3Control(Context context, BaseComm comm, String name, String mac, String type, InsCallback insCallback, BaseCommCallback commCallback) {
        Log.p("ECG3Control", Log.Level.INFO, "ECG3Control", name, mac, type);
        this.comm = comm;
        this.insCallback = insCallback;
        this.mac = mac;
        this.deviceName = type;
        this.insSet = new ECG3InsSet(name, comm, context, mac, type, commCallback, insCallback);
        this.commandCache = new CommandCacheControl(mac, type, "action_error");
        // Publishes this control's cache under the mac in the manager's shared
        // commandCacheControlMap, keyed by address rather than by control instance.
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, this.commandCache);
    }

    @Override
    @Deprecated
    public void destroy() {
        disconnect();
    }

    @Override
    public void disconnect() {
        // While an upgrade is in progress for this mac and type, the link is left alone and only
        // the upgrade is stopped; comm.disconnect runs only otherwise.
        if (UpgradeControl.getInstance().isUpgradeState(this.mac, this.deviceName)) {
            UpgradeControl.getInstance().stopUpgrade(this.mac, this.deviceName);
        } else {
            this.comm.disconnect(this.mac);
        }
    }

    @Override
    @Deprecated
    public void init() {
        this.insSet.identify();
    }

    public void getBattery() {
        // The null check is made when the command is queued; execute later reads insSet through
        // the outer instance.
        if (this.insSet != null) {
            executeCommand(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3Control.this.insSet.getBattery();
                }
            }, "action_get_battery", "action_error");
        } else {
            notifyInvalidState();
        }
    }

    public void setTime() {
        if (this.insSet != null) {
            executeCommand(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3Control.this.insSet.setTime();
                }
            }, "action_set_time", "action_error");
        } else {
            notifyInvalidState();
        }
    }

    public void startMeasure() {
        if (this.insSet != null) {
            executeCommand(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3Control.this.insSet.startMeasure();
                }
            }, "action_start_online_measurement", "action_error");
        } else {
            notifyInvalidState();
        }
    }

    public void stopMeasure() {
        if (this.insSet != null) {
            executeCommand(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3Control.this.insSet.stopMeasure();
                }
            }, "action_stop_online_measurement", "action_error");
        } else {
            notifyInvalidState();
        }
    }

    /**
     * Builds the action list with the success name first and every error name after it, e.g.
     * getBattery gives [action_get_battery, action_error], then queues the action with the value
     * 4500.
     */
    private void executeCommand(ActionCallback action, String success, String... error) {
        List<String> callbackList = new ArrayList<>(1);
        callbackList.add(success);
        callbackList.addAll(Arrays.asList(error));
        this.commandCache.addCommand(callbackList, 4500L, action);
    }

    private void notifyInvalidState() {
        JSONObject ro = new JSONObject();
        try {
            ro.put("error_number", 101);
            ro.put("description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is {"error_number":101,"description":"Invalid state."} under action_error; a
        // JSONException is only printed and the notification is still sent.
        this.insCallback.onNotify(this.mac, this.deviceName, "action_error", ro.toString());
    }
}
