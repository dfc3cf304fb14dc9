package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;

import java.util.Map;

/**
 * 数据监听
 */
public interface DataListener {

    /**
     * 接收到数据之后的回调
     *
     * @param device 设备信息
     * @param data   数据
     */
    default void onReceiveData(Device device, Map<String, Object> data) {
    }
}
