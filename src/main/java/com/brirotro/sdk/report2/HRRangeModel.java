package com.brirotro.sdk.report2;

import androidx.annotation.Keep;

/**
 * min and max are only labels. Binning is decided by ReportModel.getHRRangeIndex.
 */
@Keep
public class HRRangeModel {
    public int min; // 最小心率
    public int max; // 最大心率
    public int AFEpisode; // 房颤异常次数
    public long AFDuration; // 房颤持续时间, 单位 毫秒
    public float HRPercentage; // 心率百分比
    public long HRDuration; // 心率持续时间, 单位 毫秒

    public HRRangeModel(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
