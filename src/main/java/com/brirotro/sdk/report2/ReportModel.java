/*
 * Carries one day's AFib report: totals, longest episodes, the recording span, and ten heart-rate
 * ranges, with getHRRangeIndex choosing the range for each value.
 */
package com.brirotro.sdk.report2;

import androidx.annotation.Keep;

/**
 * 一天房颤报告
 */
@Keep
public class ReportModel {
    public int totalAF; // 房颤异常次数
    public int averageHR; // 平均心率
    public float AFBurden; // 房颤表现
    public long longestAFDuration; // 最长房颤持续时间, 单位 毫秒
    public long HRDuringLongestAFEpisode; // 最长房颤期间心率
    public long longestPauseDuration; // 最长暂停持续时间, 单位 毫秒
    public long totalPause; // 总共暂停次数
    public HRRangeModel[] HRRangeModels; // 各个心率区间的数据 (分别为, 0-30,31-50,51-70,71-90,91-110,111-130,131-150,151-170,171-190,191+)
    public long recordingDuration; // 记录持续时间, 单位 毫秒
    public long recordingStartTime; // 记录开始时间, 单位 毫秒
    public long recordingEndTime; // 记录结束时间, 单位 毫秒


    /**
     * The ten ranges are created here so DailyAnalysis can index HRRangeModels directly with
     * getHRRangeIndex; their order must match that method's thresholds.
     */
    public ReportModel() {
        HRRangeModels = new HRRangeModel[10];
        HRRangeModels[0] = new HRRangeModel(0, 30);
        HRRangeModels[1] = new HRRangeModel(31, 50);
        HRRangeModels[2] = new HRRangeModel(51, 70);
        HRRangeModels[3] = new HRRangeModel(71, 90);
        HRRangeModels[4] = new HRRangeModel(91, 110);
        HRRangeModels[5] = new HRRangeModel(111, 130);
        HRRangeModels[6] = new HRRangeModel(131, 150);
        HRRangeModels[7] = new HRRangeModel(151, 170);
        HRRangeModels[8] = new HRRangeModel(171, 190);
        HRRangeModels[9] = new HRRangeModel(191, 1000);
    }

    /**
     * Checks upper bounds in ascending order, so each range takes every value above the previous
     * bound: 30.5 gives 1 and 95 gives 4. Anything above 190 gives 9, including values beyond the
     * 1000 stored as max. Anything at or below 30, including negatives, gives 0.
     */
    public static int getHRRangeIndex(double HR) {
        if (HR <= 30) {
            return 0;
        } else if (HR <= 50) {
            return 1;
        } else if (HR <= 70) {
            return 2;
        } else if (HR <= 90) {
            return 3;
        } else if (HR <= 110) {
            return 4;
        } else if (HR <= 130) {
            return 5;
        } else if (HR <= 150) {
            return 6;
        } else if (HR <= 170) {
            return 7;
        } else if (HR <= 190) {
            return 8;
        } else {
            return 9;
        }
    }
}
