package com.brirotro.sdk.device.sig;

import com.brirotro.sdk.Callback;

/**
 * Every call is asynchronous and reports through the callback when the job finishes or fails.
 */
public interface IRecordAccessController {

    /**
     * 获取所有记录
     *
     * @param cb : callback when job finished or failed !
     */
    void getAllRecords(final Callback cb);

    /**
     * 获取新纪录
     *
     * @param cb : callback when job finished or failed !
     */
    void getNewRecords(final Callback cb);

    /**
     * 获取最后一条记录
     *
     * @param cb : callback when job finished or failed !
     */
    void getLastRecord(final Callback cb);

    /**
     * 获取第一条记录
     *
     * @param cb : callback when job finished or failed !
     */
    void getFirstRecord(final Callback cb);

    /**
     * 删除所有记录
     *
     * @param cb : callback when job finished or failed !
     */
    void deleteAllRecords(final Callback cb);

    /**
     * 读取当前时间
     *
     * @param readCB : callback when job finished or failed !
     */
    void readCurrentTime(final Callback readCB);

    /**
     * 读取电池容量信息
     *
     * @param readCB : callback when job finished or failed !
     */
    void readBatteryLevel(final Callback readCB);

    /**
     * 读取设备信息
     *
     * @param readCB : callback when job finished or failed !
     */
    void readDeviceInfo(final Callback readCB);

}
