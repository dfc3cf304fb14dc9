/*
 * Collects timed temperature samples and predicts the final reading. addSample appends to two
 * parallel lists. predictTemperature replays every prefix of at least four samples: it fits a
 * least-squares line to exp(temperature) against time, extrapolates it, takes the log, then
 * smooths the result and applies time-based corrections. The lists can be persisted under a key
 * prefix with saveData and loadData, seeded with loadDefaultCalibration and cleared by reset.
 * updateSlope sets the slope field from the samples near 34 degrees, and predictTemperature does
 * not read that field; times are seconds, as the minute notes on 180, 1200 and 2100 show.
 */
package com.brirotro.sdk.temperature;

import com.brirotro.vdireaderimpl.CommonFunction;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 体温趋势预测算法
 */
public class TemperatureTrend {
    public boolean useSmoothing = true;          //是否平滑预期体温
    /**
     * Entry k of timeList and entry k of valueList form one sample. Both lists stay null until
     * addSample, loadDefaultCalibration or a non-empty loadData creates them, and reset sets them
     * back to null.
     */
    public ArrayList<Integer> timeList = null;   //体温采集点时间
    public ArrayList<Double> valueList = null;   //体温采样点体温
    /**
     * Written by updateSlope and restored to the default by reset; the prediction below uses its
     * own fitted line instead.
     */
    public double slope = defaultSlope;          //当前拟合曲线斜率

    private static final double defaultSlope = 0.02;      //默认拟合曲线斜率
    /**
     * 体温预期算法，采用拟合曲线斜率得到延长温度，再对其做平滑得到最终结果
     */
    public double predictTemperature()
    {
        // Null lists mean no samples yet, reported as -1; a non-null list must hold at least one
        // sample, since n is used as n-1 below.
        if(timeList==null)
            return -1;

        int n = timeList.size();
        if(n<=3) return valueList.get(n-1);     //测量初始阶段取快速阶段末尾值

        int[] x = new int[n];
        double[] y = new double[n];
        for(int i=0;i<n;i++)
        {
            x[i] = timeList.get(i);
            y[i] = valueList.get(i);
        }

        // Fitting the line to exp(y) and taking the log of the extrapolated value makes the
        // extension exponential rather than linear in temperature.
        double[] ey = new double[n];//取指数
        for(int i=0;i<n;i++)
            ey[i] = Math.exp(y[i]);

        //用于平滑预期体温曲线
        double[] esy = new double[n];
        double[] smoothValue = new double[n];
        double[] tslope = new double[n];        //预期体温曲线斜率
        // The first three steps have no prediction, so raw readings seed both the smoothing
        // history and the unsmoothed series that the first slope difference reads at i=4.
        for(int i=0;i<3;i++)
        {
            smoothValue[i] = y[i];
            esy[i] = y[i];
        }
        // Reassigned inside the loop and kept across passes, so a raise made between 150 and 240 s
        // applies to every later pass at or after 180 s.
        int expectTime = 1200;                //预期时长
        double temperature = 0;

        // Pass i treats the first i samples as all that has arrived, so the last pass reproduces a
        // live run; each pass reads what earlier passes left in esy, tslope and smoothValue.
        for(int i=4;i<n+1;i++) {
            int[] sx = Arrays.copyOfRange(x,0,i);
            double[] sesy = Arrays.copyOfRange(ey,0,i);
            double[] ssy = Arrays.copyOfRange(y,0,i);
            double[] line = fitLine(sx,sesy);       //拟合曲线

            int st = sx[sx.length-1];     //当前时间
            temperature = ssy[ssy.length-1];

            // A falling trend is clamped to zero, so the extrapolation never drops below the
            // fitted intercept.
            if(line[0]<0) line[0] = 0.0;

            double pTemperature;
            // Before 180 s the horizon is fixed at 1200 s; afterwards it is 1200, 1800 or 2400 s
            // depending on the low-reading raise below.
            if(st < 180)
                pTemperature = line[0]*1200 + line[1];
            else
                pTemperature = line[0]*expectTime + line[1];
            pTemperature = Math.log(pTemperature);
            esy[i-1] = pTemperature;      //平滑前结果

            //平滑预期体温
            if(useSmoothing)
            {
                //求导并平滑
                if(st == sx[sx.length-2])
                    tslope[i-4] = 0.0;
                else
                    tslope[i-4] = ((esy[i-1] - esy[i-2])/(sx[sx.length-1]-sx[sx.length-2]));
                // Slope index i-4 counts passes; a zero time gap gives slope 0 instead of dividing
                // by zero, and the average covers up to the last three pass slopes.
                double sp = movingAverage(tslope,i-4);

                double sp_adjust = 0;

                //低于预期时进行斜率补正
                if(st < 180 && Math.abs(sp) > 0.001) {
                    if(sp < 0)
                    {
                        sp_adjust = sp * 50;
                        pTemperature += sp_adjust;
                    }
                    else
                    {
                        sp_adjust = sp * 150;
                        pTemperature -= sp_adjust;
                    }
                }

                //预期体温在平稳期低于正常值
                if(st >= 180 && st < 900 && Math.abs(sp) < 0.003) {
                    sp_adjust = sp * 50;
                    if(sp < 0) pTemperature += sp_adjust;
                    else pTemperature -= sp_adjust;
                }

                // Keeps 10% of this pass and 90% of the previous pass's final output, e.g.
                // previous 36.5 and new 37.5 give 36.6.
                pTemperature = pTemperature*0.1 + smoothValue[i-2]*0.9;

            }

            //拟合曲线斜率正常
            if(pTemperature > 36.4 && st > N_th*60 && st < 180)
            {
                pTemperature -= 0.2;
            }

            //当前体温偏低时延长预期时长
            if(temperature < HIGH_SLOPE_TEMPERATURE && (st>150 && st<240) )
            {
                expectTime = 40*60;
            }
            else if(temperature < 34.7 && (st>150&&st<240))
            {
                expectTime = 30*60;
            }

            //20-35分钟时预测体温向当前体温靠近
            if(st>1200 && st<2100)
            {
                // driftSlope is the int 0, so per is 0 and this blend yields the current reading
                // between 1200 and 2100 s.
                double per = (st-2100)*driftSlope;
                pTemperature = pTemperature * per + temperature * (1-per);
            }

            // Together with the next step, a reading above 36.0 between 120 and 180 s gains 0.25
            // in all.
            if(st>120 && st<180)
                pTemperature += 0.1;

            if(st>120 && st<240 && temperature>36.0)
                pTemperature += 0.15;

            // After 2100 s the current reading itself is reported.
            if (st > 2100)
                pTemperature = temperature;

            //预测体温值若低于当前测量值，则取当前测量值
            if (!(pTemperature < temperature))
                temperature = pTemperature;

            // 平滑过程中用到的体温
            smoothValue[i-1] = temperature;
        }

        // Result of the last pass, which covers all n samples.
        return temperature;
    }

