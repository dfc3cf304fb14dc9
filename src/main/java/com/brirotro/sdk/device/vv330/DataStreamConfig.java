/*
 * Wraps one device's data stream settings. The constructor reads the firmware version and picks a
 * version-specific IDataStreamConfig, and every getter, setter and mode switch forwards to it.
 * From construction until destroy(), the instance is also registered on the shared event bus. Mode
 * changes posted through postModeSwitchEvent are written into the stored connect options of the
 * event's device. Flag maps posted through postSwitchEvent are applied to the delegate whose
 * device matches. Only setDataStreamMode wraps the caller's callback, so that a successful change
 * also posts a mode-change event.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.device.vv330.v1_4_0.DataStreamConfig_v1_4_0;
import com.brirotro.sdk.device.vv330.v2_1_0.DataStreamConfig_v2_1_0;
import com.brirotro.sdk.device.vv330.v2_2_0.DataStreamConfig_v2_2_0;
import com.brirotro.sdk.device.vv330.v2_2_2.DataStreamConfig_v2_3_0;
import com.brirotro.sdk.device.vv330.vv310.DataStreamConfig_vv310;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.IDeviceDAO;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 根据设备固件版本选择对应的 IDataStreamConfig 实现，并将调用转发给它。
 */
public class DataStreamConfig implements IDataStreamConfig, Serializable {

    /**
     * Carries the mode before and after a successful switch. postModeSwitchEvent posts it only
     * when the two differ.
     */
    public static class DataModeChangeEvent {
        public DataStreamMode preMode;
        public DataStreamMode target;
        public Device device;
    }

    /**
     * Carries flag changes keyed by the TAG_ constants below. The subscriber skips any other key.
     */
    public static class CommandSwitchEvent {
        public static final String TAG_RTSChannelEnable = "rtsEnable";
        public static final String TAG_RTSDataSend = "rtsSendOpen";
        public static final String TAG_flashChannelEnable = "flashEnable";
        public static final String TAG_RTSDataSaveToFlash = "rtsFlashSave";

        public Device device;
        public Map<String, Boolean> values;
    }

    public EcgDeviceMaster ecgDeviceMaster;

    /**
     * Set once in the constructor and never replaced; all interface calls go through it.
     */
    public IDataStreamConfig dataStreamConfig;
    public String fwVersion;
    public Device mDevice;

    public DataStreamConfig(EcgDeviceMaster ecgDeviceMaster, Device device) {
        // Registration comes first, so the bus holds this instance until destroy() is called.
        // Every live instance receives every posted event.
        EventBusHelper.getDefault().register(this);
        this.mDevice = device;
        this.ecgDeviceMaster = ecgDeviceMaster;
        fwVersion = DeviceInfoUtils.getFwVersion(device);

        // For example, "1.4.2" gives the vv310 config on a VV310 model and v1_4_0 otherwise,
        // "2.1.5" gives v2_1_0, "2.2.2" gives v2_2_0, and "2.2.3" or higher reaches the final
        // branch.
        if (isUnder_V2_0_0()) { // < 2.0.0
            if (DeviceInfoUtils.isVV310(mDevice) || DeviceInfoUtils.getModel(mDevice) == DeviceModel.VV310_1) {
                dataStreamConfig = new DataStreamConfig_vv310(ecgDeviceMaster, device);
            } else {
                dataStreamConfig = new DataStreamConfig_v1_4_0(ecgDeviceMaster, device);
            }
        } else if (isBetween_V2_0_0_And_Under_V2_2_0()) { // [2.0.0, 2.2.0)
            dataStreamConfig = new DataStreamConfig_v2_1_0(ecgDeviceMaster, device);
        } else if (isBetween_V2_2_0_And_Under_V2_2_3()) { // [2.2.0, 2.2.3)
            dataStreamConfig = new DataStreamConfig_v2_2_0(ecgDeviceMaster, device);
        } else {    // >= 2.2.3
            dataStreamConfig = new DataStreamConfig_v2_3_0(ecgDeviceMaster, device);
        }
    }

