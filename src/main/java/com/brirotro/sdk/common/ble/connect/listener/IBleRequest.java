/*
 * A request starts with a dispatcher to notify and can be cancelled.
 */
package com.brirotro.sdk.common.ble.connect.listener;

/**
 * 请求接口
 */
public interface IBleRequest {

    void process(IBleDispatcher listener);


    void cancel();
}
