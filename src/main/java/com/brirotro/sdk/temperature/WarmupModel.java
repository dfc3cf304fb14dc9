/*
 * Buckets warm-up samples by timestamp into 60 slots and reports sample-weighted averages over the
 * newest slots. Slot 0 holds the latest timestamp: addSample adds into it, or, when a later
 * timestamp arrives, shifts the slots toward higher indexes and starts a fresh slot 0. index
 * tracks the highest occupied slot, so isFinished turns true once it reaches 59. Alongside the
 * slots it keeps raw low and high readings for the three latest timestamps and sets a jitter flag
 * that, once true, only load can clear. save and load persist the whole state under a
 * caller-chosen key prefix.
 */
package com.brirotro.sdk.temperature;

import com.brirotro.vdireaderimpl.CommonFunction;

/**
 * 快速温度模型
 */
public class WarmupModel {
    /**
     * Slot k holds the sum and count for timestamp latestTimeStamp-k, so its mean is
     * minTemperatures[k]/minCounts[k].
     */
    public float[] minTemperatures = new float[60];    // 每段采样值之和
    public int[] minCounts = new int[60];              // 每段采样个数
    /**
     * Samples with a timestamp below this value fall through both branches of addSample and are
     * dropped.
     */
    public int latestTimeStamp = 15;       // 最后一个采样值的时间戳
    /**
     * Highest slot filled by shifting, kept within 0..59.
     */
    public int index = 0;

    /**
     * Entry 0 is the latest timestamp and 1 and 2 the two before it; 0 marks a timestamp with no
     * data.
     */
    public float[] latestLowRaw = new float[3];     //最近三分钟最小值
    public float[] latestHighRaw = new float[3];    //最近三分钟最大值

    public boolean useSmoothWindow = false;      //温度抖动大的标志

    public WarmupModel() {
    }

    public void addSample(float temperature, int timeStamp, float rawTemperature) {
        if (timeStamp == latestTimeStamp) {
            // The sample is within current time stamp window.

            minTemperatures[0] += temperature;
            minCounts[0] += 1;

            //抖动大的情况
            if (latestLowRaw[0] == 0)
            {
                latestLowRaw[0] = rawTemperature;
                latestHighRaw[0] = rawTemperature;
            }
            if(latestHighRaw[0] - rawTemperature >= 0.125)
                useSmoothWindow = true;
            if(rawTemperature < latestLowRaw[0])
                latestLowRaw[0] = rawTemperature;
            else if(rawTemperature > latestHighRaw[0])
                latestHighRaw[0] = rawTemperature;
        } else if (timeStamp > latestTimeStamp) {
            // The sample is in a new time stamp window.

            int move = timeStamp - latestTimeStamp;         //窗口移位数量

            //抖动大的情况
            if (latestLowRaw[0] == 0)
            {
                latestLowRaw[0] = rawTemperature;
                latestHighRaw[0] = rawTemperature;
            }
            // This check runs before rotation, so it compares against the previous timestamp's
            // high and also catches a drop across the boundary.
            if(latestHighRaw[0] - rawTemperature >= 0.125)
                useSmoothWindow = true;
            // A jump of 1 rotates the bounds; a jump of 2 leaves 0 at entry 1 for the skipped
            // timestamp; a larger jump clears the older entries.
            if(move == 1) {
                latestLowRaw[2] = latestLowRaw[1];
                latestLowRaw[1] = latestLowRaw[0];
                latestLowRaw[0] = rawTemperature;
                latestHighRaw[2] = latestHighRaw[1];
                latestHighRaw[1] = latestHighRaw[0];
                latestHighRaw[0] = rawTemperature;
            }
            else if(move == 2)
            {
                latestLowRaw[2] = latestLowRaw[0];
                latestLowRaw[1] = 0;
                latestLowRaw[0] = rawTemperature;
                latestHighRaw[2] = latestHighRaw[0];
                latestHighRaw[1] = 0;
                latestHighRaw[0] = rawTemperature;
            } else {
                latestLowRaw[2] = 0;
                latestLowRaw[1] = 0;
                latestLowRaw[0] = rawTemperature;
                latestHighRaw[2] = 0;
                latestHighRaw[1] = 0;
                latestHighRaw[0] = rawTemperature;
            }

            // Once shifting would pass slot 59, the oldest move slots fall off the end: index 57
            // with move 3 copies slots 56..0 to 59..3 and pins index at 59.
            if (index + move > 59) {
                //窗口已满：能移位则移位，否则全部重置
                if (59 - move >= 0) {
                    for (int i = 59 - move; i > -1; i--) {
                        minTemperatures[i + move] = minTemperatures[i];
                        minCounts[i + move] = minCounts[i];
                    }

                    for (int i = 0; i < move; i++) {
                        minTemperatures[i] = 0;
                        minCounts[i] = 0;
                    }
                } else {
                    for (int i = 0; i < 60; i++) {
                        minTemperatures[i] = 0;
                        minCounts[i] = 0;
                    }
                }

                minTemperatures[0] += temperature;
                minCounts[0] += 1;
                index = 59;
                latestTimeStamp = timeStamp;
            } else {
                //滑动移位
                for (int i = index; i > -1; i--) {
                    minTemperatures[i + move] = minTemperatures[i];
                    minCounts[i + move] = minCounts[i];
                }

                for (int i = 0; i < move; i++) {
                    minTemperatures[i] = 0;
                    minCounts[i] = 0;
                }

                minTemperatures[0] += temperature;
                minCounts[0] += 1;
                index += move;
                latestTimeStamp = timeStamp;
            }
        }
    }

