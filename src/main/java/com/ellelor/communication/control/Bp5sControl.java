/*
 * Wraps one blood-pressure device connection and turns each public request into an entry in a
 * per-device command cache whose callback issues the matching instruction through the
 * A1InsSet_Bp5s instruction set. Each entry is registered with the action names the request may
 * end in and a limit, 4500 or -1. All request methods first check that insSet is non-null; once
 * destroy clears it, they report error 101 through notifyInvalidState instead. The embedded
 * UpDeviceControl sends firmware-update steps through the same IdentifyIns object the instruction
 * set was built with, so both share its state.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.ins.A1InsSet_Bp5s;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.IdentifyIns;
import com.ellelor.communication.ins.IdentifyInterface;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Bp5sControl implements DeviceControl {
    /**
     * Only read and written through upDeviceControl; this class never uses it.
     */
    private String currentMac = null;
    private Context context;
    private BaseComm comm;
    private String mac;
    private final String deviceType;
    private A1InsSet_Bp5s insSet;
    /**
     * The same instance is passed into insSet in the constructor, so upgrade calls below act on
     * the object the instruction set uses.
     */
    private IdentifyInterface identify;
    private CommandCacheControl commandCache;
    private InsCallback insCallback;
    /**
     * Firmware-update handle returned by getUpDeviceControl; its methods reach the outer
     * instance's identify, mac and commandCache.
     */
    private UpDeviceControl upDeviceControl = new UpDeviceControl() {
        public void setCurrentMac(String currentMac) {
            Bp5sControl.this.currentMac = currentMac;
        }

        public String getCurrentMac() {
            return currentMac;
        }

        // Checks insSet first, so after destroy this returns false without asking identify;
        // otherwise it reports identify's state for this device's mac.
        public boolean isUpgradeState() {
            if (insSet == null) {
                return false;
            } else if (identify.getCurrentState(mac)) {
                return true;
            } else {
                return false;
            }
        }

        // Queues the information query with the update-info and device-error actions and a limit
        // of 4500, so the caller's callback is passed on to identify when the entry runs.
        public void judgeUpgrade(final DeviceInfoCallback callback) {
            commandCache.addCommand(
                    Arrays.asList("action.up.device.up.info", "action.device.error"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            identify.queryInformation(callback);
                        }
                    });
        }

        public void setCurrentState(boolean status) {
            identify.setCurrentState(mac, status);
        }

        public void setInformation(List<Byte> information) {
            identify.setInfo(information);
        }

        public void setData(FirmWare firmware, List<byte[]> datas) {
            identify.setFirmWare(firmware, datas);
        }

        // Uses -1 rather than 4500, like startMeasure, and lists finish, stop and both error
        // actions as the ways this entry can end.
        public void startUpgrade() {
            commandCache.addCommand(
                    Arrays.asList("action.up.device.finish.up", "action.up.device.stop.up", "action.device.error", "error_bp"),
                    -1L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            identify.startUpdate();
                        }
                    });
        }

        public void stopUpgrade() {
            identify.stopUpdate();
        }
    };

    /**
     * Builds the instruction set and command cache for one mac, so each Bp5sControl is tied to a
     * single device.
     */
    public Bp5sControl(Context context, BaseComm comm, String aliasName, String mac, String deviceType, BaseCommCallback common, InsCallback insCallback) {
        this.comm = comm;
        this.context = context;
        this.mac = mac;
        this.deviceType = deviceType;
        this.insCallback = insCallback;
        identify = new IdentifyIns();
        insSet = new A1InsSet_Bp5s(context, comm, aliasName, mac, deviceType, insCallback, common, false, identify);
        commandCache = new CommandCacheControl(mac, deviceType, null);
        // Registers the cache under this device's mac in the manager's shared map, where code
        // outside this class can reach it by mac.
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
    }

    @Override
    public void init() {
        // Unlike the request methods, this does not check insSet, so it must be called before
        // destroy.
        insSet.identify();
    }

    @Override
    public void disconnect() {
        Log.i("Bp5sControl", "bp5control disconnect");
        // While UpgradeControl reports an update running for this mac and type, the update is
        // stopped instead of closing the link; the link is only disconnected otherwise.
        if (UpgradeControl.getInstance().isUpgradeState(mac, deviceType)) {
            UpgradeControl.getInstance().stopUpgrade(mac, deviceType);
        } else {
            comm.disconnect(mac);
        }
    }

    @Override
    public void destroy() {
        // Clearing insSet is what makes every later request fall back to notifyInvalidState.
        if (insSet != null) {
            insSet.destroy();
            insSet = null;
        }
    }

    /**
     * Calls the instruction set directly, not through commandCache, so it is not queued behind
     * pending entries.
     */
    public void interruptMeasure() {
        if (insSet != null) {
            insSet.interruptMeasure();
        } else {
            notifyInvalidState();
        }
    }

    public void setMode(int value) {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("action_set_mode", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            // Only 0 turns offline data off and 1 turns it on; any other value
                            // queues the entry but sends nothing.
                            if (value == 0) {
                                insSet.setOffLineDataOpen(false);
                            } else if (value == 1) {
                                insSet.setOffLineDataOpen(true);
                            }
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void getBattery() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("battery_bp", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.getBattery();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void setUnitDisplay(final int unit_display) {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("action_show_unit_display", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.setUnitDisplay(unit_display);
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void getFunctionInfo() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("function_info_bp", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.getFunctionInfo();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    //开始测量
    public void startMeasure() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("online_result_bp", "interrupted_bp", "stop", "error_bp", "action_communication_timeout"),
                    -1L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.startMeasure();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    /**
     * Same entry as the no-argument startMeasure, with the four values passed unchanged to the
     * instruction set.
     */
    public void startMeasure(final int type, final int item_index, final int ppbw, final int pprr) {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("online_result_bp", "interrupted_bp", "stop", "error_bp", "action_communication_timeout"),
                    -1L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.startMeasure(type, item_index, ppbw, pprr);
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void getOfflineDataNum() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("offlinenum", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            // getOfflineDataNum and getOfflineData issue the same device call;
                            // they differ only in this flag and in the actions they wait for,
                            // offlinenum here and historicaldata_bp there.
                            insSet.getOfflineData = false;
                            // Set to 1 before every count request in both offline methods.
                            insSet.setMemory_Size(1);
                            insSet.getOfflineDataNum();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void getOfflineData() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("historicaldata_bp", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            // Set to true so the same count call is made while historicaldata_bp
                            // is the awaited action.
                            insSet.getOfflineData = true;
                            insSet.setMemory_Size(1);
                            insSet.getOfflineDataNum();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    public void deleteMemoryData() {
        if (insSet != null) {
            commandCache.addCommand(
                    Arrays.asList("action_delete_all_memory_success", "error_bp", "action_communication_timeout"),
                    4500L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.deleteMemoryData();
                        }
                    });
        } else {
            notifyInvalidState();
        }
    }

    /**
     * Returns the same object on every call, created with this instance.
     */
    public UpDeviceControl getUpDeviceControl() {
        return upDeviceControl;
    }

    /**
     * Builds the payload {"error":101,"description":"Invalid state."}; a JSONException here is
     * only printed, and the notification is still sent.
     */
    private void notifyInvalidState() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", 101);
            jsonObject.put("description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reported under the error_bp action, the same name the queued requests list as an error
        // outcome.
        insCallback.onNotify(mac,
                deviceType,
                "error_bp",
                jsonObject.toString());
    }
}
