/*
 * Lists the operations a BP5S device handler can support. Each defaults to an empty body, so an
 * implementer that does not override a method never invokes that method's callback.
 */
package com.brirotro.sdk.device.bp5s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

public interface IVVBP5SManager {
    default void deleteAllHistoryData(Device device, Callback callback) {

    }

    default void getOfflineDataNum(Device device, Callback numberCallback) {

    }

    default void readDeviceBattery(Device device, Callback callback) {

    }

    default void readDeviceInfo(Device device, Callback callback) {

    }

    /**
     * BP5SManager.readHistory always passes true for needDelete.
     */
    default void readHistory(Device device, Callback callback, boolean needDelete) {

    }

    default void setOfflineDetector(Device device, boolean enable, Callback callback) {

    }

    default void setUnit( Device device, BP5SManager.UnitName unitName, Callback callback) {

    }

    default void startMeasure(Device device, Callback callback) {

    }

    default void stopMeasure(Device device, Callback callback) {

    }
}
