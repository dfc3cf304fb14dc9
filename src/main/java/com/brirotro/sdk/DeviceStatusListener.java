package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;

import java.util.Map;

/**
 * 接收设备状态，包括电池电量值
 */
public interface DeviceStatusListener {

    /**
     * 电量
     *
     * @param device 设备信息
     * @param data   电池电量
     */
    default void onBatteryChange(Device device, Map<String, Object> data) {
    }

    /**
     * 配置信息改变
     *
     * @param device 设备信息
     * @param data   消息
     */
    default void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
    }

    /**
     * FlashBlock改变
     *
     * @param device              设备信息
     * @param remainderFlashBlock 剩余的FlashBlock个数
     */
    default void onFlashStatusChange(Device device, int remainderFlashBlock) {
    }

    /**
     * FlashUpload 完成
     *
     * @param device 设备信息
     */
    default void onFlashUploadFinish(Device device) {
    }

    /**
     * 导联状态改变
     *
     * @param device   设备信息
     * @param isLeadOn 导联状态
     */
    default void onLeadStatusChange(Device device, boolean isLeadOn) {
    }

}