    /**
     * Posts nothing when the modes are equal, such as LiveMode to LiveMode, so subscribers see
     * only real changes.
     */
    public static void postModeSwitchEvent(Device device, DataStreamMode pre, DataStreamMode dest) {
        if (pre == dest) {
            return;
        }
        DataModeChangeEvent event = new DataModeChangeEvent();
        event.device = device;
        event.preMode = pre;
        event.target = dest;
        EventBusHelper.getDefault().post(event);
    }

    /**
     * Posts the map as given, with no key checks. The subscriber below drops events for devices
     * other than its own.
     */
    public static void postSwitchEvent(Device device, Map<String, Boolean> event) {
        CommandSwitchEvent comm = new CommandSwitchEvent();
        comm.device = device;
        comm.values = event;
        EventBusHelper.getDefault().post(comm);
    }

    @Override
    public void setFlashChannelEnable(Boolean enable) {
        dataStreamConfig.setFlashChannelEnable(enable);
    }

    @Override
    public void setRTSChannelEnable(Boolean enable) {
        dataStreamConfig.setRTSChannelEnable(enable);
    }

    @Override
    public Boolean isFlashChannelEnable() {
        return dataStreamConfig.isFlashChannelEnable();
    }

    @Override
    public Boolean isRTSChannelEnable() {
        return dataStreamConfig.isRTSChannelEnable();
    }

    @Override
    public DataStreamMode getDataStreamMode() {
        return dataStreamConfig.getDataStreamMode();
    }

    /**
     * Call this once the instance is no longer used; until then it keeps receiving bus events and
     * acting on them.
     */
    public void destroy() {
        EventBusHelper.getDefault().unregister(this);
    }

    /**
     * Runs on every registered instance for each posted mode change, whatever device the instance
     * owns. It takes the first stored record for the event's device and sets the "dataMode" extra
     * in that record's connect options. It then inserts the record again. When no record exists,
     * nothing is written.
     */
    @Subscribe
    public void onDataModeChange(DataModeChangeEvent event) {
        Device device = event.device;
        DataStreamMode target = event.target;
        IDeviceDAO deviceDAO = DatabaseManager.getInstance().getDeviceDAO();
        List<VitalDevice> vitalDevices = deviceDAO.query(device.getId());
        if (vitalDevices != null && !vitalDevices.isEmpty()) {
            VitalDevice vitalDevice = vitalDevices.get(0);
            BleConnectOptions options = (BleConnectOptions) vitalDevice.getExtra("options");
            options.putExtra("dataMode", target);
            vitalDevice.putExtra("options", options);
            deviceDAO.insert(vitalDevice);
        }
    }

