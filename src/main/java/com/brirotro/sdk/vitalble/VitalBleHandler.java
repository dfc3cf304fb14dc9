/*
 * Common contract for per-device BLE handlers: callers prepare, start, feed notifications through
 * handleData and raw payloads through handleRawData, then stop. handleData is the only method
 * without a default. Every other method does nothing by default, except that isReady returns true
 * and parseBattery returns null, so implementations override only what their device supports.
 */
package com.brirotro.sdk.vitalble;

import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;

public interface VitalBleHandler {

    default void prepare() {
    }

    default void start() {
    }

    default void handleRawData(byte[] value) {
    }

    /**
     * Parse battery information
     */
    default BatteryInfo parseBattery(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        // A null result means this handler does not parse battery data.
        return null;
    }

    void handleData(DeviceConnection connection, RealCommand realCommand, byte[] value);

    default void stop() {
    }

    default void setDeviceInfo(String sn, String hw) {
    }

    default void setSampleMultiple(int multiple) {
    }

    default void setUseAlgorithm(boolean use) {
    }

    default void setProfile(Profile profile) {
    }

    default boolean isReady() {
        // Handlers without a setup step report ready at once.
        return true;
    }

    default void setBaseline(Device device, boolean baselineOpen) {
    }

    default void setAutoAck(boolean autoAck) {
    }

    default void configurePackageLost( long errorCount, long gapTime, long delay) {
        // nothing to do.
    }

}
