/*
 * Contract for battery frame parsers: reset and destroy default to doing nothing, frames arrive
 * through onDataReceived, and parseBatteryInfo decodes the given fields.
 */
package com.brirotro.sdk.battery;

import com.brirotro.sdk.model.BatteryInfo;

public interface BatteryParser {

    /**
     * 重置
     */
    default void reset() {

    }

    /**
     * 销毁
     */
    default void destroy() {

    }

    /**
     * 处理接收到的数据
     */
    void onDataReceived(byte[] value);

    /**
     * 解析 BatteryInfo
     */
    BatteryInfo parseBatteryInfo(byte charge_status, byte level, byte[] voltages);
}