    //用于高低体温拟合优化
    private static final double HIGH_SLOPE_TEMPERATURE = 34.3;
    private static final int N_th = 2;            //2分钟后
    private static final int driftSlope = 0;   //预测体温向当前体温靠近的斜率

    /**
     * 滑动平均
     */
    public double movingAverage(double[] samples,int index)
    {
        // Averages entry index with up to two preceding entries, e.g. index 5 averages entries 3,
        // 4 and 5; index must be a valid position in samples.
        double averate = 0;

        if(index == 0)
            averate = samples[index];
        else if(index == 1)
            averate = (samples[index-1]+samples[index]) / 2.0;
        else
            averate = (samples[index-2]+samples[index-1]+samples[index]) / 3.0;

        return averate;
    }

    /**
     * 拟合返回{a,b}
     * y=ax+b
     */
    public double[] fitLine(int[] x,double[] y)
    {
        // Ordinary least squares on equal-length arrays: x={0,1,2}, y={1,3,5} gives sums 3, 9, 13
        // and 5, so a=(39-27)/(15-9)=2 and b=(45-39)/6=1. If every x is equal the shared
        // denominator is zero and both results are non-finite.
        int len = x.length;
        double[] ret = new double[2];
        double sumx = 0.0;
        for(int i=0;i<len;i++)
            sumx += x[i];
        double sumy = 0.0;
        for(int i=0;i<len;i++)
            sumy += y[i];
        double sumxy = 0.0;
        for(int i=0;i<len;i++)
            sumxy += x[i]*y[i];
        double sumx2 = 0.0;
        for(int i=0;i<len;i++)
            sumx2 += x[i]*x[i];

        ret[0] = (len*sumxy-sumx*sumy)/(len*sumx2-sumx*sumx);
        ret[1] = (sumx2*sumy-sumx*sumxy)/(len*sumx2-sumx*sumx);

        return ret;
    }

    /**
     * 数据存储
     */
    public void saveData(String type)
    {
        // Keys carry the type prefix; only the first 60 samples survive the string conversion.
        CommonFunction.saveStringPreferenceValue(type+"dataList",doubleListToString(valueList));
        CommonFunction.saveStringPreferenceValue(type+"dataTimeList",intListToString(timeList));
    }

    /**
     * 数据读取
     */
    public void loadData(String type)
    {
        // A missing key yields the empty default, which parses to null, so predictTemperature then
        // returns -1.
        valueList = parseDoubleList(CommonFunction.getStringPreferenceValue(type + "dataList", ""));
        timeList = parseIntList(CommonFunction.getStringPreferenceValue(type + "dataTimeList",""));
    }


    /**
     * 增加采样数据
     */
    public void addSample(float temperature,int time)
    {
        // Both lists are created together, keeping them parallel.
        if(timeList == null)
        {
            timeList = new ArrayList<>();
            valueList = new ArrayList<>();
        }

        timeList.add(time);
        valueList.add((double)temperature);
    }

    /**
     * 重启对算法进行初始化
     */
    public void reset()
    {
        // useSmoothing is left as it is.
        if(timeList!=null) {
            timeList.clear();
            timeList = null;
        }

        if(valueList!=null) {
            valueList.clear();
            valueList = null;
        }

        slope = defaultSlope;
    }

