package com.ellelor.communication.control;

import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.utils.FirmWare;

import java.util.List;

/** The firmware-upgrade side of a device control, driven by UpgradeControl. */
public interface UpDeviceControl {

    void setCurrentMac(String mac);

    String getCurrentMac();

    boolean isUpgradeState();

    /** Asks the device for its upgrade information; the reply goes to callback. */
    void judgeUpgrade(DeviceInfoCallback callback);

    void setCurrentState(boolean upgrading);

    void setInformation(List<Byte> information);

    /**
     * blocks is the firmware already cut into byte arrays, given with its FirmWare description.
     */
    void setData(FirmWare firmware, List<byte[]> blocks);

    void startUpgrade();

    void stopUpgrade();
}
