/*
 * Contract for a device descriptor: a numeric id, the identity strings and DeviceModel also
 * carried by IVitalData, a free-form extras map, and hardware and firmware version strings. It
 * declares only getter and setter pairs and has no behaviour of its own.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.model.DeviceModel;

import java.util.Map;

public interface IVitalDevice {
    public  long getId();
    public  void setId(long id);
    public  String getDeviceID();
    public  void setDeviceID(String deviceID);
    public  String getDeviceSN();
    public  void setDeviceSN(String deviceSN);
    public  String getDeviceName();
    public  void setDeviceName(String deviceName);
    public  DeviceModel getDeviceModel();
    public  void setDeviceModel(DeviceModel deviceModel);
    public  void setExtras(Map<String,Object> extras);
    public  Map<String,Object> getExtras();

    public  String getHwVersion() ;

    public  void setHwVersion(String hwVersion) ;

    public  String getFwVersion() ;

    public  void setFwVersion(String fwVersion);
}
