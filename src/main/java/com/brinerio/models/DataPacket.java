/*
 * Groups an int id, device ID and serial strings, name, model, an Extras object and a long time
 * into one mutable record. Every field is public, so the getters and setters are only one of two
 * routes to the same state.
 */
package com.brinerio.models;

public class DataPacket {

    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * deviceID and deviceSN are independent strings; nothing links them, and either stays null
     * until it is set.
     */
    public String deviceID;
    public String deviceSN;
    
    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String deviceName;
    public String deviceModel;
    /*Object for the extra*/
    public Extras extras;

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public String getDeviceName() {
        return deviceName;
    }
/*setter function for the device name.*/
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
/*it return the device model and we are able to get it using the getter*/
    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * A plain long with no unit fixed here; it stays 0 until setTime is called.
     */
    public long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
