/*
 * Base for a single queued GATT request. It carries its callback, options and target mac, checks
 * the Bluetooth runtime and the connection state before doing any work, and ends through
 * finishRequest. process(dispatcher) fires onStart, then calls processRequest, which runs the
 * subclass's process() only when the connection status is 2; every other state ends in onError. A
 * subclass waiting for a GATT reply can start a main-thread timeout whose expiry reports error
 * 3202. Ending through onError or cancel stops the timer, unregisters from the event bus and tells
 * the dispatcher the request is finished.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;

import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectMaster;
import com.brirotro.sdk.common.ble.connect.listener.IBleDispatcher;
import com.brirotro.sdk.common.ble.connect.listener.IBleRequest;
import com.brirotro.sdk.common.ble.connect.listener.IDispatchCallback;
import com.brirotro.sdk.common.ble.model.BleGattProfile;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;

import java.util.Map;
import java.util.UUID;

public abstract class BaseIORequest extends AbsDefaultRequest implements Handler.Callback, IBleRequest, IDispatchCallback {
    /**
     * request callback
     */
    public RequestCallback callback;
    public Context mContext;

    public IORequestOptions requestOptions;
    public Handler mMainHandler;
    /**
     * 请求的消息：timeout
     */
    public static final int MSG_REQUEST_TIMEOUT = 1 << 5;
    /**
     * Connect target device mac address
     */
    public String mac;


    public BleConnectMaster connectMaster;
    public IBleDispatcher dispatcher;
    /**
     * The constructor overwrites this with the options' timeout, so this initial value is never
     * the one a request uses.
     */
    public long requestTimeout = 30000L;

    /**
     * 构造方法
     *
     * @param mMac    device mac address
     * @param callback request callback
     */
    public BaseIORequest(String mMac, RequestCallback callback, IORequestOptions requestOptions) {
        this.mac = mMac;
        this.callback = callback;
        // Null options (RefreshCache(mac, listener)) get the defaults: 30 s timeout, no logging.
        this.requestOptions = requestOptions != null ? requestOptions : new IORequestOptions.Builder().build();
        requestTimeout = this.requestOptions.getTimeout();
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        // Registration lasts until finishRequest runs, which happens through onError or cancel.
        EventBusHelper.register(this);
    }

    public void setDispatcher(IBleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setConnectMaster(BaseGattIOOperation connectMaster) {
        // Any other BaseGattIOOperation type leaves connectMaster unchanged. If it stays null,
        // getCurrentStatus returns 0 and processRequest ends with error 3206.
        if (connectMaster instanceof BleConnectMaster) {
            this.connectMaster = (BleConnectMaster) connectMaster;
        }
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 获取BLE连接状态
     *
     * @return 连接状态
     */
    public int getCurrentStatus() {
        BleConnectMaster connectMaster = this.connectMaster;
        if (connectMaster == null) {
            return 0;
        }
        return connectMaster.getConnectStatus();
    }

    /**
     * 执行请求
     *
     * @param dispatcher Ble Dispatcher
     */
    @Override
    public void process(IBleDispatcher dispatcher) {
        onStart();
        // A nonzero result means the runtime check failed. It is reported with the result itself
        // as the error code, before the connection state is examined. Because onStart has already
        // fired, the listener sees start and then the error.
        int state = BleRuntimeChecker.checkBleRuntime(mContext);
        if (requestOptions.isLoggable()) {
            BluetoothLog.i(String.format("Process %s, status %d", getClass().getName(), state));
        }
        if (state != 0) {
            onError(state, "runtime checking not pass, code = " + state);
            return;
        }

        // Any throwable from processRequest, including one thrown by a subclass's process(),
        // becomes error 3200 carrying the throwable's message. The stack trace is logged only when
        // loggable is set.
        try {
            processRequest();
        } catch (Throwable t) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(t);
            }
            onError(3200, "request exception: " + t.getMessage());
        }
    }

    public void processRequest() {
        // Example: status 3 gives 3204 with STATUS_DEVICE_DISCONNECTING, and status 0 gives 3206.
        // Any other value, such as 1, also gives 3204, but with the status in the message.
        switch (getCurrentStatus()) {
            case 2:
                process();
                break;
            case 3:
                onError(3204, "STATUS_DEVICE_DISCONNECTING");
                break;
            case 0:

                onError(3206, "REQUEST_FAILED_DEVICE_DISCONNECTED");

                break;
            default:
                onError(3204, "REQUEST_FAILED, current connect status: " + getCurrentStatus());
                break;
        }
    }

    /**
     * Do request process
     */
    public abstract void process();

    /**
     * 开始计算请求超时
     */
    public void startRequestTiming() {
        // Posts a delayed message on the main looper, which handleMessage turns into
        // onError(3202). The request must reach finishRequest before the delay elapses to avoid
        // that timeout error.
        mMainHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, getRequestTimeout());
    }

    /**
     * 停止请求超时计算
     */
    public void stopRequestTiming() {
        mMainHandler.removeMessages(MSG_REQUEST_TIMEOUT);
    }

    @Override
    @CallSuper
    public void onStart() {
        //回调请求开始
        RequestCallback callback = this.callback;
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Notice request error
     *
     * @param errorCode error code
     * @param message   error message
     */
    @CallSuper
    @Override
    public void onError(int errorCode, String message) {
        //结束请求
        finishRequest();

        //回调error请求
        RequestCallback callback = this.callback;
        // finishRequest has already run at this point, so the dispatcher learns of the end before
        // the listener does. Clearing callback keeps any later onError call from reaching the
        // listener.
        if (callback != null) {
            callback.onError(errorCode, message);
            this.callback = null;
        }
    }

    /**
     * 结束请求
     */
    @CallSuper
    @Override
    public void finishRequest() {
        //停止计时
        stopRequestTiming();
        // finishRequest needs setDispatcher to have been called first, because the next step
        // dereferences the dispatcher.
        EventBusHelper.unregister(this);
        //请求结束
        dispatcher.onRequestFinish(this);
    }

    /**
     * 取消当前请求
     */
    @Override
    public void cancel() {
        // The callback is cleared first, so cancelling reports nothing to the listener, while
        // finishRequest still performs the full cleanup.
        this.callback = null;
        finishRequest();
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_TIMEOUT: {
                onError(3202, "REQUEST_TIMEOUT");
                break;
            }
        }
        // Runs on the main thread. Returning false lets the Handler's own handleMessage run too,
        // which does nothing for a plain Handler.
        return false;
    }

    @Subscribe
    public void onBluetoothStateChange(Integer state) {
        state.intValue();
    }

    public abstract String getRequestName();

    public BluetoothDevice getBluetoothDevice() {
        // This getter and the profile getters below dereference connectMaster, so they need it set
        // to a BleConnectMaster.
        return connectMaster.getBluetoothDevice();
    }

    public BluetoothGatt getBluetoothGatt() {
        return connectMaster.getBluetoothGatt();
    }

    public BleGattProfile getBleGattProfile() {
        return connectMaster.getBleGattProfile();
    }

    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        return connectMaster.getDeviceProfile();
    }

    public BluetoothGattCharacteristic getCharacter(UUID serviceUUID, UUID characterId) {
        return connectMaster.getCharacter(serviceUUID, characterId);
    }

    public String getMac() {
        return mac;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }
}
