/*
 * Common command ids, 1000 plus an offset, inherited by CommandAllType, with a reflective lookup
 * that turns an id back into its field name.
 */
package com.brirotro.sdk.command.base;

import java.lang.reflect.Field;

public class CommandType {

  /**
   * unknow has the same value, 1000, as base_common. Offsets 8 and 22 are unused, so ids 1008 and
   * 1022 resolve to no name.
   */
  public static final int unknow = 1000;
  private static final int base_common = 1000;
  public static final int checkFlashDataStatus = base_common + 1;
  public static final int uploadFlash = base_common + 2;
  public static final int cancelUploadFlash = base_common + 3;
  public static final int eraseFlash = base_common + 4;
  public static final int selfTest = base_common + 5;
  public static final int setPatchClock = base_common + 6;
  public static final int startOTA = base_common + 7;
  public static final int startSampling = base_common + 9;
  public static final int stopSampling = base_common + 10;
  public static final int shutdown = base_common + 11;
  public static final int setUserInfoToFlash = base_common + 12;
  /**
   * The read id is 1014 and the erase id is 1013, the reverse of the order they are declared in.
   */
  public static final int readUserInfoFromFlash = base_common + 14;
  public static final int eraseUserInfoFromFlash = base_common + 13;
  public static final int readSnFromPatch = base_common + 15;
  public static final int readPatchVersion = base_common + 16;
  public static final int checkPatchStatus = base_common + 17;
  public static final int readDeviceInfo = base_common + 18;
  public static final int readPatchClock = base_common + 19;
  public static final int readMacAddress = base_common + 20;
  public static final int readUserChannelNumber = base_common + 21;
  public static final int readAccChipTempCalibration = base_common + 23;
  public static final int flashStreamData_Control = base_common + 24;
  public static final int realTimeStreamData_Control = base_common + 25;
  public static final int clearStepCount = base_common + 26;
  public static final int readStepCount = base_common + 27;
  public static final int leadOffAccSampling = base_common + 28;
  public static final int accSamplingSwitch = base_common + 29;

  /**
   * Looks only at public int fields declared on CommandType itself. getTypeName(1004) returns
   * "eraseFlash", but an id defined in CommandAllType, such as 2006, returns null here. Reflection
   * errors are printed and also give null.
   */
  public static String getTypeName(int typeId) {
    try {
      for (Field f : CommandType.class.getFields()) {
        if (f.getType() == int.class) {
          int id = f.getInt(CommandType.class);
          if (typeId == id) return f.getName();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