    /**
     * 列表转字符串（最多60项）
     */
    public final String doubleListToString(ArrayList<Double> list)
    {
        if(list==null || list.size()==0) return "";
        StringBuilder r = new StringBuilder("");
        // Writes at most the first 60 entries, comma-separated with no trailing comma; later
        // entries are dropped.
        int s=60;
        if(list.size()<=60) s=list.size();
        for(int i=0;i<s;i++) {
            if(i!=s-1)
                r.append(String.valueOf(list.get(i)) + ",");
            else
                r.append(list.get(i)+"");
        }

        return r.toString();
    }

    public final String intListToString(ArrayList<Integer> list)
    {
        if(list==null || list.size()==0) return "";
        StringBuilder r = new StringBuilder("");
        int s=60;
        if(list.size()<=60) s=list.size();
        for(int i=0;i<s;i++) {
            if(i!=s-1)
                r.append(String.valueOf(list.get(i)) + ",");
            else
                r.append(list.get(i)+"");
        }

        return r.toString();
    }

    public final ArrayList<Double> parseDoubleList(String str)
    {
        // Only the exact empty string maps to null; a field that is not a number makes valueOf
        // throw NumberFormatException.
        if("".equals(str)) return null;
        String[] temp = str.split(",");
        ArrayList<Double> l = new ArrayList<Double>();
        for(int i=0;i < temp.length ;i++) {
            l.add(Double.valueOf(temp[i]));
        }
        return l;
    }

    public final ArrayList<Integer> parseIntList(String str)
    {
        if("".equals(str)) return null;
        String[] temp = str.split(",");
        ArrayList<Integer> l = new ArrayList<Integer>();
        for(int i=0;i < temp.length ;i++) {
            l.add(Integer.valueOf(temp[i]));
        }
        return l;
    }

    /**
     * 取默认的校准数据
     */
    public final void loadDefaultCalibration()
    {
        // Appends without clearing, so any existing samples stay in front; readings rise from
        // 33.3125 to 35.4375 in 1/16-degree steps over 0 to 208 s.
        if(timeList == null)
        {
            timeList = new ArrayList<>();
            valueList = new ArrayList<>();
        }

        //默认校准数据
        timeList.add(0);
        valueList.add(33.3125);
        timeList.add(8);
        valueList.add(33.6875);
        timeList.add(16);
        valueList.add(34.0);
        timeList.add(24);
        valueList.add(34.1875);
        timeList.add(32);
        valueList.add(34.3125);
        timeList.add(40);
        valueList.add(34.4375);
        timeList.add(48);
        valueList.add(34.5625);
        timeList.add(56);
        valueList.add(34.625);
        timeList.add(64);
        valueList.add(34.6875);
        timeList.add(72);
        valueList.add(34.75);
        timeList.add(80);
        valueList.add(34.8125);
        timeList.add(96);
        valueList.add(34.9375);
        timeList.add(104);
        valueList.add(35.0);
        timeList.add(112);
        valueList.add(35.0625);
        timeList.add(120);
        valueList.add(35.0625);
        timeList.add(128);
        valueList.add(35.125);
        timeList.add(144);
        valueList.add(35.1875);
        timeList.add(152);
        valueList.add(35.25);
        timeList.add(160);
        valueList.add(35.25);
        timeList.add(168);
        valueList.add(35.3125);
        timeList.add(176);
        valueList.add(35.3125);
        timeList.add(184);
        valueList.add(35.375);
        timeList.add(192);
        valueList.add(35.4375);
        timeList.add(208);
        valueList.add(35.4375);
    }

    /**
     * 测量斜率设置，根据当前是否有快速阶段确定
     */
    public final void updateSlope()
    {
        // Finds the first i>0 whose value reaches 34 and takes j as whichever of i-1 and i is
        // closer to 34, with ties going to i. With the default calibration, i=2 (34.0 at 16 s)
        // gives j=2, and the 8 s gap yields slope (34.0-33.3125)/(16-0)=0.04296875. If no j passes
        // the checks, slope keeps its value.
        for(int i=0;i<valueList.size();i++) {
            if (valueList.get(i) >= 34) {
                if(i>0)
                {
                    double t = Math.abs(valueList.get(i) - 34);
                    int j = i - 1;
                    if (t <= Math.abs(valueList.get(j) - 34))
                        j = i;

                    if (j > 0 && timeList.get(j) < 600) {
                        // A gap of at most 9 s uses the difference over two intervals, j-2 to j; a
                        // wider gap uses the single interval j-1 to j.
                        if (timeList.get(j) - timeList.get(j - 1) <= 9) {
                            if (j > 1) {
                                slope = (valueList.get(j) - valueList.get(j - 2)) / (timeList.get(j) - timeList.get(j - 2));
                                break;
                            }
                        } else {
                            if (j > 0) {
                                slope = (valueList.get(j) - valueList.get(j - 1)) / (timeList.get(j) - timeList.get(j - 1));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
