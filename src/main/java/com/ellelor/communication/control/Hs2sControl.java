/*
 * Sends requests to one scale and hands their answers onward through a command cache that the
 * constructor registers under the device's mac. Each request method wraps its device instruction
 * in an ActionCallback and adds it to that cache. The callback calls the matching Hs2sInsSet
 * method when it runs, and each addCommand call carries the action names that answer it and a 4500
 * value. Methods taking a user id first check its length and stop with an "action_error"
 * notification. User setup and online user selection read the hardware version from the device's
 * IDPS JSON to pick a heart rate variant. A separate UpDeviceControl object drives firmware
 * upgrades through the same instruction set and cache.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.Hs2sInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Hs2sControl implements DeviceControl {

    private Context context;
    private String mac;
    private String clientId;
    /**
     * Receives the "action_error" report from checkIdLength, which is sent straight back to the
     * caller instead of going through the command cache.
     */
    private InsCallback insCallback;

    private CommandCacheControl commandCache;
    /**
     * Shared by createOrUpdateUserInfo and specifyOnlineUsers: each writes it before queueing, and
     * the queued callback reads it only when it runs.
     */
    private String hardwareVersion;

    /**
     * Upgrade hooks handed out by getUpDeviceControl; every method reads hs2sInsSet, commandCache
     * and mac at call time, so they see the values the constructor set.
     */
    private UpDeviceControl mUpDeviceControl = new UpDeviceControl() {
        @Override
        public void setData(FirmWare firmWare, List<byte[]> sendDates) {
            hs2sInsSet.setFirmWare(firmWare, sendDates);
        }

        @Override
        public void setInformation(List<Byte> bytes) {
            hs2sInsSet.setInfo(bytes);
        }

        @Override
        public void startUpgrade() {
            // Passes -1 where ordinary requests pass 4500, and lists the finish, stop and error
            // action names that end an upgrade.
            commandCache.addCommand(Arrays.asList("action.up.device.finish.up", "action.up.device.stop.up", "action.device.error", "error_bp"), -1,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.startUpdate();
                        }
                    });
        }

        @Override
        public void stopUpgrade() {
            hs2sInsSet.stopUpdate();
        }

        @Override
        public String getCurrentMac() {
            return mac;
        }

        @Override
        public boolean isUpgradeState() {
            // Returns false instead of failing when there is no instruction set; the state is
            // looked up under the current mac.
            return hs2sInsSet == null ? false : hs2sInsSet.getCurrentState(mac);
        }

        @Override
        public void setCurrentMac(String currentMac) {
            // Changing mac moves disconnect, getIDPS, error notifications and upgrade state to the
            // new address, while the command cache stays registered in the manager's map under the
            // mac given to the constructor.
            mac = currentMac;
        }

        @Override
        public void setCurrentState(boolean isUpgradeState) {
            hs2sInsSet.setCurrentState(mac, isUpgradeState);
        }

        @Override
        public void judgeUpgrade(final DeviceInfoCallback infoCallback) {
            // The DeviceInfoCallback is passed through unchanged to the instruction set, and
            // either the upgrade info action or the device error action answers this command.
            commandCache.addCommand(Arrays.asList("action.up.device.up.info", "action.device.error"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    hs2sInsSet.queryInformation(infoCallback);
                }
            });
        }
    };

    /**
     * Declared after mUpDeviceControl, which is fine because the anonymous methods read it only
     * when called, after the constructor has assigned it.
     */
    private Hs2sInsSet hs2sInsSet;
    private BaseComm baseComm;

    public Hs2sControl(Context context, BaseComm baseComm, String sessionId, String mac, String clientId, InsCallback insCallback, BaseCommCallback
            baseCommCallback) {
        this.clientId = clientId;
        this.context = context;
        this.mac = mac;
        this.baseComm = baseComm;
        this.insCallback = insCallback;

        // The instruction set is built before the cache, and the cache is put into the manager's
        // commandCacheControlMap keyed by mac so the manager can find it for this device; the
        // cache gets null where Hs3Control passes "error_hs".
        hs2sInsSet = new Hs2sInsSet(sessionId, baseComm, context, mac, clientId, baseCommCallback, insCallback);
        commandCache = new CommandCacheControl(mac, clientId, null);
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
    }

    @Override
    public void destroy() {
        // Only closes the connection; the instruction set and cache stay in place.
        disconnect();
    }

    @Override
    public void disconnect() {
        if (baseComm != null)
            baseComm.disconnect(mac);
    }

    @Override
    public void init() {
        if (hs2sInsSet != null) {
            // Starts identification through the instruction set; it does nothing if the set is
            // absent.
            hs2sInsSet.identify();
        }
    }

    /**
     * Query battery level, the battery level of the device state can be
     * obtained through the callback interface
     */
    public void getBattery() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("battery_hs", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getBattery();
                        }
                    });
        }
    }

    /**
     * Create or update data, if had not user info, create user information,
     * ifhave user informationing, update user information
     */
    public void createOrUpdateUserInfo(final String userId, final float weight, final int height, final int age, final int gender, final int
            activity, final int unit) {
        // The length check comes first, so a rejected id neither queues a command nor changes
        // hardwareVersion.
        if (!checkIdLength(userId)) return;
        String idps = iHealthDevicesManager.getInstance().getDevicesIDPS(mac);
        try {
            // If the IDPS text does not parse or lacks "hardwareversion", the exception is printed
            // and hardwareVersion keeps whatever an earlier call stored.
            hardwareVersion = new JSONObject(idps).getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_create_or_update_user_info", "action_error", "action_communication_timeout"),
                    4500, new ActionCallback() {
                        @Override
                        public void execute() {
                            // The choice is made when the queued command runs, not when it is
                            // queued, using the hardwareVersion field as it stands then. A later
                            // call can change it first. A null version selects the variant
                            // without heart rate.
                            if (supportsHeartRate(hardwareVersion) > 0)
                                hs2sInsSet.createOrUpdateUserInfoHR(userId, weight, height, age, gender, activity, unit, 1);
                            else
                                hs2sInsSet.createOrUpdateUserInfo(userId, weight, height, age, gender, activity, unit);
                        }
                    });
        }
    }

    /**
     * Query the offline data count
     */
    public void getOfflineDataCount( final String... userId) {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_history_data_num", "action_error", "action_communication_timeout"), 4500,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getOfflineDataCount(userId);
                        }
                    });
        }
    }

    /**
     * See the created user information
     */
    public void getUserInfo() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_get_user_info", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getUserInfo();
                        }
                    });
        }
    }

    /**
     * Request the offline data stored for a user
     */
    public void getOfflineData(final String userId) {
        // A rejected id returns here after the error notification, so no history request is
        // queued.
        if (!checkIdLength(userId)) return;

        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_history_data", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getOfflineData(userId);
                        }
                    });
        }
    }

    /**
     * Get public data
     */
    public void getAnonymousData() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_anonymous_data", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getAnonymousData();
                        }
                    });
        }
    }

    /**
     * Get public data count
     */
    public void getAnonymousDataCount() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_anonymous_data_num", "action_error", "action_communication_timeout"), 4500,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getAnonymousDataCount();
                        }
                    });
        }

    }

    /**
     * Set the device's BLE indicator light
     */
    public void setBleLight() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_set_ble_light", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.setBleLight();
                        }
                    });
        }
    }

    /**
     * Restore factory settings
     */
    public void restoreFactorySettings() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_restore_factory_settings", "action_error", "action_communication_timeout"),
                    4500, new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.restoreFactorySettings();
                        }
                    });
        }
    }

    /**
     * Delete user information
     */
    public void deleteUserInfo(final String userId) {
        // Same rule as the other id methods: only a 16 character id reaches the device.
        if (!checkIdLength(userId)) return;

        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_delete_user_info", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.deleteUserInfo(userId);
                        }
                    });
        }
    }

    /**
     * Set the unit on the device
     */
    public void setUnit(final int unit) {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_set_unit_success", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.setUnit(unit);
                        }
                    });
        }
    }

    /**
     * Delete offline data
     */
    public void deleteOfflineData(final String userId) {
        // As in deleteUserInfo, a wrong-length id ends the call before anything is queued.
        if (!checkIdLength(userId)) return;

        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_delete_history_data", "action_error", "action_communication_timeout"), 4500,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.deleteOfflineData(userId);
                        }
                    });
        }
    }

    /**
     * Delete public data
     */
    public void deleteAnonymousData() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_delete_anonymous_data", "action_error", "action_communication_timeout"), 4500,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.deleteAnonymousData();
                        }
                    });
        }
    }

    /**
     * Specify the online user for measurement; hardware that supports heart
     * rate gets the heart rate variant of the command
     */
    public void specifyOnlineUsers(final String userId, final float weight, final int height, final int age, final int gender, final int
            activity, final int unit) {
        // Same order as createOrUpdateUserInfo: check the id, refresh hardwareVersion from IDPS,
        // then queue a callback that picks the variant when it runs.
        if (!checkIdLength(userId)) return;

        String idps = iHealthDevicesManager.getInstance().getDevicesIDPS(mac);
        try {
            hardwareVersion = new JSONObject(idps).getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_specify_users", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            // A result of 1 from supportsHeartRate sends the HR variant with an
                            // extra trailing 1; -1, including when the version is null or has no
                            // digit.digit.digit form, sends the plain variant.
                            if (supportsHeartRate(hardwareVersion) > 0)
                                hs2sInsSet.specifyOnlineUsersHR(userId, weight, height, age, gender, activity, unit, 1);
                            else
                                hs2sInsSet.specifyOnlineUsers(userId, weight, height, age, gender, activity, unit);
                        }
                    });
        }
    }

    /**
     * Specifying a tourist user
     */
    public void specifyTouristUsers() {
        if (hs2sInsSet != null) {
            // Shares the "action_specify_users" answer with specifyOnlineUsers but carries no user
            // id, so there is no length check.
            commandCache.addCommand(Arrays.asList("action_specify_users", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.specifyTouristUsers();
                        }
                    });
        }
    }

    /**
     * Start heart rate mode
     */
    public void startHeartRateMode() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_start_heartrate_measure", "action_error", "action_communication_timeout"),
                    4500, new ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.startHeartRateMode();
                        }
                    });
        }
    }

    /**
     * Stop heart rate mode
     */
    public void stopHeartRateMode() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_stop_heartrate_measure", "action_error", "action_communication_timeout"),
                    4500, new ActionCallback() {
                        @Override
                        public void execute() {
                            Log.e("Bg1sControl", "stopHeartRateMode");
                            hs2sInsSet.stopHeartRateMode();
                        }
                    });
        }
    }

    /**
     * Get device information
     */
    public void getDeviceInfo() {
        if (hs2sInsSet != null) {
            commandCache.addCommand(Arrays.asList("action_get_device_info", "action_error", "action_communication_timeout"), 4500, new
                    ActionCallback() {
                        @Override
                        public void execute() {
                            hs2sInsSet.getDeviceInfo();
                        }
                    });
        }
    }

    // Reports an error and returns false when the user id is not 16 characters long
    private boolean checkIdLength(String userId) {
        // For example, a 15 character id sends {"error_num":1,"describe":"Error,the length of ID
        // must be 16."} as "action_error" to insCallback and returns false; a 16 character id
        // returns true with no notification.
        if (userId.length() != 16) {
            JSONObject o = new JSONObject();
            try {
                o.put("error_num", 1);
                o.put("describe", "Error,the length of ID must be 16.");
                insCallback.onNotify(mac, clientId, "action_error", o.toString());
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // Returns 1 for hardware versions x.y.z with x*100 + y*10 + z >= 600, otherwise -1
    private int supportsHeartRate(String version) {
        int supports = -1;
        if (version == null) return supports;
        // The pattern only gates the calculation: find accepts a digit.digit.digit run anywhere,
        // then the whole string is split on dots and its first three parts are weighted 100, 10
        // and 1.
        Pattern pattern = Pattern.compile("\\d\\.\\d\\.\\d");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            String[] vv = version.split("\\.");
            Log.i("Bg1sControl", "checkFirmware: " + version);
            // Worked numbers: "6.0.0" gives 6*100 + 0 + 0 = 600, which meets the bound and returns
            // 1; "5.9.9" gives 500 + 90 + 9 = 599 and returns -1; "1.2" fails find and returns -1.
            int num = Integer.parseInt(vv[0]) * 100 + Integer.parseInt(vv[1]) * 10 + Integer.parseInt(vv[2]);
            supports = num >= 600 ? 1 : -1;
        }
        return supports;
    }

    public String getIDPS() {
        // Reads the IDPS for the current mac, which setCurrentMac may have changed since
        // construction.
        return iHealthDevicesManager.getInstance().getDevicesIDPS(mac);
    }

    public UpDeviceControl getUpDeviceControl() {
        // Returns the same instance on every call, so upgrade hooks obtained earlier stay bound to
        // this controller.
        return mUpDeviceControl;
    }
}
