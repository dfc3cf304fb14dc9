/*
 * Adjusts temperature readings in SampleData as a BaseInterceptor. accept admits a sample only
 * when it has a positive time and a temperature, the device passes RealCommand.isOver_V2_2_0, and
 * BaseInterceptor's own check passes. On firmware below 2.3.0, process adds the offset from
 * deviceMaster to the temperature and stores the offset and the sum in the same sample.
 * findDeviceMaster looks up the device's connection through DeviceHub.
 */
package com.brirotro.sdk.compensation;

import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

/**
 * 温度补偿
 */
public class TemperatureCompensationProcessor extends BaseInterceptor {

    /**
     * Public and read by process on every call, not looked up again, so a master obtained later,
     * for example from findDeviceMaster, must be assigned here to take effect.
     */
    public EcgDeviceMaster deviceMaster;

    /**
     * deviceMaster is used directly by process, so it must be non-null on firmware below 2.3.0.
     */
    public TemperatureCompensationProcessor(Device device, boolean isRealTime, EcgDeviceMaster deviceMaster) {
        super(device, isRealTime);
        this.deviceMaster = deviceMaster;
    }

    @Override
    public boolean accept(SampleData sampleData) {
        Long time = (Long) sampleData.getData(DataType.DataKey.time);
        Float temperature = (Float) sampleData.getData(DataType.DataKey.temperature);
        // time == null is tested before time <= 0, so the unboxing comparison never runs on a
        // null.
        if (time == null || time <= 0 || null == temperature){
            return false;
        }

        // Samples from devices that fail isOver_V2_2_0 are rejected even when time and temperature
        // are present.
        if (!RealCommand.isOver_V2_2_0(device)) {
            return false;
        }

        return super.accept(sampleData);
    }

    /**
     * Returns the DeviceHub connection only when it is an EcgDeviceMaster; otherwise it returns
     * null.
     */
    public EcgDeviceMaster findDeviceMaster() {
        DeviceConnection deviceConnection = DeviceHub.getInstance().getOrCreateHandler(device);
        if (null == deviceConnection || !(deviceConnection instanceof EcgDeviceMaster)) {
            return null;
        }
        return (EcgDeviceMaster) deviceConnection;
    }

    @Override
    public SampleData process(SampleData sampleData) {
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "2.3.0") < 0) {
            // Unboxes directly, so a sample without a temperature would throw here; accept is
            // where that case is screened.
            float temp = (Float) sampleData.getData(DataType.DataKey.temperature);
            float tempCompensation = deviceMaster.getTemperatureCompensation();
            sampleData.putData(DataType.DataKey.tempCompensation, tempCompensation);
            // The temperature key is overwritten with the sum, so the raw reading is no longer in
            // the sample. For example, 36.2 with an offset of 0.5 stores tempCompensation 0.5 and
            // both tempInCompensation and temperature as 36.7.
            sampleData.putData(DataType.DataKey.tempInCompensation, temp + tempCompensation);
            sampleData.putData(DataType.DataKey.temperature, temp + tempCompensation);
        } else {
            float temp = (Float) sampleData.getData(DataType.DataKey.temperature);
            int accChipTempCalibration = (Integer) device.getExtraInfo("accChipTempCalibration");
        }
        // The same instance is returned, changed in place.
        return sampleData;
    }

}
