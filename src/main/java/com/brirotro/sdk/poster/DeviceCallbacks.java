/*
 * Hooks for device data processing whose default bodies do nothing, so implementers override only
 * the ones they need; onBatteryInfo yields null unless overridden.
 */
package com.brirotro.sdk.poster;

import com.brirotro.sdk.model.BatteryInfo;

/**
 * 设备数据处理回调，默认空实现
 */
public interface DeviceCallbacks {

    default void onReset() {
    }

    default void onPayload(byte[] payload) {

    }

    default BatteryInfo onBatteryInfo(byte chargeType, byte charge, byte[] vol) {
        return null;
    }

    default void onRateChange(int rateFactor) {

    }

    default void onFrame(byte[] payload) {

    }

}
