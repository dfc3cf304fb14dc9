/*
 * Turns raw patch temperature samples into correctedTemperature and a status, adding fixed on-body
 * time windows and an average of samples from 235–310 s to the base predictor. updateTemperature
 * is the per-sample entry: it picks a handler by sample validity, on-body state and seconds on
 * body, then applies stability and ramp logic. Most handlers interpolate from algorithmStartValue
 * at latestUpdateTime toward a target. updateTemperature sets both of those, plus rawTemperature,
 * only at its end, so each sample builds on the previous one's output.
 */
package com.brirotro.sdk.temperature;

import com.brirotro.vdireader.VDIType;
import com.brirotro.vdireaderimpl.CommonFunction;

public class TemperaturePredictor2 extends TemperaturePredictor {
    /**
     * Bounds in seconds since on-body start; they are static and mutable, so a change affects
     * every instance.
     */
    public static int sampleWindowStart = 420; //s
    public static int sampleWindowMid = 480; //s
    public static int sampleWindowEnd = 780; //s

    /**
     * Mean of raw samples taken at 235–310 s inclusive, kept by accumulateAverage with the two
     * fields below; it selects the offset in updateSmoothedPrediction.
     */
    public float fourFiveMinTemp = 0;        //235-310s平均温度
    public int numFourFiveTemp = 0;          //用于计算235-310s平均温度的计数
    public float sumFourFiveTemp = 0;        //235-310s总温度

    @Override
    public void updateWarmupState(float rawTemperature, long timeStamp) {
        super.updateWarmupState(rawTemperature, timeStamp);
    }

    @Override
    public void updateWarmupStateAndCorrect(float rawTemperature, long timeStamp) {
        super.updateWarmupStateAndCorrect(rawTemperature, timeStamp);
    }

    @Override
    public void updatePredictionState(float rawTemperature, long timeStamp) {
        super.updatePredictionState(rawTemperature, timeStamp);
    }

    @Override
    public void savePreferences(String keyPrefix) {
        super.savePreferences(keyPrefix);
        //保存本类中的参数
        CommonFunction.saveFloatPreferenceValue(keyPrefix + "temperatureFourFiveMin", fourFiveMinTemp);
        CommonFunction.saveIntPreferenceValue(keyPrefix + "numFourFiveTemp", numFourFiveTemp);
        CommonFunction.saveFloatPreferenceValue(keyPrefix + "sumFourFiveTemp", sumFourFiveTemp);
        CommonFunction.saveFloatPreferenceValue(keyPrefix + "temperaturePrediction", startTemperature);
    }

    @Override
    public void loadPreferences(String keyPrefix) {
        super.loadPreferences(keyPrefix);
        //读取本类中的参数
        fourFiveMinTemp = CommonFunction.getFloatPreferenceValue(keyPrefix + "temperatureFourFiveMin", fourFiveMinTemp);
        numFourFiveTemp = CommonFunction.getIntPreferenceValue(keyPrefix + "numFourFiveTemp", numFourFiveTemp);
        sumFourFiveTemp = CommonFunction.getFloatPreferenceValue(keyPrefix + "sumFourFiveTemp", sumFourFiveTemp);
        startTemperature = CommonFunction.getFloatPreferenceValue(keyPrefix + "temperaturePrediction", startTemperature);
    }

    @Override
    public void reset() {
        super.reset();
        //清除本类中的参数
        fourFiveMinTemp = 0;
        numFourFiveTemp = 0;
        sumFourFiveTemp = 0;
    }