    /**
     * 按温度平均各点温度
     */
    public float averageForTemperature(float temperature)
    {
        float ret = 0;

        // Readings of 37.0 and above average the newest 30 slots; all lower readings use all 60.
        if(temperature>=37.0) ret = windowAverage(30);
        else if(temperature>=36.0) ret = windowAverage(60);
        else  ret = windowAverage(60);

        return ret;
    }

    /**
     * 滑动窗口内平均值
     */
    public final float windowAverage(int size)
    {
        // Sizes outside 1..60 return 0. The mean is weighted by sample count: slot sums 73.0 over
        // 2 and 36.4 over 1 give 109.4/3, about 36.47.
        if(size <= 0 || size>60) return 0f;

        float total = 0;
        int count = 0;
        for (int i=0;i<size;i++)
        {
            total+=minTemperatures[i];
            count+= minCounts[i];
        }

        if(count != 0)
            return total/count;
        else return 0f;
    }

    public final String floatsToString(float[] fs)
    {
        StringBuilder r = new StringBuilder("");
        for(int i=0;i<fs.length;i++) {
            if(i!=fs.length-1)
                r.append(String.valueOf(fs[i]) + ",");
            else
                r.append(fs[i]+"");
        }

        return r.toString();
    }

    public final float[] parseFloats(String str, int count)
    {
        // Fewer than count fields returns all zeros, which covers the empty string because it
        // splits into one empty field; extra fields are ignored and a non-numeric field throws
        // NumberFormatException.
        String[] temp = str.split(",");
        float[] fs = new float[count];
        if(temp.length < count) return fs;
        for (int i=0; i<count; i++) {
            fs[i] = Float.valueOf(temp[i]);
        }
        return fs;
    }

    public final String intsToString(int[] is)
    {
        StringBuilder r = new StringBuilder("");
        for(int i=0;i<is.length;i++) {
            if(i!=is.length-1)
                r.append(String.valueOf(is[i]) + ",");
            else
                r.append(is[i]+"");
        }

        return r.toString();
    }

    public final int[] parseInts(String str, int count)
    {
        String[] temp = str.split(",");
        int[] is = new int[count];
        if(temp.length < count) return is;
        for (int i=0; i<count; i++) {
            is[i] = Integer.valueOf(temp[i]);
        }
        return is;
    }

    // 存储数据
    public void save(String type)
    {
        // The type prefix lets several models be stored side by side.
        CommonFunction.saveStringPreferenceValue(type + "mtemperatureMinValueList",floatsToString(minTemperatures));
        CommonFunction.saveStringPreferenceValue(type + "mtemperatureMinCountList",intsToString(minCounts));
        CommonFunction.saveIntPreferenceValue(type + "mLatestTimeStamp", latestTimeStamp);
        CommonFunction.saveIntPreferenceValue(type + "mIndex", index);
        CommonFunction.saveStringPreferenceValue(type + "mLatestThreeMinLowRawTemperature", floatsToString(latestLowRaw));
        CommonFunction.saveStringPreferenceValue(type + "mLatestThreeMinHighRawTemperature", floatsToString(latestHighRaw));
        CommonFunction.saveBooleanPreferenceValue(type + "mUseSmoothWindow", useSmoothWindow);
    }

    // 读取数据
    public void load(String type)
    {
        // With nothing stored, the arrays come back as zeros while latestTimeStamp, index and
        // useSmoothWindow keep their current values as defaults.
        minTemperatures = parseFloats(CommonFunction.getStringPreferenceValue(type+"mtemperatureMinValueList",""), 60);
        minCounts = parseInts(CommonFunction.getStringPreferenceValue(type+"mtemperatureMinCountList",""),60);
        latestTimeStamp = CommonFunction.getIntPreferenceValue(type + "mLatestTimeStamp",latestTimeStamp);
        index = CommonFunction.getIntPreferenceValue(type + "mIndex", index);
        latestLowRaw = parseFloats(CommonFunction.getStringPreferenceValue(type + "mLatestThreeMinLowRawTemperature", ""), 3);
        latestHighRaw = parseFloats(CommonFunction.getStringPreferenceValue(type + "mLatestThreeMinHighRawTemperature",""), 3);
        useSmoothWindow = CommonFunction.getBooleanPreferenceValue(type + "mUseSmoothWindow", useSmoothWindow);
    }

    /**
     * The model predicts once its 60 one-minute slots are all in use.
     */
    public boolean isFinished() {
        // index only grows through shifting and is pinned at 59 once the window is full, so this
        // stays true afterwards.
        return index >= 59;
    }

    // 刷新抖动大的标志
    public boolean updateSmoothFlag()
    {
        // Once set, the flag is returned without rechecking.
        if(useSmoothWindow) return true;

        //最近几分钟的最大最小值差值超过阈值时认为有运动
        if(latestLowRaw[0]!=0 && latestHighRaw[1]!=0 && latestHighRaw[1]-latestLowRaw[0]>=0.0625)
            useSmoothWindow = true;

        // The second test needs all three low entries set and both neighbouring pairs to differ by
        // more than 0.0625: the previous high against the current low, and the oldest high against
        // the previous low.
        if(latestLowRaw[0]!=0 && latestLowRaw[1]!=0 && latestLowRaw[2]!=0)
        {
            if(latestHighRaw[1]-latestLowRaw[0]>0.0625 && latestHighRaw[2]-latestLowRaw[1]>0.0625)
                useSmoothWindow = true;
        }

        return useSmoothWindow;
    }
}
