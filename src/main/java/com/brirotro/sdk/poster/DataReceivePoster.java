/*
 * Fans out each DataReceiveListener event to the listeners in the inherited callbackList and logs
 * each delivery under this class's tag. Each event method checks isSync() per listener. In sync
 * mode it calls the listener at once on the caller's thread and logs afterwards. Otherwise it
 * posts a Runnable to the inherited handler, which calls the listener and then logs. describeData
 * keeps logs short for SampleData payloads and falls back to GSON for anything else, and
 * formatData exposes it statically for the posted Runnable.
 */
package com.brirotro.sdk.poster;

import com.brirotro.sdk.DataListener;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Iterator;
import java.util.Map;

/**
 * 设备状态回调代理
 */
public class DataReceivePoster extends AbsPoster<DataReceiveListener> implements DataReceiveListener {
    /**
     * Log tag for every message this poster writes.
     */
    public static final String TAG = "DataPoster";

    /**
     * 供异步回调中打印数据内容
     */
    public static String formatData(DataReceivePoster poster, Map map) {
        // Delegates to the given poster's describeData; only the asynchronous path of
        // onReceiveData calls it.
        return poster.describeData(map);
    }

    /**
     * 数据接收
     * @param device 设备
     * @param data 数据内容
     */
    @Override
    public void onReceiveData(Device device, Map<String, Object> data) {
        // Null entries in callbackList are skipped. In sync mode every non-null listener is called
        // in turn on the caller's thread. In async mode every non-null listener
        // gets its own posted Runnable.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        // The same map instance goes to every listener, so a change one listener makes to it is
        // seen by the listeners after it.
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            // isSync() is read again for each listener, so a mode change during the loop affects
            // only the listeners not yet reached.
            if (isSync()) {
                // If a listener throws here, the loop ends and later listeners are not called for
                // this event.
                receiver.onReceiveData(device, data);
                LogUtils.d(TAG, LogCommon.getPrefix(device,this) + ", onReceiveData: " + describeData(data));
                // This ends only this iteration, so every listener is reached in sync mode
                // without posting.
                continue;
            }
            // Posting only queues the call, so this method returns before any async listener has
            // run; device and data are captured by the Runnable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataListener listener = receiver;
                    if(listener != null){
                        listener.onReceiveData(device, data);
                        LogUtils.d(TAG, LogCommon.getPrefix(device,DataReceivePoster.this) + ", onReceiveData: " + formatData(DataReceivePoster.this,data));
                    }

                }
            });
        }
    }

    /**
     * 对于参数中包含 SampleData 数据的，打印简略的数据内容
     * @param data data
     */
    public final String describeData(Map<String, Object> data) {
        // Only the entry under the key "data" is checked; for a SampleData the log shows the time
        // and flash flag instead of the whole sample.
        Object object = data.get("data");
        if (object instanceof SampleData) {
            SampleData sampleData = (SampleData) object;
            return "data.time = " + sampleData.getTime()+", flash = "+sampleData.isFlash();
        }
        // Any other value, or no entry at all, serializes the whole map to JSON.
        return GSON.toJson(data);
    }

    /**
     * 电量变化：
     * 电量有变化的时候就会触发回调
     * @param device 设备
     * @param data 内容
     */
    @Override
    public void onBatteryChange(Device device, Map<String, Object> data) {
        // Same dispatch rule as onReceiveData: every non-null listener, called in turn when sync,
        // posted when async.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        // As in onReceiveData, a throwing listener in sync mode stops delivery to the rest.
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            if (isSync()) {
                receiver.onBatteryChange(device, data);
                // The full map is logged as JSON here, without describeData's SampleData shortcut.
                LogUtils.d(TAG, LogCommon.getPrefix(device,this) + ", onBatteryChange: data = " + GSON.toJson(data));
                continue;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The Runnable holds the listener reference taken during the loop, so a
                    // listener removed from callbackList after posting still receives this call.
                    DeviceStatusListener listener = receiver;
                    if(listener != null){
                        listener.onBatteryChange(device,data);
                        LogUtils.d(TAG,LogCommon.getPrefix(device,DataReceivePoster.this)+ ", onBatteryChange: data = " + GSON.toJson(data));
                    }
                }
            });
        }
    }

    /**
     * 设备信息更新
     * @param device 设备
     * @param data 设备信息
     */
    @Override
    public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
        // Same dispatch rule as onReceiveData.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            if (isSync()) {
                receiver.onDeviceInfoUpdate(device, data);
                LogUtils.d(TAG,LogCommon.getPrefix(device,this)+ ", onDeviceInfoUpdate: data = " + GSON.toJson(data));
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceStatusListener listener = receiver;
                    if(listener != null){
                        listener.onDeviceInfoUpdate(device,data);
                        LogUtils.d(TAG,LogCommon.getPrefix(device,DataReceivePoster.this)+ ", onDeviceInfoUpdate: data = " + GSON.toJson(data));
                    }
                }
            });
        }
    }

    /**
     * 导联状态变化
     * @param device 设备
     * @param isLeadOn 状态
     */
    @Override
    public void onLeadStatusChange(Device device, boolean isLeadOn) {
        // isLeadOn is a primitive captured by value, so each posted Runnable delivers the state as
        // it was when this method was called.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            if (isSync()) {
                receiver.onLeadStatusChange(device, isLeadOn);
                LogUtils.d(TAG,LogCommon.getPrefix(device,this)+ ", onLeadStatusChange: isLeadOn = " + isLeadOn);
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceStatusListener listener = receiver;
                    if(listener != null){
                        listener.onLeadStatusChange(device,isLeadOn);
                        LogUtils.d(TAG,LogCommon.getPrefix(device,DataReceivePoster.this)+ ", onLeadStatusChange: isLeadOn = " + isLeadOn);
                    }
                }
            });
        }
    }

    /**
     * flash 状态变化
     * @param device 设备
     * @param remainderFlashBlock 剩余Flash块数量
     */
    @Override
    public void onFlashStatusChange(Device device, int remainderFlashBlock) {
        // Same dispatch as onLeadStatusChange; remainderFlashBlock is captured by value for the
        // posted calls.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            if (isSync()) {
                receiver.onFlashStatusChange(device, remainderFlashBlock);
                LogUtils.d(TAG,LogCommon.getPrefix(device,this)+ ", onFlashStatusChange: remainderFlashBlock = " + remainderFlashBlock);
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceStatusListener listener = receiver;
                    if(listener != null){
                        listener.onFlashStatusChange(device,remainderFlashBlock);
                        LogUtils.d(
                                TAG,LogCommon.getPrefix(device,DataReceivePoster.this)+ ", onFlashStatusChange: remainderFlashBlock = "
                                        + remainderFlashBlock);
                    }
                }
            });
        }
    }

    @Override
    public void onFlashUploadFinish(Device device) {
        // Carries only the device: listeners get no payload, and the log line names just the
        // event.
        Iterator<DataReceiveListener> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            final DataReceiveListener receiver = iterator.next();
            if (receiver == null) {
                continue;
            }
            if (isSync()) {
                receiver.onFlashUploadFinish(device);
                LogUtils.d(TAG,LogCommon.getPrefix(device,this)+ ", onFlashUploadFinish");
                continue;
            }
            // In async mode the loop posts one Runnable per listener, and they run in the
            // handler's queue order.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceStatusListener listener = receiver;
                    if(listener != null){
                        listener.onFlashUploadFinish(device);
                        LogUtils.d(TAG,LogCommon.getPrefix(device,DataReceivePoster.this)+ ", onFlashUploadFinish");
                    }
                }
            });
        }
    }
}