    public void updateTemperature(float rawTemperature, long timeStamp) {
        temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;
        // Captured before updateAmbient and the handlers run, so the mid phase, band and ramp
        // steps use this sample's starting compensation.
        float tmpCompensation = compensation;

        updateAmbient(rawTemperature);

        if (rawTemperature < TemperatureConstants.BASE_TEMP) {
            reset();
            updateCorrectedTemperature(rawTemperature);
        } else {
            if (!patchOnBody) {  //没在体
                if (ambientTemperature < 30) {
                    //环境温度低于30
                    updateWarmupStateAndCorrect(rawTemperature, timeStamp);
                } else {
                    updateWarmupState(rawTemperature, timeStamp);
                    updateCorrectedTemperature(rawTemperature);
                }
            } else {
                // Integer division truncates, so 419,999 ms counts as 419 s and still goes to
                // warmupApproach.
                long detectTime = (timeStamp - timeStartOnBody) / 1000;
                // Order matters: the 235–310 s average feeds the smoothed prediction, its
                // startTemperature feeds updatePrediction, and checkTempDrop needs the previous
                // rawTemperature, which is overwritten only at the end.
                accumulateAverage(detectTime, rawTemperature);
                updateSmoothedPrediction(detectTime, rawTemperature);
                updatePrediction(detectTime, rawTemperature);
                checkTempDrop(detectTime, rawTemperature);

                if (noAlgorithm) {
                    temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
                    updateCorrectedTemperature(rawTemperature);
                } else {
                    // By whole seconds: under 420 warmupApproach, 420–480 warmupApproachLate,
                    // 481–780 the base prediction state, 781 to WINDOW_40MIN updateMidPhase, and
                    // later updateWithinBand.
                    if (detectTime < sampleWindowStart) {
                        warmupApproach(rawTemperature, timeStamp);
                    } else if (detectTime >= sampleWindowStart && detectTime <= sampleWindowMid) {
                        warmupApproachLate(rawTemperature, timeStamp);
                    } else if (detectTime <= sampleWindowEnd && detectTime > sampleWindowMid) {
                        updatePredictionState(rawTemperature, timeStamp);
                    } else if (detectTime > sampleWindowEnd && detectTime <= TemperatureConstants.WINDOW_40MIN) {
                        updateMidPhase(rawTemperature, timeStamp, tmpCompensation);
                    } else {
                        updateWithinBand(rawTemperature, timeStamp, detectTime, tmpCompensation);
                    }
                }
                updateWarmupLimit(rawTemperature, detectTime);
            }
            updateStableState(rawTemperature, timeStamp, 0.1f, 180);
            // Stability first reached more than 540 s after on-body start is discarded, so
            // updateRamp does nothing for it; isInWindow checks the same bound.
            if (alreadyStabled && patchOnBody && ((alreadyStableTime - timeStartOnBody) / 1000 > 540)) {
                //重置当前稳定态标志
                alreadyStabled = false;
                temperatureStable = false;
            }
            updateRamp(rawTemperature, timeStamp, 180, tmpCompensation);
        }
        algorithmStartValue = correctedTemperature;
        this.rawTemperature = rawTemperature;
        latestUpdateTime = timeStamp;
    }

    public final void warmupApproach(float rawTemperature, long timeStamp) {
        // After 240 s on body, a reading at or below 32 marks the patch off body and becomes the
        // ambient value; this sample still finishes the warmup calculation.
        if ((timeStamp - timeStartOnBody) / 1000 >= 240 && rawTemperature <= 32) {
            //4分钟内无体温，视为脱落
            patchOnBody = false;
            ambientTemperature = rawTemperature;
        }
        temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;
        // Linear from algorithmStartValue to THRESHOLD_TEMP, reaching it at 420 s. With the last
        // update at 300 s and this sample at 360 s, it covers 60/120, half the gap. Once raw plus
        // compensation reaches the line, updateCorrectedTemperature takes over.
        correctedTemperature = algorithmStartValue + (TemperatureConstants.THRESHOLD_TEMP - algorithmStartValue) * ((timeStamp - latestUpdateTime)) / (timeStartOnBody + sampleWindowStart * 1000 - latestUpdateTime);
        if (rawTemperature + compensation >= correctedTemperature) {
            updateCorrectedTemperature(rawTemperature);
        }
    }

