/*
 * Sends offline data requests to a scale through Hs3InsSet. The constructor builds the instruction
 * set and registers a command cache in the manager under the mac, with "error_hs" as its third
 * argument. Each offline request is queued with a 50000 value and is answered by the history,
 * no-history or "error_hs" action names. After destroy the instruction set is null, and offline
 * requests then report error 101 instead.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.Hs3InsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hs3Control implements DeviceControl {

    private Hs3InsSet insSet;
    private BaseComm comm;
    private String mac;
    private String clientId;
    private InsCallback insCallback;
    private CommandCacheControl commandCache;

    public Hs3Control(String sessionId, BaseComm comm, Context context, String mac, String clientId, BaseCommCallback baseCommCallback,
                      InsCallback insCallback) {
        this.comm = comm;
        this.mac = mac;
        this.clientId = clientId;
        this.insCallback = insCallback;

        insSet = new Hs3InsSet(sessionId, this.comm, context, mac, clientId, baseCommCallback, insCallback);
        commandCache = new CommandCacheControl(mac, clientId, "error_hs");
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
    }

    /**
     * Releases the instruction set and clears the field, so later getOfflineData calls report an
     * invalid state instead of queueing; the connection is left open.
     */
    @Deprecated
    @Override
    public void destroy() {
        if (insSet != null) {
            insSet.destroy();
            insSet = null;
        }
    }

    @Override
    public void disconnect() {
        // Unlike Hs2sControl, the mac is not passed to the connection here.
        comm.disconnect();
    }


    @Override
    public void init() {
        insSet.createChannel();
    }

    /**
     * Request offline data; reports an invalid state error when the
     * instruction set has been destroyed
     */
    public void getOfflineData() {
        if (insSet != null) {
            queueCommand(new ActionCallback() {
                @Override
                public void execute() {
                    insSet.getOffLineDataNum();
                }
            }, "historical_data_hs", "action_no_historical_data", "error_hs");
        } else {
            notifyInvalidState();
        }
    }

    /**
     * Builds the answer list from the first name followed by the others; getOfflineData's call
     * yields ["historical_data_hs", "action_no_historical_data", "error_hs"], queued with 50000.
     */
    private void queueCommand(ActionCallback callback, String commandToWaitFor, String... orCommands) {
        List<String> toWait = new ArrayList<String>(1);
        toWait.add(commandToWaitFor);
        toWait.addAll(Arrays.asList(orCommands));
        commandCache.addCommand(toWait, 50000, callback);
    }

    private void notifyInvalidState() {
        JSONObject j = new JSONObject();
        try {
            j.put("error_num", 101);
            j.put("error_description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The report goes out as "error_hs", one of the names getOfflineData waits on, and uses
        // the key "error_description" where Hs2sControl uses "describe".
        insCallback.onNotify(mac, clientId, "error_hs", j.toString());
    }

}
