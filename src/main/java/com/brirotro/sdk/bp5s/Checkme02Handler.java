package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.brirotro.sdk.base.CommandScheduler;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.file.FileSynchronizer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.vitalble.CheckmeO2BleManager;
import com.brirotro.sdk.vitalble.VitalBleHandler;

/**
 * Device connection of the Checkme O2 oximeter: commands run one at a time, each notification goes
 * to the running command through CheckmeO2BleManager, and the FileSynchronizer that reads the
 * device's history files is kept as the history token.
 */
public class Checkme02Handler extends DeviceConnection {

    public final CommandScheduler commandDispatcher = new CommandScheduler();
    public final VitalBleHandler bleHandler;
    public final FileSynchronizer historyToken;
    /** Last valid waveform value, repeated for the gaps (0x9C) in a real-time waveform. */
    public int lastWaveValue;
    /** Settings of CheckmeO2Manager: intervals in milliseconds between device info and real-time reads. */
    public long deviceInfoInterval;
    public long realtimeDataInterval;
    /** Whether the battery and the history files may be read at intervals during real-time reads. */
    public boolean allowRegularReadBattery;
    public boolean allowRegularReadHistoryData;

    public Checkme02Handler(Context context, DeviceHub hub, Device device) {
        super(context, hub, device);
        bleHandler = new CheckmeO2BleManager(device, dispatchingListener);
        historyToken = new FileSynchronizer(device);
        historyToken.setDeviceMaster(this);
    }

    @Override
    public void onCharacteristicData(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
        bleHandler.handleData(this, commandDispatcher.getBuffer(), data);
    }

    @Override
    public void onRealCommand(RealCommand command) {
        commandDispatcher.dispatch(command);
    }

    @Override
    public void cleanup() {
        commandDispatcher.clear();
        super.cleanup();
    }

    public FileSynchronizer getHistoryToken() {
        return historyToken;
    }

    public int getLastWaveValue() {
        return lastWaveValue;
    }

    public void setLastWaveValue(int lastWaveValue) {
        this.lastWaveValue = lastWaveValue;
    }

    public void setDeviceInfoInterval(long interval) {
        deviceInfoInterval = interval;
    }

    public void setRealtimeDataInterval(long interval) {
        realtimeDataInterval = interval;
    }

    public void setWhetherAllowRegularReadBattery(boolean allow) {
        allowRegularReadBattery = allow;
    }

    public void setWhetherAllowRegularReadHistoryData(boolean allow) {
        allowRegularReadHistoryData = allow;
    }
}