    public final void warmupApproachLate(float rawTemperature, long timeStamp) {
        if (algorithmStartValue < TemperatureConstants.THRESHOLD_TEMP) {
            algorithmStartValue = TemperatureConstants.THRESHOLD_TEMP;
        }
        temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;
        long remainingToMid = timeStartOnBody + sampleWindowMid * 1000 - latestUpdateTime;
        // Aims at displayTemperature by the 480 s mark from a start never below THRESHOLD_TEMP. A
        // last update at 450 s and a sample at 460 s covers 10/30 of the gap; at or past the mark,
        // displayTemperature is used directly.
        if (remainingToMid > 0 && timeStamp - latestUpdateTime < remainingToMid) {
            correctedTemperature = algorithmStartValue + (displayTemperature - algorithmStartValue) * (timeStamp - latestUpdateTime) / remainingToMid;
        } else {
            correctedTemperature = displayTemperature;
        }
        if (rawTemperature + compensation >= correctedTemperature) {
            updateCorrectedTemperature(rawTemperature);
        }
    }


    public final void checkTempDrop(long detectTime, float rawTemperature) {
        // this.rawTemperature is still the previous sample here. A fall of at least MIN_STEP stops
        // the algorithm, and between 780 s and WINDOW_40MIN it also flags a short off-body for
        // syncTimestamp. Any rise restarts the algorithm; smaller falls or equal readings change
        // nothing.
        if (rawTemperature <= this.rawTemperature - TemperatureConstants.MIN_STEP) {
            noAlgorithm = true;
            if (detectTime > sampleWindowEnd && (detectTime <= TemperatureConstants.WINDOW_40MIN)) {
                patchShortOffbody = true;
            }
        } else if (rawTemperature > this.rawTemperature) {
            noAlgorithm = false;
        }
    }

    public final void updateMidPhase(float temperatureMidPhaseValue, long timeInMilliseconds, float compensationMidPhase) {
        temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

        // Must run first: it sets patchShortOnBodyTime, which picks the branch below and the spans
        // the rise methods divide by.
        syncTimestamp(timeInMilliseconds);

        // 检查时间条件并调用相应的方法
        if (patchShortOnBodyTime > timeStartOnBody + sampleWindowEnd * 1000) {
            if (patchShortOnBodyTime < timeStartOnBody + TemperatureConstants.WINDOW_40MIN * 1000 - 180000L) {
                updateEarlyRise(temperatureMidPhaseValue, timeInMilliseconds, compensationMidPhase);
            } else {
                updateLateRise(temperatureMidPhaseValue, timeInMilliseconds, compensationMidPhase);
            }
        } else {
            updateSlowRise(temperatureMidPhaseValue, timeInMilliseconds, compensationMidPhase);
        }
    }

    public final void updateSlowRise(float midPhase, long timestamp, float compensationMidPhase) {
        // Each sample moves from the previous output by the time since the last update over the
        // whole span from re-contact to WINDOW_40MIN, approaching raw plus compensation; an output
        // at most 0.05 above that target snaps to it.
        correctedTemperature = algorithmStartValue + (midPhase + compensationMidPhase - algorithmStartValue) * (timestamp - latestUpdateTime) / (timeStartOnBody + TemperatureConstants.WINDOW_40MIN * 1000 - patchShortOnBodyTime);
        if (midPhase + compensationMidPhase + 0.05 >= correctedTemperature) {
            correctedTemperature = midPhase + compensationMidPhase;
        }
    }


    public final void updateEarlyRise(float midPhase, long timestamp, float compensationMidPhase) {
        long timeSinceOnBody = timestamp - patchShortOnBodyTime;
        // For 180,000 ms after re-contact, the value moves toward displayTemperature by total time
        // since re-contact over TIME_3MIN seconds, never below raw plus compensation. After that
        // it steps like updateSlowRise over the span shortened by TIME_3MIN seconds.
        if (timeSinceOnBody <= 180000L) {
            // 计算前3分钟内的修正体温
            correctedTemperature = algorithmStartValue + (displayTemperature - algorithmStartValue) * timeSinceOnBody / (TemperatureConstants.TIME_3MIN * 1000);

            // 如果计算得到的值小于当前中间期值，则使用中间期值
            if (midPhase + compensationMidPhase >= correctedTemperature) {
                correctedTemperature = midPhase + compensationMidPhase;
            }
        } else {
            // 处理3分钟后的计算
            correctedTemperature = algorithmStartValue + (midPhase + compensationMidPhase - algorithmStartValue) * (timestamp - latestUpdateTime) / (timeStartOnBody + TemperatureConstants.WINDOW_40MIN * 1000 - patchShortOnBodyTime - TemperatureConstants.TIME_3MIN * 1000);

            if (midPhase + compensationMidPhase + 0.05 >= correctedTemperature) {
                correctedTemperature = midPhase + compensationMidPhase;
            }
        }
    }


