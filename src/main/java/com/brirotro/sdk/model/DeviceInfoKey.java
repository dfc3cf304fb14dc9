package com.brirotro.sdk.model;

/**
 * These are the key names used in Device extras. Renaming a value breaks lookups of data already
 * stored under the old name, including extras parsed from JSON.
 */
public interface DeviceInfoKey {
    //- The following are device info ------
    String model = "model";
    String manufacturer = "manufacturer";
    String fwVersion = "fwVersion";
    String hwVersion = "hwVersion";
    String sn = "sn";
    String productType = "productType";
    String channelNumber = "channelNumber";
    //-------------------

    String ecgSamplingFrequency = "ecgSamplingFrequency";
    String accSamplingFrequency = "accSamplingFrequency";
    String accSamplingAccuracy = "accSamplingAccuracy";
    String hasHR = "hasHR";
    String magnification = "magnification";
    String options = "options";

    /**
     * These status keys sit alongside the device info keys in the same extras map, so no key name
     * may be reused.
     */
    String ackStatus = "ackStatus";
    String batteryStatus = "batteryStatus";
    String batteryLevel = "batteryLevel";

    String timeZone = "timeZone";

    /**
     * String,ECG sampling multiple;
     */
    String samplingMultiple = "samplingMultiple";
    /**
     * int ,flash num;
     */
    String flashNum = "flashNum";
    /**
     * int,lead of status;
     */
    String patchLeadStatus = "patchLeadStatus";
    /**
     * int status:1：ecg&acc sampling success,0:Failure to collect ECG amp;
     * 2：ECG retry sampling;3：ACC retry sampling
     */
    String patchSamplingStatus = "patchSamplingStatus";
    /**
     * 0:Dis_connecting，1:Ready，2:MCU_open，3:HR_open，4:ACC_open，5:uploading，6:CLI
     */
    String cpuStatus = "cpuStatus";
    /**
     * 0:rawData; 1:filterData
     */
    String dataMode = "dataMode";//vbp
    /**
     * Bool,ecg filter_signal,lead on/off
     */
    String leadOffAccEnable = "leadOffAccEnable";//vbp
    /**
     * bool;acc/hr/ecg
     */
    String accSamplingEnable = "accSamplingEnable";//vbp
    String encryption = "encryption";//vbp
    /**
     * 24bytes,The historical record information of the device
     */
    String firmwareVersion = "firmwareVersion";
    /**
     * date&time
     */
    String timeStamp = "timeStamp";
    /**
     * string;Temperature calibration of a device chip
     */
    String accChipTempCalibration = "accChipTempCalibration";
    //- The above are device info ------

    /// VV340

    /**
     * ^[0-7]*$
     */
    String modelNumber = "modelNumber";
    /**
     * The VV340 keys are separate from sn, fwVersion and hwVersion. Values written under these
     * keys are not read by the getters that use the older keys.
     */
    String serialNumber = "serialNumber";
    /**
     * 硬件版本号
     */
    String hardwareVersion = "hardwareVersion";
    /**
     * 软件版本号
     */
    String softwareVersion = "softwareVersion";
    /**
     * 系统ID 2 bytes unique number;48位序列号的前16位
     */
    String systemId = "systemId";
    /**
     * IEEE 11073-2001；0X0000000000（5 bits）
     */
    String PnPId = "PnPId";
}
