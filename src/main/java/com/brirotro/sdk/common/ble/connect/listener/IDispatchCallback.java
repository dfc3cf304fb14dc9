/*
 * Callbacks for a dispatched request: start, error with code and message, and finish.
 */
package com.brirotro.sdk.common.ble.connect.listener;

/**
 * 请求回调接口
 */
public interface IDispatchCallback {

    void onStart();

    void onError(int errorCode, String msg);

    void finishRequest();

}