    //靠近后期
    public final void updateLateRise(float midPhase, long timestamp, float compensationMidPhase) {
        // 计算修正体温
        correctedTemperature = algorithmStartValue + (displayTemperature - algorithmStartValue) * (timestamp - patchShortOnBodyTime) / (timeStartOnBody + TemperatureConstants.WINDOW_40MIN * 1000 - patchShortOnBodyTime);

        // 如果中间期值大于或等于计算得到的修正体温，则使用中间期值
        if (midPhase + compensationMidPhase >= correctedTemperature) {
            // The line reaches displayTemperature at the WINDOW_40MIN mark, and only raw plus
            // compensation at or above it replaces it.
            correctedTemperature = midPhase + compensationMidPhase;
        }
    }

    public final void syncTimestamp(long timestamp) {
        // Keeps the re-contact time at or after 780 s. A pending short off-body flag is consumed
        // once, moving the re-contact time to this sample's time and restarting the rise.
        if (patchShortOnBodyTime < timeStartOnBody + sampleWindowEnd * 1000)
            patchShortOnBodyTime = timeStartOnBody + sampleWindowEnd * 1000;

        if (patchShortOffbody) {
            patchShortOffbody = false;
            patchShortOnBodyTime = timestamp;
        }
    }


    public final void updatePrediction(long detectTime, float rawTemperature) {
        // 如果检测时间小于420，直接返回
        if (detectTime < 420 || protection) {
            return;
        }

        // 更新显示温度
        if (detectTime >= 420 && detectTime <= 540) {
            // A prediction under 35 gives raw + 1.25, so a raw 33.9 shows 35.15 before adjustment;
            // otherwise the prediction is shown, capped at 42.
            if (startTemperature < 35) {
                if (detectTime >= 420 && detectTime <= 540)
                    displayTemperature = rawTemperature + 1.25f;
            } else {
                displayTemperature = startTemperature;
                if (startTemperature > 42) {
                    displayTemperature = 42;
                }
            }
            displayTemperature = adjustDisplayTemperature(displayTemperature);
        }

        // 处理特定时间条件
        if (detectTime > 540 && startTemperature == 0) {
            // 处理特定时间条件的逻辑
            updateSmoothedPrediction(420, this.rawTemperature);
            // After 540 s with startTemperature exactly 0, one prediction was just forced on the
            // 420 s curve from the previous sample's raw value, and it is shown capped at 42.
            displayTemperature = startTemperature;
            if (displayTemperature > 42) {
                displayTemperature = 42;
            }
            displayTemperature = adjustDisplayTemperature(displayTemperature);
        }
    }

    public final void accumulateAverage(long detectTime, float rawTemperature) {
        if (detectTime >= 235 && detectTime <= 310) {
            numFourFiveTemp++;
            sumFourFiveTemp += rawTemperature;
            fourFiveMinTemp = sumFourFiveTemp / numFourFiveTemp;
        }
    }

