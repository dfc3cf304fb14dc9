/*
 * Holds per-device state for a patch thermometer: identity, battery and firmware, two timers, and
 * two temperature predictors, a filter and a warm-up tracker. Readings enter through
 * recordTemperature, which feeds both predictors and persists them under the MAC address. Offsets
 * from setTemperatureOffset and receive times from updateTime also go to both predictors.
 * calibrateTemperature and the tracker getters read the tracker, while filterTemperature and
 * getFilterStatus read the filter. reset cancels and drops both timers and turns realtime off.
 */
package com.brirotro.sdk.thermometer;

import com.brirotro.sdk.temperature.TemperaturePredictor2;
import com.brirotro.sdk.temperature.WarmupTemperaturePredictor;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;

import java.util.Timer;
import java.util.TimerTask;

public class ThermometerDeviceBase {

    //device info
    public String deviceName;
    public String deviceSn = "";
    public String macAddress;
    public String firmwareVersion = "";
    public int batteryLevel = -1;
    public float temperature = 0.0f;



    //recording measurement
    public Timer timer;
    public TimerTask timerTask;

    //history measurement
    public Timer historyTimer;
    public TimerTask historyTimerTask;

    //control
    public boolean realtimeEnabled = false;
    /**
     * Starts true so that the first recordTemperature checks for stale persisted state. reset does
     * not set it back, so that check runs once per object.
     */
    public boolean firstUpdate = true;

    //temperature filter
    public TemperaturePredictor2 temperatureFilter;

    //temperature tracker
    public WarmupTemperaturePredictor temperatureTracker;

    /**
     * Both predictors start with the receive time of the advertisement that created the device.
     */
    public ThermometerDeviceBase(String deviceName, String mac, long receivingTime)
    {
        this.deviceName = deviceName;
        this.macAddress = mac;

        temperatureFilter = new TemperaturePredictor2();
        temperatureFilter.setLatestUpdateTime(receivingTime);

        temperatureTracker = new WarmupTemperaturePredictor();
        temperatureTracker.setLatestUpdateTime(receivingTime);
        firstUpdate = true;
    }
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }



    /**
     * Each timer is cancelled and purged, and each task cancelled, before the reference is
     * dropped, so nothing scheduled keeps running; new timers can then be set through the setters.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (historyTimer != null) {
            historyTimer.cancel();
            historyTimer.purge();
            historyTimer = null;
        }
        if (historyTimerTask != null) {
            historyTimerTask.cancel();
            historyTimerTask = null;
        }
        realtimeEnabled = false;
    }

    /**
     * ThermometerDevice shows this prediction as the display temperature of a realtime reading.
     */
    public float calibrateTemperature(float temperature) {
        return temperatureTracker.getPredictedTemperature(temperature);
    }

    /**
     * ThermometerDevice compares this with System.currentTimeMillis to skip readings in the first
     * seconds.
     */
    public long getTrackerTime() { return temperatureTracker.timeStartOnBody; }

    public Timer getTimer() {
        return timer;
    }

    public float getTrackerValue() { return temperatureTracker.getCorrectedTemperature(); }

    public VDIType.TEMPERATURE_STATUS getTemperatureStatus() { return temperatureTracker.getTemperatureStatus(); }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    /**
     * Updates and saves the filter first and then the tracker, on every call. Each is saved under
     * macAddress, which is what resetIfStale reads back.
     */
    public void recordTemperature(float temp, long receivingTime) {
        if (firstUpdate) {
            resetIfStale(temp, receivingTime);
            firstUpdate = false;
        }


        temperatureFilter.updateTemperature(temp, receivingTime);
        temperatureFilter.savePreferences(macAddress);
        temperatureTracker.updateTemperature(temp, receivingTime);
        temperatureTracker.savePreferences(macAddress);
    }

    public TimerTask getHistoryTimerTask() {
        return historyTimerTask;
    }

    public void setHistoryTimerTask(TimerTask historyTimerTask) {
        this.historyTimerTask = historyTimerTask;
    }

    public Timer getHistoryTimer() {
        return historyTimer;
    }

    public void setHistoryTimer(Timer historyTimer) {
        this.historyTimer = historyTimer;
    }


    //control method
    public VDIType.TEMPERATURE_STATUS getFilterStatus() { return temperatureFilter.getTemperatureStatus(); }

    /**
     * Compares against the raw temperature and update time the filter saved for this MAC. If that
     * save was between 0 and 3,600,000 ms ago and both readings exceed 33, both predictors are
     * reset. For example, 36.5 saved 20 minutes ago followed by 36.8 now resets them; the same
     * pair two hours apart does not.
     */
    public final void resetIfStale(float temp, long receivingTime) {
        float lastTemp = temperatureFilter.loadRawTemperature(macAddress);
        long deltaTime = receivingTime - temperatureFilter.loadLatestUpdateTime(macAddress);
        //一小时内两次读数均高于33度 -- 清除过滤跟踪数据
        if(deltaTime>0 && deltaTime<3600*1000 && temp>33 && lastTemp>33) {
            temperatureFilter.reset();
            temperatureTracker.reset();
        }
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * True only when both the name and the serial are non-empty and differ ignoring case, so "AB1"
     * and "ab1" count as the same.
     */
    public boolean hasDistinctSn() {
        return deviceName.length() > 0 && deviceSn.length() > 0 && !deviceName.equalsIgnoreCase(deviceSn);
    }

    /**
     * update the receiving time of filter and tracker
     */
    public void updateTime(long receivingTime) {
        // ThermometerDevice overrides this to also advance its countdown after these two updates.
        temperatureFilter.setLatestUpdateTime(receivingTime);
        temperatureTracker.setLatestUpdateTime(receivingTime);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /**
     * @param firmwareVersion value
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }



    /**
     * Get the temperature
     *
     * @return temperature
     */
    public float getTemperature() {
        return temperature;
    }




    /**
     * get device name
     *
     * @return String
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * set device name
     *
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     *
     * @return the deviceSn
     */
    public String getDeviceSn() {
        return deviceSn;

    }

    /**
     * @param deviceSn the deviceSn to set
     */
    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }



    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public void setRealtimeEnabled(boolean realtimeEnabled) {
        this.realtimeEnabled = realtimeEnabled;
    }

    /**
     * The same offset goes to both predictors, so filtered and tracked values share one
     * compensation.
     */
    public void setTemperatureOffset(float offset) {
        temperatureFilter.setCompensation(offset);
        temperatureTracker.setCompensation(offset);
    }

    public float filterTemperature(float temperature) {
        return temperatureFilter.getPredictedTemperature(temperature);
    }

    /**
     * send report temperature
     *
     * @param sn    device sn
     * @param value temperature value
     */
    public void reportTemperature(String sn, float value, VDICommonBleListener listener) {
        // Delegates to the tracker with the listener; the filter is not involved.
        temperatureTracker.checkAbnormalTemperature(sn, value, listener);
    }

}
