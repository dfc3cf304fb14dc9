/*
 * Declares queries for current or past readings, each taking a list of attribute names and
 * returning a map from those names to their values, as the SpO2 and HR example shows.
 */
package com.brirotro.sdk.device.garmin.app;

import java.util.List;
import java.util.Map;

public interface VivaLINKApi {

    /**
     *
     * @param attrs
     *              SpO2
     *              HR
     * @return
     *      {
     *          SpO2: 90
     *          HR: 86
     *      }
     */
    Map<String, Object> getCurrentData(List<String> attrs);

    /**
     * 获取前若干小时的数据
     */
    Map<String, Object> getDataPreHours(int preHours, List<String> attrs);

    /**
     * 获取目标小时的数据
     */
    Map<String, Object> getDataTargetHours(int targetHour, List<String> attrs);


}
