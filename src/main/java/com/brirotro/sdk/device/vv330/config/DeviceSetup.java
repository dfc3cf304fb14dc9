package com.brirotro.sdk.device.vv330.config;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.open.VivaLINKMMKV;

/**
 * Stores per-device settings in MMKV.
 */
public class DeviceSetup {

  private String getKeyEteResultEnable(Device device) {
    // A null device maps to the key shared by all devices, so passing null to setEteResultEnable
    // writes that shared setting.
    return device == null ? "all" : device.getId() + "_eteResult_enable";
  }
  private String getKeyFromAnimalHrAlgoEnable(Device device) {
    // Unlike the ETE key, this has no null fallback, so a null device throws NullPointerException.
    return device.getId() + "_AnimalHrAlgo";
  }
  /**
   * Unset keys read as false.
   */
  public Boolean isAnimalHrAlgoEnable(Device device) {
    return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyFromAnimalHrAlgoEnable(device), false);
  }

  /**
   * Returns the device's setting, falling back to the setting shared by all devices,
   * or false if neither is set.
   *
   * @param device the device whose setting is read
   */
  public boolean isEteResultEnable(Device device) {
    // no device-specific value: use the setting shared by all devices
    if (!VivaLINKMMKV.defaultMMKV().contains(getKeyEteResultEnable(device))) {
      // Once a device-specific key exists, it takes precedence over the shared value even when it
      // is false.
      return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyEteResultEnable(null), false);
    }
    return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyEteResultEnable(device), false);
  }

  /**
   * Saves the animal heart rate algorithm setting of the device.
   *
   * @param device the device whose setting is saved
   * @param value true to enable
   */
  public void setAnimalHrAlgoEnable(Device device, boolean value) {
    VivaLINKMMKV.defaultMMKV().putBoolean(getKeyFromAnimalHrAlgoEnable(device), value);
  }

  public void setEteResultEnable(Device device, boolean isEnabled) {
    VivaLINKMMKV.defaultMMKV().putBoolean(getKeyEteResultEnable(device), isEnabled);
  }

  /**
   * The holder class is loaded on the first getInstance call, which creates the single instance
   * lazily and thread-safely.
   */
  public static class SingletonHolder {

    private static final DeviceSetup INSTANCE = new DeviceSetup();

    private SingletonHolder() {
    }
  }

  public static final DeviceSetup getInstance() {
    return DeviceSetup.SingletonHolder.INSTANCE;
  }

  private DeviceSetup() {
  }
}
