/*
 * Drives a Nordic DFU firmware update for one device. start registers on the event bus, opens a
 * serial runnable queue and announces the start, then the DFU service is launched with the
 * configured zip uri or file. As a DfuProgressListenerAdapter it receives Nordic callbacks and
 * turns them into OTAListener calls through an OTAPoster, folding progress across parts.
 * Completion, abort, a DFU error or Bluetooth turning off end the task through complete, cancel or
 * failWithError. Each of these unregisters from the bus, closes the queue, notifies listeners and
 * posts an OTAEvent when postEvent is set.
 */
package com.brirotro.sdk.ota;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.dfu.DfuService;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.connect.event.OTAEvent;
import com.brirotro.sdk.common.ble.exception.BleCode;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import io.reactivex.Observer;
import com.brirotro.sdk.utils.LogCommon;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OTATask extends DfuProgressListenerAdapter implements Handler.Callback {
    public static final String TAG = "OTATask";
    public static final int REQUEST_CODE = 0x1024;

    public Context context;
    public Device device;
    public File file;
    public Uri uri;
    public OTAPoster poster;
    public OTAListener listener;
    public Handler handler;

    /**
     * These start from the device but can be overridden with setAddress and setName. The DFU
     * initiator and the log prefixes read these fields, not device.
     */
    public String address;
    public String name;
    /**
     * When true, the DFU service runs in the foreground with its notification shown; when false,
     * the notification is disabled. Defaults to false.
     */
    public boolean notify;
    /**
     * When true, execute2 fails with code 4039 if isFileSupported returns false. The base
     * isFileSupported always returns true.
     */
    public boolean checkFile = true;
    /**
     * Controls only the OTAEvent posts and their log lines. Listener callbacks through poster
     * happen either way.
     */
    public boolean postEvent = true;

    /**
     * Created by startProgressQueue and set to null by disposeQueue. Runnables sent into it run
     * one at a time on the io scheduler.
     */
    public Subject<Runnable> subject;

    /**
     * Copies the named asset to filesDir/android_assets/<name> and returns that path. On an
     * IOException the stack trace is printed and the path is still returned, whether or not the
     * file was written.
     */
    public static String copyAsset(String assetMac) {
        String path = null;
        Context context = VitalClient.getInstance().getAppContext();
        path = context.getFilesDir() + "/android_assets/" + assetMac;
        try {
            FileUtils.copy(context.getAssets().open(assetMac), path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Reads the colon-separated address as one hex number and subtracts one. For example,
     * AA:BB:CC:DD:EE:10 becomes AA:BB:CC:DD:EE:0F. Returns null for empty input, or when the
     * result has fewer than 12 hex digits, as with a leading 00 byte. Non-hex input throws
     * NumberFormatException.
     */
    public static String getPreviousMac(String currentMac) {
        if (TextUtils.isEmpty(currentMac)) {
            return null;
        }
        Long macL = Long.valueOf(currentMac.replace(":", ""), 16) - 1;
        String hex = Long.toHexString(macL);
        if (hex.length() < 12) {
            return null;
        }
        hex = hex.toUpperCase();
        String ret = String.format("%s:%s:%s:%s:%s:%s", hex.substring(0, 2), hex.substring(2, 4), hex.substring(4, 6),
                hex.substring(6, 8), hex.substring(8, 10), hex.substring(10, 12));
        return ret;
    }

    /**
     * Same parsing, length check and formatting as getPreviousMac, but adds one. For example,
     * AA:BB:CC:DD:EE:FF becomes AA:BB:CC:DD:EF:00.
     */
    public static String getNextMac(String currentMac) {
        if (TextUtils.isEmpty(currentMac)) {
            return null;
        }
        Long macL = Long.valueOf(currentMac.replace(":", ""), 16) + 1;
        String hex = Long.toHexString(macL);
        if (hex.length() < 12) {
            return null;
        }
        hex = hex.toUpperCase();
        String ret = String.format("%s:%s:%s:%s:%s:%s", hex.substring(0, 2), hex.substring(2, 4), hex.substring(4, 6),
                hex.substring(6, 8), hex.substring(8, 10), hex.substring(10, 12));
        return ret;
    }

    /**
     * Reads the id and name from device right away, so device must not be null. The handler is
     * bound to the main looper.
     */
    public OTATask(Context context, Device device) {
        this.context = context;
        this.device = device;
        this.poster = new OTAPoster();
        poster.registerCallback(listener);
        this.handler = new Handler(Looper.getMainLooper());
        address = this.device.getId();
        name = device.getName();
    }

    public OTATask setCheckFile(boolean check) {
        this.checkFile = check;
        return this;
    }

    public OTATask setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public OTATask addListener(OTAListener listener) {
        poster.registerCallback(listener);
        return this;
    }

    public OTATask setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * Accepts every file. A subclass can override this so that checkFile rejects files with code
     * 4039.
     */
    public boolean isFileSupported() {
        return true;
    }

    /**
     * Must run before any terminal method. It registers this task on the bus so Bluetooth state
     * changes can fail it, and it creates the queue that the terminal methods close.
     */
    public void start() {
        registerBus();
        startProgressQueue();
        poster.onStart(device);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(device) + ", " + "OTA onStart");
            EventBusHelper.getDefault().post(new OTAEvent(device.getId(), "OTA_START"));
        }
    }

    public void startProgressQueue() {
        // toSerialized lets several threads call onNext. observeOn moves each runnable onto an io
        // thread and keeps the order in which they were sent.
        subject = PublishSubject.<Runnable>create().toSerialized();
        subject
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Runnable>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Completing the subject ends the subscription. Setting it to null makes a second call from
     * another terminal path do nothing.
     */
    public void disposeQueue() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
    }

    /**
     * Connects through the hub with a retry setting of 6 (5 + 1), a 10000 ms timeout (5 * 2 *
     * 1000) and no auto-connect. The result arrives through connectListener.
     */
    public void connectDevice(BluetoothConnectListener connectListener) {
        BleConnectOptions bleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(5 + 1)
                .setConnectTimeout(5 * 2 * 1000)
                .setAutoConnect(false)
                .build();

        LogUtils.d(TAG, LogCommon.getPrefix(device) + ", go to connect to device: " + device.getName());

        DeviceHub.getInstance().connectAsInternal(device, bleConnectOptions, connectListener);
    }

    /**
     * Announces the start first, so a rejected file still reaches listeners as a start followed by
     * an error. The progress listener is registered for address before the service starts, so this
     * task receives the service's callbacks from the beginning.
     */
    public void execute2() {
        start();
        if (checkFile && !isFileSupported()) {
            failWithError(4039,
                    "not supported file: " + file.getName());
            LogUtils.e(TAG, LogCommon.getPrefix(device) + ", not supported file: " + file.getName());
            return;
        }
        // set progress listener
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, address);
        startDfuService();
    }

    /**
     * Packet receipt notifications are enabled only below API 23, every 12 packets. The initiator
     * uses 5 retries, does not keep the bond, does not force DFU, and enables the buttonless
     * secure DFU option.
     */
    public void startDfuService() {
        // configure the DFU initiator, then launch the DFU service
        DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setNumberOfRetries(5)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < 23)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // Both the uri and the file path are passed. When file is null, only the uri is given.
        starter.setZip(uri, file == null ? null : file.getAbsolutePath());
        // The foreground and notification flags are opposite views of notify, so the notification
        // appears only for a foreground service.
        starter.setForeground(notify);
        starter.setDisableNotification(!notify);

        starter.start(VitalClient.getInstance().getAppContext(), DfuService.class);
    }

    public OTATask setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    /**
     * Defaults to the runtime class's simple name and labels the Nordic callback log lines.
     * Subclasses return fixed strings instead.
     */
    public String getTaskType() {
        return this.getClass().getSimpleName();
    }

    public OTATask setPostEvent(boolean postEvent) {
        this.postEvent = postEvent;
        return this;
    }

    public void registerBus() {
        EventBusHelper.register(this);
    }

    public void unregisterBus() {
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered only while registered, from start until a terminal call. Every state other than
     * these two is ignored.
     */
    @Subscribe
    public void onBluetoothStateChange(BluetoothStateEvent event) {
        int state = event.state;
        // adapter off or turning off
        if (state == 10 || state == 13) {
            failWithError(BleCode.BLUETOOTH_NOT_ENABLED, "bluetooth not enable");
        }
    }

    /**
     * Tears down in this order: the bus, then the queue, then the listeners. The poster posts
     * onError and then unregisters all listeners, so none hear from this task again. The DFU
     * progress listener is not touched here; the Nordic onError path unregisters it before calling
     * in.
     */
    public void failWithError(int errorCode, String errorMsg) {
        unregisterBus();
        disposeQueue();

        poster.onError(device, errorCode, errorMsg);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(device) + ", OTA onError: code = " + errorCode + ", msg = " + errorMsg);
            EventBusHelper.getDefault().post(new OTAEvent(device.getId(), "OTA_ERROR"));
        }
    }

    /**
     * Same teardown as failWithError, ending in onComplete and an OTA_COMPLETE event.
     */
    public void complete() {
        unregisterBus();
        disposeQueue();

        poster.onComplete(device);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(device) + ", OTA onComplete");
            EventBusHelper.getDefault().post(new OTAEvent(device.getId(), "OTA_COMPLETE"));
        }
    }

    /**
     * Same teardown, passing the reason to listeners and posting OTA_CANCEL.
     */
    public void cancel(String reason) {
        unregisterBus();
        disposeQueue();

        poster.onCancel(device, reason);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(device) + ", OTA onCancel: " + reason);
            EventBusHelper.getDefault().post(new OTAEvent(device.getId(), "OTA_CANCEL"));
        }
    }

    @Override
    public void onDeviceConnecting(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDeviceConnecting");
    }

    @Override
    public void onDeviceConnected(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDeviceConnected");
    }

    @Override
    public void onDfuProcessStarting(final String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDfuProcessStarting");
        poster.onDfuStart(device);
    }

    @Override
    public void onDfuProcessStarted(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDfuProcessStarted");
    }

    @Override
    public void onEnablingDfuMode(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onEnablingDfuMode");
    }

    /**
     * Folds per-part percent into one overall figure. Each finished part counts 100/partsTotal,
     * plus percent/partsTotal for the current part. For example, part 2 of 2 at 50% gives 50 + 25
     * = 75, and with a single part the result equals percent.
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                  int currentPart, int partsTotal) {
        int progress = (int) ((((currentPart - 1) * 1.0 * 100) / partsTotal) + (percent * 1.0 / partsTotal));
        LogUtils.v(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType()
                + ", percent = " + percent + ", speed = " + speed + ", avgSpeed = " + avgSpeed
                + ", currentPart = " + currentPart + ", partsTotal = " + partsTotal
                + ", progress = " + progress);
        poster.onProgressChanged(device, progress);
    }

    @Override
    public void onFirmwareValidating(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onFirmwareValidating");
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDeviceDisconnecting");
    }

    @Override
    public void onDeviceDisconnected(@NonNull String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDeviceDisconnected");
    }

    @Override
    public void onDfuCompleted(final String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDfuCompleted");
        DfuServiceListenerHelper.unregisterProgressListener(context, this);
        complete();
    }

    @Override
    public void onDfuAborted(final String deviceAddress) {
        DfuServiceListenerHelper.unregisterProgressListener(context, this);
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onDfuAborted");
        cancel("dfu aborted");
    }

    @Override
    public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
        DfuServiceListenerHelper.unregisterProgressListener(context, this);
        LogUtils.w(TAG, LogCommon.getPrefix(address, name) + ", " + getTaskType() + ", onError: " + message);
        failWithError(error, message);
    }

    /**
     * Changes the address used to register the progress listener and to build the DFU initiator.
     * It takes effect only if called before execute2.
     */
    public OTATask setAddress(String address) {
        this.address = address;
        return this;
    }

    public OTATask setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public boolean handleMessage(@NonNull @NotNull Message msg) {
        return false;
    }
}
