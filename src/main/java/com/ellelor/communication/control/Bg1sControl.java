/*
 * Bg1sControl drives one BG1S device, identified by its MAC, by wrapping a Bg1sInsSet (which
 * builds and sends instructions) and a CommandCacheControl (which takes each request along with
 * its action names and timeout). Every device request other than identify, stop, firmware setup
 * and upgrade-state calls reaches the device only through a callback handed to the cache. The
 * upgrade flow goes through the inner UpDeviceControl: setData and setInformation are passed
 * straight to the instruction set, then judgeUpgrade and startUpgrade go through the cache.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.Bg1sInsSet;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.util.Arrays;
import java.util.List;

public class Bg1sControl implements DeviceControl {

    private Context                 context;           //上下文

    private BaseComm baseComm;

    private String                  mac;

    private InsCallback insCallback;

    private final String            deviceType;

    /**
     * Set once in the constructor; the null checks below guard each call that uses it.
     */
    private Bg1sInsSet insSet = null;

    /**
     * Built with the MAC given at construction, so it keeps that MAC even if setCurrentMac later
     * changes the mac field.
     */
    private CommandCacheControl commandCache;

    public Bg1sControl(Context context, BaseComm baseComm, String deviceName, String mac,
                            String deviceType, InsCallback insCallback, BaseCommCallback commCallback) {
        this.deviceType = deviceType;
        this.context = context;
        this.baseComm = baseComm;
        this.mac = mac;
        this.insCallback = insCallback;
        insSet = new Bg1sInsSet(deviceName, baseComm, context, mac, deviceType, commCallback, insCallback);
        commandCache = new CommandCacheControl(mac, deviceType, null);
        // Publishes this cache in the manager's shared map under the MAC, so code outside this
        // class can reach the same queue.
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
    }

    @Override
    public void init() {
        // init only starts identification; the requests below are for use after this.
        if(insSet != null){
            insSet.identify();
        }
    }

    @Override
    public void disconnect() {
        if (insSet != null) {
            // Closes the link through baseComm using the current mac field, which setCurrentMac
            // may have replaced.
            baseComm.disconnect(mac);
        }
    }

    @Override
    public void destroy() {
        // Holds no resources of its own beyond the connection, so destroying is just
        // disconnecting.
        disconnect();
    }

    public String getIDPS() {
        // Looks up the IDPS held by the manager rather than asking the device.
        return iHealthDevicesManager.getInstance().getDevicesIDPS(mac);
    }

    public UpDeviceControl getUpDeviceControl(){
        return upDeviceControl;
    }

    /**
     * 用于升级
     */
    private UpDeviceControl upDeviceControl = new UpDeviceControl() {
        @Override
        public void setCurrentState(boolean state) {
            insSet.setCurrentState(mac, state);
        }

        @Override
        public boolean isUpgradeState(){
            // Reports false rather than failing when there is no instruction set.
            return insSet != null && insSet.getCurrentState(mac);
        }

        @Override
        public void setCurrentMac(String mac) {
            // Changes only the field used by disconnect, getIDPS and the upgrade-state calls; the
            // instruction set and the cache keep the MAC from the constructor.
            Bg1sControl.this.mac = mac;
        }

        @Override
        public String getCurrentMac() {
            return mac;
        }

        @Override
        public void judgeUpgrade(final DeviceInfoCallback deviceInfoCallback) {
            // Uses a 4500 ms timeout, longer than the 4000 ms of the other requests; the first
            // name is the info result and the rest are error names.
            commandCache.addCommand(Arrays.asList("action.up.device.up.info",
                    "action.device.error", "error_num"), 4500L, new ActionCallback() {
                @Override
                public void execute() {
                    insSet.queryInformation(deviceInfoCallback);
                }
            });
        }

        @Override
        public void stopUpgrade() {
            insSet.stopUpdate();
        }

        @Override
        public void setData(FirmWare fw, List<byte[]> data) {
            insSet.setFirmWare(fw, data);
        }

        @Override
        public void setInformation(List<Byte> data) {
            insSet.setInfo(data);
        }

        @Override
        public void startUpgrade() {
            // -1 means no timeout while the upgrade runs
            commandCache.addCommand(Arrays.asList("action.up.device.finish.up", "action.up.device.stop.up",
                    "action.device.error", "error_num"), -1L, new ActionCallback() {
                @Override
                public void execute() {
                    insSet.startUpdate();
                }
            });
        }
    };

    /**
     * Each request below follows the same pattern: it wraps the instruction in an ActionCallback
     * and hands it to the cache with a result name plus the error and timeout names, with a 4000
     * ms timeout.
     */
    public void queryDeviceCode() {
        if (insSet != null) {
            commandCache.addCommand(Arrays.asList("action_check_code", "action_error", "action_communication_timeout"), 4000L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.queryDeviceCode();
                        }
                    });
        }
    }

    /**
     * deviceCode is captured as given and sent when the callback runs, so changing the array
     * before then changes what is sent.
     */
    public void setDeviceCode(final byte[] deviceCode) {
        if (insSet != null) {
            commandCache.addCommand(Arrays.asList("action_set_device_code", "action_error", "action_communication_timeout"), 4000L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.setDeviceCode(deviceCode);
                        }
                    });
        }
    }

    public void getDeviceStatus() {
        if (insSet != null) {
            commandCache.addCommand(Arrays.asList("action_get_device_info", "action_error", "action_communication_timeout"),
                    4000L, new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.getDeviceStatus();
                        }
                    });
        }
    }

    /**
     * measureMode is passed through unchecked; valid values are decided by the instruction set.
     */
    public void setMeasureMode(final int measureMode) {
        if (insSet != null) {
            commandCache.addCommand(Arrays.asList("action_set_measure_mode", "action_error", "action_communication_timeout"), 4000L,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            insSet.setMeasureMode(measureMode);
                        }
                    });
        }
    }
}
