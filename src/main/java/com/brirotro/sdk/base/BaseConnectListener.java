/*
 * Every callback follows one pattern: it checks the held listener for null and, when one is set,
 * calls the same method with the same arguments. Events therefore reach the app in the order and
 * with the values received. Without a listener every event is dropped silently. The target can
 * change at any time, through setConnectListener or through the public field.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.model.Device;

/**
 * Base for connection listeners: passes every BluetoothConnectListener callback on to the
 * listener it holds (the app's connect or resume listener), when one is set. Subclasses override
 * the stages they track and call super to keep the listener informed.
 */
public abstract class BaseConnectListener implements BluetoothConnectListener {

    /**
     * It may be null from the constructor or the setter, and each forwarding method checks it
     * before every call.
     */
    public BluetoothConnectListener connectResumeListener;

    public BaseConnectListener(BluetoothConnectListener connectResumeListener) {
        this.connectResumeListener = connectResumeListener;
    }

    /**
     * The new target receives later events only; events already forwarded stay with the earlier
     * listener.
     */
    public void setConnectListener(BluetoothConnectListener connectListener) {
        this.connectResumeListener = connectListener;
    }

    @Override
    public void onStart(Device device) {
        if (connectResumeListener != null) connectResumeListener.onStart(device);
    }

    @Override
    public void onConnecting(Device device) {
        if (connectResumeListener != null) connectResumeListener.onConnecting(device);
    }

    @Override
    public void onConnected(Device device) {
        if (connectResumeListener != null) connectResumeListener.onConnected(device);
    }

    /**
     * isForce is passed on as received; this class does not interpret it.
     */
    @Override
    public void onDisconnected(Device device, boolean isForce) {
        if (connectResumeListener != null) connectResumeListener.onDisconnected(device, isForce);
    }

    @Override
    public void onEnableNotify(Device device) {
        if (connectResumeListener != null) connectResumeListener.onEnableNotify(device);
    }

    @Override
    public void onServiceReady(Device device) {
        if (connectResumeListener != null) connectResumeListener.onServiceReady(device);
    }

    @Override
    public void onDeviceReady(Device device) {
        if (connectResumeListener != null) connectResumeListener.onDeviceReady(device);
    }

    @Override
    public void onDisConnecting(Device device, boolean isForce) {
        if (connectResumeListener != null) connectResumeListener.onDisConnecting(device, isForce);
    }

    @Override
    public void onTryRescanning(Device device) {
        if (connectResumeListener != null) connectResumeListener.onTryRescanning(device);
    }

    @Override
    public void onTryReconnect(Device device) {
        if (connectResumeListener != null) connectResumeListener.onTryReconnect(device);
    }

    @Override
    public void onError(Device device, int code, String msg) {
        if (connectResumeListener != null) connectResumeListener.onError(device, code, msg);
    }

    @Override
    public void onRetryConnect(Device device, int totalRetryCount, int currentCount, long timeout) {
        // The retry counts and the timeout pass through unchanged, so the app sees the values the
        // caller chose.
        if (connectResumeListener != null) connectResumeListener.onRetryConnect(device, totalRetryCount, currentCount, timeout);
    }
}
