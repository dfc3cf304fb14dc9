/*
 * Told about a request once that request has finished.
 */
package com.brirotro.sdk.common.ble.connect.listener;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;

/**
 * 请求分发回调接口
 */
public interface IBleDispatcher {
    void onRequestFinish(BaseIORequest request);
}
