package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.brirotro.sdk.base.CommandScheduler;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.file.FileSynchronizer;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.vitalble.CheckmeO2BleManager;
import com.brirotro.sdk.vitalble.VitalBleHandler;

import java.util.UUID;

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
        // dispatchingListener is set up in the superclass constructor, which has run by this
        // point.
        bleHandler = new CheckmeO2BleManager(device, dispatchingListener);
        historyToken = new FileSynchronizer(device);
        // Hands this handler to the synchronizer while the constructor runs. At that point the
        // interval and read flags still hold 0 and false.
        historyToken.setDeviceMaster(this);
    }

    @Override
    public void onCharacteristicData(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
        // The dispatcher's buffer is fetched for every notification, so data always lands with
        // whichever command holds the buffer at that moment.
        bleHandler.handleData(this, commandDispatcher.getBuffer(), data);
    }

    /**
     * The ring answers on its notify characteristic, so notifications are enabled before the
     * connection is reported ready.
     */
    @Override
    public void completeConnect(BluetoothConnectListener listener, BleConnectOptions opts) {
        // The superclass is told only after notify succeeds. On failure the connection is never
        // reported ready.
        enableNotification(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean enable) {
                // The qualified super is needed: inside the anonymous class, a plain super would
                // mean NotifyChangeListener's supertype.
                Checkme02Handler.super.completeConnect(listener, opts);
            }

            @Override
            public void onError(int code, String msg) {
                // Keep-alive stops before the error goes out. With a null listener the failure is
                // reported nowhere.
                stopKeepAlive();
                if (listener != null) {
                    listener.onError(device, code, msg);
                }
            }
        });
    }

    @Override
    public void enableNotificationDefault(NotifyRequest.NotifyChangeListener callback, boolean logged) {
        // UUID.fromString parses the constants on every call and throws IllegalArgumentException
        // if one is malformed.
        enableNotificationFor(callback, UUID.fromString(CheckmeO2Constants.UUID_SERVICE), UUID.fromString(CheckmeO2Constants.UUID_CHARACTERISTIC_NOTIFY), logged);
    }

    @Override
    public void onRealCommand(RealCommand command) {
        // The command gets its dispatcher before it is queued, so it can reach the queue once it
        // runs.
        command.setDispatcher(commandDispatcher);
        commandDispatcher.dispatch(command);
    }

    @Override
    public void cleanup() {
        // Queued commands are cleared before the superclass cleanup runs.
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

    /**
     * No range check is made. Both intervals stay 0 until the setters are called.
     */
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