    public final void updateSmoothedPrediction(long detectTime, float rawTemperature) {
        if (detectTime < 420 || detectTime > 540) {
            return;
        }
        predictCount++;

        //平滑预测温度
        float prin;

        // The reading is modelled as ambient·prin + P·(1−prin) and solved for P below. At 420 s
        // prin ≈ 0.108, so raw plus compensation of 34.0 with ambient 25 gives (34.0 − 2.70)/0.892
        // ≈ 35.09.
        prin = (float) Math.exp(-detectTime / 189.0);
        float tsmoothedTemperature = rawTemperature + compensation;
        float prediction = (tsmoothedTemperature - (ambientTemperature * prin)) / (1 - prin);
        //温度补偿
        double prinComp;

        // Offset by band of ambient and fourFiveMinTemp: ambient 25 with an average of 33.2 adds
        // 1.2, while ambient outside 10–30 or an unlisted average adds nothing.
        if (ambientTemperature >= 10.0 && ambientTemperature < 20.0) {
            if (fourFiveMinTemp <= 32.5 && fourFiveMinTemp > 32.0) {
                prinComp = 0.4;
                prediction = (float) (prediction + prinComp);
            } else if (fourFiveMinTemp <= 32.0 && fourFiveMinTemp >= 31.0) {
                prinComp = 0.7;
                prediction = (float) (prediction + prinComp);
            }
        } else if (ambientTemperature >= 20.0 && ambientTemperature <= 30.0) {
            if (fourFiveMinTemp <= 34.0 && fourFiveMinTemp > 33.5) {
                prinComp = 0.7;
                prediction = (float) (prediction + prinComp);
            } else if (fourFiveMinTemp <= 33.5 && fourFiveMinTemp > 33.0) {
                prinComp = 1.2;
                prediction = (float) (prediction + prinComp);
            } else if (fourFiveMinTemp <= 33.0 && fourFiveMinTemp >= 31.0) {
                prinComp = 1.7;
                prediction = (float) (prediction + prinComp);
            } else if (fourFiveMinTemp <= 34.5 && fourFiveMinTemp > 34.0) {
                prinComp = 0.4;
                prediction = (float) (prediction + prinComp);
            }
        }

        predictSum += prediction;
        startTemperature = predictSum / predictCount;
    }

    // 稳定后在一段时间内从起始值过渡到补偿后的实时温度
    public final void updateRamp(float rawTemperature, long timeStamp, int rampWindow, float tmpCompensation) {
        // Only after stability: until rampDuration has passed since alreadyStableTime, the output
        // is the previous output plus the elapsed share of the gap to raw plus compensation,
        // midway at half time. A rampWindow of 90 skips to the target, and updateTemperature
        // passes 180.
        if (alreadyStabled) {
            temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
            long stableTime = alreadyStableTime;
            int rampDuration = TemperatureConstants.TIME_3MIN * 1000;
            if (timeStamp <= rampDuration + stableTime && rampWindow != 90) {
                correctedTemperature = algorithmStartValue + (rawTemperature + tmpCompensation - algorithmStartValue) * (timeStamp - stableTime) / rampDuration;
            } else {
                correctedTemperature = rawTemperature + tmpCompensation;
            }
        }
    }

    // 修正温度与补偿后的实时温度相差0.3以内时直接采用实时温度
    public final void updateWithinBand(float rawTemperature, long timeStamp, long detectTime, float tmpCompensation) {
        temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
        float target = rawTemperature + tmpCompensation;
        // Within ±0.3 of the target, for example 36.8 against 37.0, the target is used directly.
        if (target + 0.3 >= correctedTemperature && correctedTemperature >= target - 0.3) {
            correctedTemperature = target;
        } else if (detectTime <= TemperatureConstants.WINDOW_40MIN + TemperatureConstants.TIME_10MIN) {
            // Until TIME_10MIN seconds past WINDOW_40MIN, the output moves from the previous value
            // by the time since that mark over TIME_10MIN seconds, snapping if it lands in the
            // band; after that the target is used.
            correctedTemperature = algorithmStartValue + (target - algorithmStartValue) * (timeStamp - (timeStartOnBody + TemperatureConstants.WINDOW_40MIN * 1000)) / (TemperatureConstants.TIME_10MIN * 1000);
            if (target + 0.3 >= correctedTemperature && correctedTemperature >= target - 0.3) {
                correctedTemperature = target;
            }
        } else {
            correctedTemperature = target;
        }
    }

    public final boolean isInWindow() {
        // True when stability came after on-body start by at most 540,000 ms, the same 540 s limit
        // that updateTemperature applies.
        long deltaTime = alreadyStableTime - timeStartOnBody;
        return deltaTime > 0 && deltaTime <= 540000L;
    }


}
