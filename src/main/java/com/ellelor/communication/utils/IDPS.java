/*
 * Collects device identity strings through setters and turns them into one JSON object in toJson.
 * Every field starts as an empty string, so a field that was never set still appears in the output
 * as "" rather than being left out. Only the protocol string can be read back directly; the other
 * fields leave the object only through toJson.
 */
package com.ellelor.communication.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity of a connected device as it reports it (protocol string, names, versions, serial
 * number), plus the IP of a Wi-Fi device.
 */
public class IDPS {
    private String protoclString = "";
    private String accessoryName = "";
    private String accessoryFirmwareVersion = "";
    private String accessoryHardwareVersion = "";
    private String accessoryManufaturer = "";
    private String accessoryModelNumber = "";
    private String accessorySerialNumber = "";
    private String deviceName = "";
    private String deviceIP = "";
    private String deviceType = "";

    public String getProtoclString() {
        return protoclString;
    }

    /**
     * Passing null to any setter makes JSONObject.put remove that key, so toJson then leaves the
     * field out instead of writing null.
     */
    public void setProtoclString(String protoclString) {
        this.protoclString = protoclString;
    }

    public void setAccessoryName(String accessoryName) {
        this.accessoryName = accessoryName;
    }

    public void setAccessoryFirmwareVersion(String accessoryFirmwareVersion) {
        this.accessoryFirmwareVersion = accessoryFirmwareVersion;
    }

    public void setAccessoryHardwareVersion(String accessoryHardwareVersion) {
        this.accessoryHardwareVersion = accessoryHardwareVersion;
    }

    public void setAccessoryManufaturer(String accessoryManufaturer) {
        this.accessoryManufaturer = accessoryManufaturer;
    }

    public void setAccessoryModelNumber(String accessoryModelNumber) {
        this.accessoryModelNumber = accessoryModelNumber;
    }

    public void setAccessorySerialNumber(String accessorySerialNumber) {
        this.accessorySerialNumber = accessorySerialNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** The JSON form handed out by iHealthDevicesManager.getDevicesIDPS. */
    public String toJson() {
        JSONObject json = new JSONObject();
        // Every value is a String and every key is a literal, so put has no number to reject; if
        // JSONException still occurs, the partly filled object is returned.
        try {
            json.put("protocolstring", protoclString);
            json.put("accessoryname", accessoryName);
            json.put("firmwareversion", accessoryFirmwareVersion);
            json.put("hardwareversion", accessoryHardwareVersion);
            json.put("manufacture", accessoryManufaturer);
            // Keys are fixed literals spelled exactly as written here, including "manufacture" and
            // "modenumber", and readers of the JSON must use them exactly.
            json.put("modenumber", accessoryModelNumber);
            json.put("serialnumber", accessorySerialNumber);
            json.put("devicename", deviceName);
            json.put("deviceip", deviceIP);
            json.put("type", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
