/*
 * Interceptor step that sends samples onward. Live samples, those not flagged flash, go to the
 * real-time uploader, and a VitalData built from the sample is posted for database saving. The
 * only skip is a live sample when the device stream mode is FullDualMode. The sample is returned
 * unchanged.
 */
package com.brirotro.sdk.sample;

import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.upload.DataRtsUploader;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;

public class SampleSaveHandler extends BaseInterceptor {

    public SampleSaveHandler(Device mDevice) {
        super(mDevice, false);
    }

    @Override
    public SampleData process(SampleData sampleData) {
        VitalData vitalData = new VitalData(sampleData);
        // With no device the mode stays null, so the sample is saved; otherwise the DeviceHub
        // handler is cast to EcgDeviceMaster to read its mode.
        DataStreamMode dataStreamMode = getDevice() != null
                ? ((EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(getDevice())).getDataStreamMode() : null;
        if (!sampleData.isFlash()) {//实时数据上传
            DataRtsUploader.getInstance().addSample(sampleData);
        }
        if (dataStreamMode == DataStreamMode.FullDualMode
                && !sampleData.isFlash()) {
        } else {
            DatabaseManager.postDataSaveEvent(vitalData);//通知保存数据库
        }
        return sampleData;
    }

}
