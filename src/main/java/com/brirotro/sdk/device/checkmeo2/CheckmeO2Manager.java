/*
 * Wraps the handler that DeviceHub supplies for a Checkme O2 device and forwards each setting
 * straight to it, with no state or checks of its own. The handler is fetched once in the
 * constructor, so every setter reaches that same instance.
 */
package com.brirotro.sdk.device.checkmeo2;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.Checkme02Handler;

public class CheckmeO2Manager implements ICheckmeO2 {
    public Checkme02Handler deviceMaster_checkme_o2;
    private Device mDevice;

    public CheckmeO2Manager(Device device) {
        mDevice = device;
        // The cast throws ClassCastException if the hub returns a handler of another type for this
        // device, so only devices whose handler is a Checkme02Handler can be wrapped.
        deviceMaster_checkme_o2 = (Checkme02Handler) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    /**
     * 设置设备信息同步时间间隔，此间接意味着，重复获取设备信息的时间间隔。
     *
     * @param interval 时间间隔
     */
    public void setDeviceInfoInterval(long interval) {
        deviceMaster_checkme_o2.setDeviceInfoInterval(interval);
    }

    @Deprecated
    public void setFileSyncInterval(long interval) {
        // Kept for older callers; it changes the device-info interval, not a separate file-sync
        // setting.
        setDeviceInfoInterval(interval);
    }

    public void setRealtimeDataInterval(long interval) {
        deviceMaster_checkme_o2.setRealtimeDataInterval(interval);
    }

    /**
     * 是否允许 正在实时的时候，定期读 电池电量
     */
    public void setWhetherAllowRegularReadBattery(boolean bool) {
        deviceMaster_checkme_o2.setWhetherAllowRegularReadBattery(bool);
    }

    /**
     * 是否允许 正在实时的时候，定期读 历史数据
     */
    public void setWhetherAllowRegularReadHistoryData(boolean bool) {
        deviceMaster_checkme_o2.setWhetherAllowRegularReadHistoryData(bool);
    }

}
