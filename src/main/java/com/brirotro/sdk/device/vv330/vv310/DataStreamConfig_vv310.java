package com.brirotro.sdk.device.vv330.vv310;

import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.device.vv330.IDataStreamConfig;
import com.brirotro.sdk.model.Device;

/**
 * Stream config for VV310 patches below firmware 2.0.0. Their command set (ExtendedCommandFactory)
 * has none of the channel, RTS or flash-save commands the VV330 configs switch modes with, so
 * every IDataStreamConfig method keeps its default.
 */
public class DataStreamConfig_vv310 implements IDataStreamConfig {

    /**
     * Takes the same arguments as the VV330 configs but keeps none, because no default method
     * reads them.
     */
    public DataStreamConfig_vv310(EcgDeviceMaster ecgDeviceMaster, Device device) {
    }
}
