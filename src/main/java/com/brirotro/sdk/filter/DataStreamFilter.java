/*
 * Intercepts each sample, sends a copy with the snr and noise entries removed to a listener, and
 * passes the original sample on unchanged. The stream config comes from the device's hub handler,
 * but only when that handler is an EcgDeviceMaster. A None mode skips forwarding. So does a flash
 * sample in RTS mode when isUnder_V2_0_0 holds.
 */
package com.brirotro.sdk.filter;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IVitalData;

import java.util.HashMap;
import java.util.Map;

public class DataStreamFilter extends BaseInterceptor {

    public DataReceiveListener listener;

    public DataStreamFilter(Device device, DataReceiveListener listener) {
        super(device);
        this.listener = listener;
    }

    /**
     * Gets the device's handler from the hub, which creates it if needed. Returns it only when it
     * is an EcgDeviceMaster, and null for any other handler or none.
     */
    public EcgDeviceMaster getStreamTask() {
        DeviceConnection handler = DeviceHub.getInstance().getOrCreateHandler(device);
        if (handler != null && handler instanceof EcgDeviceMaster) {
            return (EcgDeviceMaster) handler;
        }
        return null;
    }

    /**
     * Synchronized, so concurrent samples are forwarded one at a time. Every path returns the
     * input sample object, so later interceptors see it as it arrived.
     */
    @Override
    public synchronized SampleData process(SampleData sample) {
        DataStreamConfig config = null;
        // Only an EcgDeviceMaster handler supplies a stream config; otherwise config stays null.
        EcgDeviceMaster streamTask = getStreamTask();
        if (streamTask != null) {
            config = streamTask.getDataStreamConfig();
        }
        if (config != null) {
            if (config.getDataStreamMode() == DataStreamMode.None) {
                return sample;
            }
            if (config.isUnder_V2_0_0() && config.getDataStreamMode() == DataStreamMode.RTSMode) {
                if (sample.isFlash()) {
                    return sample;
                }
            }
        }

        // The keys are removed from the object sample.clone() returns, not from sample itself.
        IVitalData data = sample.clone();

        data.removeData(DataType.DataKey.snr);
        data.removeData(DataType.DataKey.noise);

        // The listener gets the trimmed data under the single key "data". A null listener throws
        // here.
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        listener.onReceiveData(device, params);
        return sample;
    }
}
