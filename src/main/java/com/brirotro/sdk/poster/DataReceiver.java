package com.brirotro.sdk.poster;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.model.Device;

/**
 * 子类负责实现
 */
public interface DataReceiver {
    /**
     * 处理接收到的数据
     * @param device 设备信息
     * @param payload 原始数据
     * @param callback 数据接收回调
     */
    void receiveData(Device device, byte[] payload,DataReceiveListener callback);

    /**
     * 资源销毁清理
     */
    default void destroy(){}
}
