/*
 * Reads text characteristics from a connected device through BleConnectionManager and passes them
 * to a RealCommand as bytes. The firmware read chains into the hardware read, and the command then
 * gets both values joined as "fw;hw". Each successful read also stores its strings as crash-report
 * extras. isOldVersion and isOldAck classify firmware strings, and the shared deviceInfo field
 * keeps the last device-info text read.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.exception.BrirotroCrashHandler;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.bp5s.GattUuids;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadHelper
{
  /**
   * The field is volatile so that the double-checked locking in getInstance hands other threads a
   * fully built instance.
   */
  public static volatile ReadHelper instance;
  
  public static ReadHelper getInstance()
  {
    if (instance == null) {
      synchronized (ReadHelper.class)
      {
        if (instance == null) {
          instance = new ReadHelper();
        }
      }
    }
    return instance;
  }
  
  public static boolean isOldAck(Device device)
  {
    // A blank or null firmware version counts as old, so the version pattern below is applied only
    // to real strings.
    return (StringUtils.isBlank(DeviceInfoUtils.getFwVersion(device))) || (isOldVersion(DeviceInfoUtils.getFwVersion(device)));
  }
  
  public void readDeviceInfo(final Device device, final RealCommand command)
  {
    CharacterRead.CharacterReadListener listener = new CharacterRead.CharacterReadListener()
    {
      @Override
      public void onError(int code, String msg)
      {
        LogUtils.w("readDeviceInfo onError: code = " + code + ", msg = " + msg);
        if (command != null) {
          command.onError(code, msg);
        }
      }
      
      @Override
      public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data)
      {
        // A read with no characteristic or no value is ignored: neither parseResponse nor onError
        // is called.
        if ((characteristic != null) && (characteristic.getValue() != null))
        {
          // Decoded with the platform default charset and then re-encoded the same way before
          // parsing.
          ReadHelper.this.deviceInfo = new String(characteristic.getValue());
          if (command != null)
          {
            byte[] value = ReadHelper.this.deviceInfo.getBytes();
            command.parseResponse(value);
          }
          BrirotroCrashHandler.getInstance().putExtra("deviceInfo", ReadHelper.this.deviceInfo);
        }
      }
      
      @Override
      public void onStart() {}
    };
    // The read is queued and returns at once; deviceInfo and the command are updated later, in the
    // listener.
    BleConnectionManager.getInstance().readCharacter(device.getId(), 
      GattUuids.SERVICE_UUID, 
      GattUuids.DEVICE_INFO_UUID, 
      listener, 
      command.getRequest().isLoggable());
  }
  
  /**
   * Traced through isOldVersion, each of the four samples prints true. Both "beta4" forms fall
   * below "beta6" at the character '4', and "v1.0.0" matches the plain release pattern.
   */
  public static void main(String[] args)
  {
    System.out.println(isOldVersion("v1.0.0"));
    System.out.println(isOldVersion("v1.0.0_beta4"));
    System.out.println(isOldVersion("v1.0.0_beta6"));
    System.out.println(isOldVersion("v1.0.0_beta4.2"));
  }
  
  // Beta firmware up to v1.0.0_beta6 and plain "vX.Y.Z" releases count as old.
  public static boolean isOldVersion(String version)
  {
    // Example: "v1.0.0_beta12" gives group 3 "12", which takes the early false; "v1.0.1_beta2" is
    // greater than "v1.0.0_beta6" at the last base digit, so it is not old.
    Pattern pattern = Pattern.compile("^[v]([\\d.]+)(_beta)+([\\d.]*)");
    Matcher matcher = pattern.matcher(version);
    boolean isBeta = matcher.matches();
    if (isBeta)
    {
      // A beta number of ten or more on base 1.0.0 is newer than beta6.
      if (matcher.group(1).equals("1.0.0") && matcher.group(3).matches("0*[1-9]\\d+.*")) {
        return false;
      }
      // Otherwise a plain String.compareTo, which orders single-digit beta numbers correctly.
      boolean isOld = version.compareTo("v1.0.0_beta6") <= 0;
      return isOld;
    }
    // Only single-digit parts match, so "v1.2.3" is old while "v1.2.10" falls through to false.
    pattern = Pattern.compile("^[v][\\d].[\\d].[\\d]$");
    matcher = pattern.matcher(version);
    isBeta = matcher.matches();
    if (isBeta) {
      return true;
    }
    return false;
  }
  
  /**
   * The singleton is shared by all devices, so this holds the most recent device-info text from
   * any device.
   */
  public String deviceInfo;
  
  public void readFWVersion(final Device device, final RealCommand command)
  {
    CharacterRead.CharacterReadListener listener = new CharacterRead.CharacterReadListener()
    {
      @Override
      public void onError(int code, String msg)
      {
        LogUtils.w("readFWVersion onError: code = " + code + ", msg = " + msg);
        if (command != null) {
          command.onError(code, msg);
        }
      }
      
      @Override
      public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data)
      {
        if ((characteristic != null) && (characteristic.getValue() != null))
        {
          String fwVersion = new String(characteristic.getValue());
          // The hardware read starts only after a firmware read succeeds, so an error on the
          // firmware read reaches the command once and no hardware read follows.
          ReadHelper.this.readHW_Version(device, command, fwVersion);
        }
      }
      
      @Override
      public void onStart() {}
    };
    BleConnectionManager.getInstance().readCharacter(device.getId(), 
      GattUuids.SERVICE_UUID, 
      GattUuids.FW_VERSION_UUID, 
      listener, 
      command.getRequest().isLoggable());
  }
  
  public final void readHW_Version(final Device device, final RealCommand command, final String fwVersion)
  {
    CharacterRead.CharacterReadListener listener = new CharacterRead.CharacterReadListener()
    {
      @Override
      public void onError(int code, String msg)
      {
        LogUtils.w("readHWVersion onError: code = " + code + ", msg = " + msg);
        if (command != null) {
          command.onError(code, msg);
        }
      }
      
      @Override
      public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data)
      {
        if ((characteristic != null) && (characteristic.getValue() != null))
        {
          String hwVersion = new String(characteristic.getValue());
          if (command != null)
          {
            // For example, firmware "v1.0.0" and hardware "A" reach parseResponse as the bytes of
            // "v1.0.0;A".
            byte[] value = (fwVersion + ";" + hwVersion).getBytes();
            command.parseResponse(value);
          }
          // The extras are recorded even when there is no command to hand the versions to.
          BrirotroCrashHandler.getInstance().putExtra("fwVersion", fwVersion);
          BrirotroCrashHandler.getInstance().putExtra("hwVersion", hwVersion);
        }
      }
      
      @Override
      public void onStart() {}
    };
    BleConnectionManager.getInstance().readCharacter(device.getId(), 
      GattUuids.SERVICE_UUID, 
      GattUuids.HW_VERSION_UUID, 
      listener, 
      command.getRequest().isLoggable());
  }
}