    /**
     * Ignores events for any other device, then applies each entry to the delegate in the map's
     * iteration order. A null map does nothing, unknown keys are skipped, and a null value is
     * passed through as it is.
     */
    @Subscribe
    public void onDataStreamModeCommandSwitchEvent(CommandSwitchEvent event) {
        if (!event.device.equals(this.mDevice)) {
            return;
        }
        Map<String, Boolean> map = event.values;
        if (map != null) {
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                String key = entry.getKey();
                Boolean value = entry.getValue();

                switch (key) {
                    case CommandSwitchEvent.TAG_RTSChannelEnable:
                        dataStreamConfig.setRTSChannelEnable(value);
                        break;
                    case CommandSwitchEvent.TAG_flashChannelEnable:
                        dataStreamConfig.setFlashChannelEnable(value);
                        break;
                    case CommandSwitchEvent.TAG_RTSDataSaveToFlash:
                        dataStreamConfig.setRTSDataSaveToFlash(value);
                        break;
                    case CommandSwitchEvent.TAG_RTSDataSend:
                        dataStreamConfig.setRTSDataSend(value);
                        break;
                }
            }

        }
    }

    /**
     * An inner class, so it can read the current mode and this config's device. It forwards every
     * callback. After a successful completion it also posts a mode-change event from the mode seen
     * at onStart to the target.
     */
    public class DataModeCallback implements Callback {

        private DataStreamMode preMode;
        private DataStreamMode targetMode;
        private Callback callback;

        public DataModeCallback(DataStreamMode targetMode, Callback callback) {
            // Throws NullPointerException at construction when no callback is given, because every
            // method below calls it without a null check.
            Objects.requireNonNull(callback);
            this.callback = callback;
            this.targetMode = targetMode;
        }

        @Override
        public void onStart() {
            // Read before the delegate changes anything, so it holds the old mode. If the delegate
            // never calls onStart, preMode stays null, and a completion then posts an event from
            // null to the target.
            this.preMode = getDataStreamMode();
            callback.onStart();
        }

        @Override
        public void onComplete(Map<String, Object> result) {
            // The caller is notified first, and only then is the mode-change event posted.
            callback.onComplete(result);
            postModeSwitchEvent(mDevice, preMode, targetMode);
        }

        @Override
        public void onError(int code, String message) {
            callback.onError(code, message);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }

    @Override
    public void setDataStreamMode(DataStreamMode target, Callback callback) {
        // Only this path posts a mode-change event. The switchTo* methods below pass the caller's
        // callback straight through, so their changes never reach onDataModeChange.
        dataStreamConfig.setDataStreamMode(target, new DataModeCallback(target, callback));
    }

    @Override
    public void setRTSDataSend(Boolean enable) {
        dataStreamConfig.setRTSDataSend(enable);
    }

    @Override
    public void setRTSDataSaveToFlash(Boolean enable) {
        dataStreamConfig.setRTSDataSaveToFlash(enable);
    }

    @Override
    public Boolean isRTSDataSend() {
        return dataStreamConfig.isRTSDataSend();
    }

    @Override
    public Boolean isRTSDataSaveToFlash() {
        return dataStreamConfig.isRTSDataSaveToFlash();
    }

    @Override
    public void switchToNone(Callback callback) {
        dataStreamConfig.switchToNone(callback);
    }

    @Override
    public void switchToDualMode(Callback callback) {
        dataStreamConfig.switchToDualMode(callback);
    }

    @Override
    public void switchToLiveMode(Callback callback) {
        dataStreamConfig.switchToLiveMode(callback);
    }

    @Override
    public void switchToFullDualMode(Callback callback) {
        dataStreamConfig.switchToFullDualMode(callback);
    }

    @Override
    public void switchToRTSMode(Callback callback) {
        dataStreamConfig.switchToRTSMode(callback);
    }

    /**
     * Each version check below compares the fwVersion cached at construction, not a fresh reading.
     */
    public boolean isUnder_V2_0_0() {
        // Device Version < 2.0.0
        return VersionUtils.compareVersion(fwVersion, "2.0.0") < 0;
    }

    /**
     * Covers the same range that the constructor's final else branch reaches.
     */
    public boolean is_moreThan_or_equalTo_V2_2_3() {
        // Device Version >= 2.2.3
        return VersionUtils.compareVersion(fwVersion, "2.2.3") >= 0;
    }

    public boolean isBetween_V2_0_0_And_Under_V2_2_0() {
        // 2.0.0 <= Device Version < 2.2.0
        return VersionUtils.compareVersion(fwVersion, "2.0.0") >= 0
                && VersionUtils.compareVersion(fwVersion, "2.2.0") < 0;
    }

    public boolean isBetween_V2_2_0_And_Under_V2_2_3() {
        // 2.2.0 <= Device Version < 2.2.3
        return VersionUtils.compareVersion(fwVersion, "2.2.0") >= 0
                && VersionUtils.compareVersion(fwVersion, "2.2.3") < 0;
    }
}
