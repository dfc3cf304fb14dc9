/*
 * Builds the record for one sensor event together with the app and device state at the moment it
 * is created. The constructor takes the event type, sensor id, payload and record time and fills
 * the rest from the VitalClient, LocationProvider and DataUploader singletons and the battery,
 * network and locale helpers, so those must be usable before any EventData is built. Several
 * getters and setters are aliases that read or write the same field.
 */
package com.brirotro.sdk.repository.model;

import android.os.Build;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.location.LocationProvider;
import com.brirotro.sdk.upload.DataUploader;
import com.brirotro.sdk.utils.BatteryUtils;
import com.brirotro.sdk.utils.LocalUtils;
import com.brirotro.sdk.utils.NetworkUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fields are public and use boxed types, so a value the constructor does not fill reads as null
 * rather than zero.
 */
public class EventData implements Serializable {

    /**
     * Holds one bar/foo string pair for the auditTrail list; the EventData constructor never
     * creates any.
     */
    public static class AuditTrailBean {

        public String bar;
        public String foo;

        public String getBar() {
            return bar;
        }

        public void setBar(String bar) {
            this.bar = bar;
        }

        public String getFoo() {
            return foo;
        }

        public void setFoo(String foo) {
            this.foo = foo;
        }
    }

    public static class TagsBean {

        public String bar;
        public String foo;

        public String getBar() {
            return bar;
        }

        public void setBar(String bar) {
            this.bar = bar;
        }

        public String getFoo() {
            return foo;
        }

        public void setFoo(String foo) {
            this.foo = foo;
        }
    }

    public static class DataBean {
    }

    /**
     * Read by both getAppID and getApp_id and written by setApp_id and setgetAppID; the
     * constructor copies it from the VitalClient builder's appId.
     */
    public String app_id;
    public String profileId;
    public String deviceToken;
    public String sdkVersion;
    /**
     * Boxed, so null is a possible value; the constructor copies what LocationProvider reports at
     * that moment and nothing here refreshes it later.
     */
    public Double latitude;
    public Double longitude;
    public String category;
    public String type;
    public String deviceIp;
    public String deviceType;
    public String deviceOsVersion;
    public String deviceOsType;
    public Integer deviceBattery;
    public String carrier;
    public String networkType;
    public Map<String, Object> context;
    public String language;
    public String timezone;
    public String name;
    public Map<String, Object> customData;


    public String sensorId;
    public Object data;//event data
    /**
     * receiveTime and collectTime, unlike recordTime, are left null by the constructor and are
     * only filled by their setters.
     */
    public Long receiveTime;//data received date
    public Long collectTime;//data collect date
    public Long recordTime;//data record date

    /**
     * patchMessage, auditTrail and tags are not set by the constructor and stay null until their
     * setters run.
     */
    public String patchMessage;

    public List<AuditTrailBean> auditTrail;

    public List<TagsBean> tags;

    /**
     * Takes a snapshot: each device value is read once here, so battery level or network class
     * reflects the moment of construction. eventType is stored as both type and name, and timezone
     * is the default zone's current UTC offset in whole seconds, e.g. an offset of 28800000 ms
     * gives 28800000 / 1000 = "28800", and -18000000 ms gives "-18000".
     */
    public EventData(String eventType, String sensorId, Object data, long recordTime) {
        app_id = VitalClient.getInstance().getBuilder().appId;
        // The builder extra stored under "profileId" must be a String or null, since the cast
        // throws ClassCastException for any other type.
        profileId = (String) VitalClient.getInstance().getBuilder().getExtra("profileId");
        this.sensorId = sensorId;
        this.data = data;
        // The long argument is boxed into the Long field, so recordTime is non-null right after
        // construction.
        this.recordTime = recordTime;

        deviceToken = "todo";
        sdkVersion = VitalClient.getInstance().getVersion();
        latitude = LocationProvider.getInstance().getLatitude();
        longitude = LocationProvider.getInstance().getLongitude();
        category = "N/A";
        type = eventType;
        deviceIp = NetworkUtils.getLocalIPAddress(VitalClient.getInstance().getAppContext());
        deviceType = Build.MODEL;
        deviceOsType = "Android";
        deviceOsVersion = Build.VERSION.RELEASE + "";
        deviceBattery = BatteryUtils.getBatteryLevel(VitalClient.getInstance().getAppContext());
        carrier = NetworkUtils.getNetworkOperatorName(VitalClient.getInstance().getAppContext());
        networkType = NetworkUtils.getNetworkClass(VitalClient.getInstance().getAppContext());
        context = null;
        language = LocalUtils.getLanguage();
        // offset from UTC in seconds
        timezone = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        name = eventType;
        customData = DataUploader.getInstance().buildParams(sensorId);
    }

    public String getAppID() {
        return app_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public List<AuditTrailBean> getAuditTrail() {
        return auditTrail;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCategory() {
        return category;
    }

    public Long getCollectTime() {
        return collectTime;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public Object getData() {
        return data;
    }

    public Integer getDeviceBattery() {
        return deviceBattery;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceOsType() {
        return deviceOsType;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Unboxes the Double field into a double, so it throws NullPointerException while latitude is
     * null; getLongitude behaves the same way.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPatchMessage() {
        return patchMessage;
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * Alias of getProfileId; both read the same profileId field, which setProfileIdX also writes.
     */
    public String getProfileIdX() {
        return profileId;
    }

    public Long getReceiveTime() {
        return receiveTime;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSensorId() {
        return sensorId;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getType() {
        return type;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAuditTrail(List<AuditTrailBean> auditTrail) {
        this.auditTrail = auditTrail;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCollectTime(Long collectTime) {
        this.collectTime = collectTime;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDeviceBattery(Integer deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceOsType(String deviceOsType) {
        this.deviceOsType = deviceOsType;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPatchMessage(String patchMessage) {
        this.patchMessage = patchMessage;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileIdX(String profileIdX) {
        this.profileId = profileIdX;
    }

    public void setReceiveTime(Long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes the same app_id field as setApp_id.
     */
    public void setgetAppID(String appID) {
        this.app_id = appID;
    }

    /**
     * Overloads setLatitude(double): a primitive double argument picks that version, while a
     * Double or a null argument picks this one, the only setter that can store null; the
     * setLongitude pair resolves the same way.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
