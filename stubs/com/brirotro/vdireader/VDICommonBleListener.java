package com.brirotro.vdireader;

import com.brirotro.model.CacheTempData;
import com.brirotro.model.ChargerInfo;

import java.util.ArrayList;

/**
 * Stands for the listener interface of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it).
 */
public interface VDICommonBleListener {

    void onCachedRealTemperatureUpdated(CacheTempData data);

    void onCachedHistoryTemperatureUpdated(CacheTempData data, ArrayList<CacheTempData> history);

    void onChargerInfoUpdate(ChargerInfo info);

    void onTemperatureAbnormalStatusUpdate(String macAddress, VDIType.ABNORMAL_TEMPERATURE_STATUS status);
}
