/*
 * Tracks a device's temperature reading by reading. It adds a compensation to raw values, detects
 * that the device is on the body after four rises in a row, and detects stable periods. It also
 * raises one-shot low-temperature alerts, keeps the ambient minimum, and persists its state under
 * keys prefixed by an index. The rise and stability checks treat rawTemperature as the previous
 * reading, which this class only sets when loading, so a caller such as the warmup subclass must
 * store each reading after these updates.
 */
package com.brirotro.sdk.temperature;

import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;
import com.brirotro.vdireaderimpl.CommonFunction;

import java.util.Random;

/**
 * This is the core implementation of temperature correction algorithm.
 */
public class TemperaturePredictor {


  public VDIType.TEMPERATURE_STATUS temperatureStatus;

  /**
   * Previous raw reading, the baseline for the rise, stability and drop comparisons.
   */
  public float rawTemperature;

  public float correctedTemperature;
  /**
   * Set once four rises in a row are seen; cleared only by reset or a loaded preference.
   */
  public boolean patchOnBody = false;

  public long latestUpdateTime = 0;


  // temperature stable period
  public boolean temperatureStable = false;
  public float stableStartValue = 0;
  public long stableStartTime = 0;
  public boolean alreadyStabled = false;
  public long alreadyStableTime;


  /**
   * Starting point of the subclass interpolations, which overwrite it with the last corrected
   * value on each reading.
   */
  public float algorithmStartValue = 30f;

  public float compensation = 0.28f;

  /**
   * Millisecond time of the first rise in the latest run of rises; elapsed warmup time is measured
   * from it.
   */
  public long timeStartOnBody; // 上次进入prediction开始


  // check if temperature on body has suddenly dropped low
  public boolean noAlgorithm = false;


  public int predictCount = 0;
  public float predictSum = 0;
  public float displayTemperature = 0;


  /**
   * Lowest compensated reading seen; 0 means not yet set.
   */
  public float ambientTemperature = 0;
  public int continuousIncreaseCount = 0;

  /**
   * Millisecond time the device came back after a short removal; patchShortOffbody flags a removal
   * not yet handled.
   */
  public long patchShortOnBodyTime = 0;
  public boolean patchShortOffbody = false;

  /**
   * Latch so that updatePredictionState seeds displayTemperature only on its first call.
   */
  public boolean firstStablePeriod = false;
  /**
   * Latch so each low-temperature alert fires once; a corrected value above 36.2 or a reset clears
   * it.
   */
  public boolean temperatureAbnormal = false;

  // 增加相应保护
  public boolean protection = false;

  public float startTemperature = 0;


  public TemperaturePredictor() {

  }

  /**
   * Example with a previous raw value of 30.0: readings 30.2, 30.4, 30.6 and 30.8 give counts 1 to
   * 4. The first stamps timeStartOnBody, and the fourth starts a fresh warmup model and marks the
   * device on body. Any later new run of rises moves timeStartOnBody again and, on reaching 4,
   * replaces the model.
   */
  public void updateWarmupState(float temperature, long currentTime) {
    if (temperature > rawTemperature) {
      continuousIncreaseCount++;
    } else {
      continuousIncreaseCount = 0;
    }

    if (continuousIncreaseCount == 1) {
      timeStartOnBody = currentTime;
    }

    if (continuousIncreaseCount == 4) {
      warmupModel = null;
      warmupModel = new WarmupModel();
      patchOnBody = true;
    }

    if (patchOnBody) {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;
    } else {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
    }
  }

  /**
   * Same counting and status steps as updateWarmupState, then the plain correction.
   */
  public void updateWarmupStateAndCorrect(float temperature, long currentTime) {
    if (temperature > rawTemperature) {
      continuousIncreaseCount++;
    } else {
      continuousIncreaseCount = 0;
    }

    if (continuousIncreaseCount == 1) {
      timeStartOnBody = currentTime;
    }

    if (continuousIncreaseCount == 4) {
      warmupModel = null;
      warmupModel = new WarmupModel();
      patchOnBody = true;
    }

    if (patchOnBody) {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;
    } else {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
    }

    updateCorrectedTemperature(temperature);
  }


  public void updateCorrectedTemperature(float temperature) {
    correctedTemperature = temperature + compensation;
  }

  public void updateStableState(float temperature, long currentTime, float range, int timeCheck) {

    // A reading outside plus or minus range of the previous raw value ends any stable run. A run
    // starts only when a reading equals the previous one exactly, and it lasts while readings stay
    // within range of its start. Example with range 0.1: 36.5 after 36.5 starts a run, 36.58 keeps
    // it, and 36.62 ends it.
    if ((rawTemperature - range <= temperature) && (temperature <= rawTemperature + range)) {
      if (temperatureStable == false) {
        if (temperature == rawTemperature) {
          temperatureStable = true;
          stableStartTime = currentTime;
          stableStartValue = temperature;
        }
      } else {
        if (temperature > stableStartValue + range || temperature < stableStartValue - range) {
          temperatureStable = false;
        }
      }
    } else {
      temperatureStable = false;
    }

    if (temperatureStable) {
      // Integer division: with timeCheck 180 the latch needs at least 181000 ms of stability; it
      // keeps the first time.
      if ((currentTime - stableStartTime) / 1000 > timeCheck) {
        if (alreadyStabled == false) {
          alreadyStabled = true;
          alreadyStableTime = currentTime;
        }
      }
    }
  }

  /**
   * Check if device in abnormal state and notify the listener once.
   *
   * @param correctedTemp corrected temperature
   */
  public void checkAbnormalTemperature(String macAddress, float correctedTemp, VDICommonBleListener vdiCommonBleListener) {
    // Runs only while on body; the elapsed seconds use wall-clock time, so timeStartOnBody must be
    // a System.currentTimeMillis value.
    if (patchOnBody) {
      // A corrected value above 36.2 re-arms the alerts.
      if (correctedTemp > 36.2) {
        temperatureAbnormal = false;
      }
      long timeNow = System.currentTimeMillis();
      long diff = (timeNow - timeStartOnBody) / 1000;
      if (diff > 180) {
        // After 180 s, NORMAL status with a corrected value under 35 sends LOW_TEMPERATURE once;
        // the return skips the warmup check.
        if (temperatureStatus == VDIType.TEMPERATURE_STATUS.NORMAL && correctedTemp < 35 && !temperatureAbnormal) {
          temperatureAbnormal = true;
          if (vdiCommonBleListener != null) {
            vdiCommonBleListener.onTemperatureAbnormalStatusUpdate(macAddress, VDIType.ABNORMAL_TEMPERATURE_STATUS.LOW_TEMPERATURE);
          }
          return;
        }

        // From 480 s to 779 s, a raw value of at most 33 sends LOW_TEMPERATURE_WARMUP; both alerts
        // share one latch, so only the first fires until it is cleared.
        if (diff >= 480 && diff < (480 + 300)) {
          if (rawTemperature <= 33 && correctedTemp <= 36.2 && !temperatureAbnormal) {
            temperatureAbnormal = true;
            if (vdiCommonBleListener != null) {
              vdiCommonBleListener.onTemperatureAbnormalStatusUpdate(macAddress, VDIType.ABNORMAL_TEMPERATURE_STATUS.LOW_TEMPERATURE_WARMUP);
            }
          }
        }
      }
    }
  }


  public float getCorrectedTemperature() {
    return correctedTemperature;
  }

  /**
   * The warmup model counts only once it reports finished, and the higher value wins: corrected
   * 36.30 with a model average of 36.40 gives 36.55, while an average of 36.10 keeps 36.30.
   */
  public float getPredictedTemperature(float temperature) {
    float result = getCorrectedTemperature();

    float warmupTemperature = 0;

    if (isWarmupFinished()) {
      warmupTemperature = (float) (predictWarmup(temperature) + 0.15);
      if (warmupTemperature > result) {
        return warmupTemperature;
      }
    }

    return result;
  }

  public void setLatestUpdateTime(long time) {
    latestUpdateTime = time;
  }

  public long getLatestUpdateTime() {
    return latestUpdateTime;
  }

  public void setCompensation(float c) {
    compensation = c;
  }

  public float getCompensation() {
    return compensation;
  }

  /**
   * Always sets NORMAL status and pulls the output toward displayTemperature.
   */
  public void updatePredictionState(float temperature, long currentTime) {
    temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

    // Runs once, latched and persisted: the compensated reading can only raise displayTemperature.
    if (!firstStablePeriod) {
      firstStablePeriod = true;
      float tttemperature = temperature + compensation;
      if (tttemperature >= displayTemperature) {
        displayTemperature = tttemperature;
      }
    }

    if (correctedTemperature - 0.3 <= displayTemperature && displayTemperature <= correctedTemperature + 0.3) {
      correctedTemperature = displayTemperature + randomOffset();
    } else if (correctedTemperature + 0.3 < displayTemperature) {
      correctedTemperature += 0.5f * (displayTemperature - correctedTemperature); // 减少跳变
    } else { // correctedTemperature >= displayTemperature
      // Here the output is more than 0.3 above the target; it drops to the target only if the
      // target is not below the compensated reading.
      if (displayTemperature >= temperature + compensation) {
        correctedTemperature = displayTemperature + randomOffset();
      }
    }

    // A compensated reading above the target overrides every branch above.
    float tt = temperature + compensation;
    if (tt > displayTemperature) {
      correctedTemperature = tt;
    }
  }

  // values below 36.45 are raised stepwise and switch the protection on
  public float adjustDisplayTemperature(float temperature) {
    // Inputs under 35.9 are first replaced by a random value in [35.9, 36.0), so they then take
    // the +0.25 step. Example: 36.2 is at most 36.25, so it returns about 36.4; 36.5 returns
    // unchanged and leaves protection as it was.
    if (temperature < 35.9) {
      temperature = randomLowTemperature();
    }
    double value = temperature;
    if (value <= 36.45) {
      if (value <= 36.15) {
        temperature = (float) (value + 0.25);
      } else if (value <= 36.25) {
        temperature = (float) (value + 0.2);
      } else if (value <= 36.35) {
        temperature = (float) (value + 0.15);
      } else if (value <= 36.45) {
        temperature = (float) (value + 0.1);
      }
      protection = true;
    }
    return temperature;
  }

  /**
   * Each field reads key index plus name, with its current value as the default, so missing keys
   * leave fields unchanged. Keys must match savePreferences; temperatureStatus and
   * startTemperature are not stored.
   */
  public void loadPreferences(String index) {
    predictCount = CommonFunction.getIntPreferenceValue(index + "numPredict", predictCount);
    predictSum = CommonFunction.getFloatPreferenceValue(index + "sumPredict", predictSum);
    noAlgorithm = CommonFunction.getBooleanPreferenceValue(index + "doNotUseAlgorithm", noAlgorithm);

    firstStablePeriod = CommonFunction.getBooleanPreferenceValue(index + "firstTimeEnterPredictStablePeriod", firstStablePeriod);
    patchShortOffbody = CommonFunction.getBooleanPreferenceValue(index + "patchShortOffbody", patchShortOffbody);
    patchShortOnBodyTime = CommonFunction.getLongPreferenceValue(index + "patchShortOnBodyTime", patchShortOnBodyTime);

    alreadyStableTime = CommonFunction.getLongPreferenceValue(index + "temperatureAlreadyStableTime", alreadyStableTime);
    stableStartTime = CommonFunction.getLongPreferenceValue(index + "temperatureStableStartTime", stableStartTime);
    temperatureStable = CommonFunction.getBooleanPreferenceValue(index + "temperatureStable", temperatureStable);
    stableStartValue = CommonFunction.getFloatPreferenceValue(index + "temperatureStartValue", stableStartValue);
    alreadyStabled = CommonFunction.getBooleanPreferenceValue(index + "temperatureAlreadyStabled", alreadyStabled);
    timeStartOnBody = CommonFunction.getLongPreferenceValue(index + "timeStartOnBody", timeStartOnBody);

    algorithmStartValue = CommonFunction.getFloatPreferenceValue(index + "algorithmStartValue", algorithmStartValue);
    ambientTemperature = CommonFunction.getFloatPreferenceValue(index + "ambientTemperature", ambientTemperature);

    continuousIncreaseCount = CommonFunction.getIntPreferenceValue(index + "numContinuousIncreasedTemperature", continuousIncreaseCount);

    displayTemperature = CommonFunction.getFloatPreferenceValue(index + "temperaturePredictionDisplay", displayTemperature);

    patchOnBody = CommonFunction.getBooleanPreferenceValue(index + "patchOnbody", patchOnBody);

    temperatureAbnormal = CommonFunction.getBooleanPreferenceValue(index + "mIsTemperatureAbnormal", temperatureAbnormal);
    compensation = CommonFunction.getFloatPreferenceValue(index + "mCompensation", compensation);

    correctedTemperature = CommonFunction.getFloatPreferenceValue(index + "mlatestCorrectedTemperature", correctedTemperature);
    rawTemperature = CommonFunction.getFloatPreferenceValue(index + "mlatestRAWTemperature", rawTemperature);

    latestUpdateTime = CommonFunction.getLongPreferenceValue(index + "mlatestUpdateTime", latestUpdateTime);

    protection = CommonFunction.getBooleanPreferenceValue(index + "doProtection", protection);

    // A model already in memory is kept, not reloaded.
    if (warmupModel == null) {
      warmupModel = new WarmupModel();
      warmupModel.load(index);
    }
  }

  public void savePreferences(String index) {
    CommonFunction.saveIntPreferenceValue(index + "numPredict", predictCount);
    CommonFunction.saveFloatPreferenceValue(index + "sumPredict", predictSum);
    CommonFunction.saveBooleanPreferenceValue(index + "doNotUseAlgorithm", noAlgorithm);

    CommonFunction.saveBooleanPreferenceValue(index + "firstTimeEnterPredictStablePeriod", firstStablePeriod);
    CommonFunction.saveBooleanPreferenceValue(index + "patchShortOffbody", patchShortOffbody);
    CommonFunction.saveLongPreferenceValue(index + "patchShortOnBodyTime", patchShortOnBodyTime);

    CommonFunction.saveLongPreferenceValue(index + "temperatureAlreadyStableTime", alreadyStableTime);
    CommonFunction.saveLongPreferenceValue(index + "temperatureStableStartTime", stableStartTime);
    CommonFunction.saveBooleanPreferenceValue(index + "temperatureStable", temperatureStable);
    CommonFunction.saveFloatPreferenceValue(index + "temperatureStartValue", stableStartValue);
    CommonFunction.saveBooleanPreferenceValue(index + "temperatureAlreadyStabled", alreadyStabled);
    CommonFunction.saveLongPreferenceValue(index + "timeStartOnBody", timeStartOnBody);

    CommonFunction.saveFloatPreferenceValue(index + "algorithmStartValue", algorithmStartValue);
    CommonFunction.saveFloatPreferenceValue(index + "ambientTemperature", ambientTemperature);

    CommonFunction.saveIntPreferenceValue(index + "numContinuousIncreasedTemperature", continuousIncreaseCount);
    CommonFunction.saveFloatPreferenceValue(index + "temperaturePredictionDisplay", displayTemperature);

    CommonFunction.saveBooleanPreferenceValue(index + "patchOnbody", patchOnBody);
    CommonFunction.saveBooleanPreferenceValue(index + "mIsTemperatureAbnormal", temperatureAbnormal);
    CommonFunction.saveFloatPreferenceValue(index + "mCompensation", compensation);

    CommonFunction.saveFloatPreferenceValue(index + "mlatestCorrectedTemperature", correctedTemperature);
    CommonFunction.saveFloatPreferenceValue(index + "mlatestRAWTemperature", rawTemperature);

    CommonFunction.saveLongPreferenceValue(index + "mlatestUpdateTime", latestUpdateTime);

    CommonFunction.saveBooleanPreferenceValue(index + "doProtection", protection);
    if (warmupModel != null) {
      warmupModel.save(index);
    }
  }

  /**
   * 0 counts as unset, so the first reading seeds the value. With compensation 0.28: 25.0 sets
   * 25.28, and a later 24.5 lowers it to 24.78.
   */
  public void updateAmbient(float temperature) {
    if (ambientTemperature == 0) {
      ambientTemperature = temperature + compensation;
    }
    float t = temperature + compensation;
    if (t < ambientTemperature) {
      ambientTemperature = t;
    }
  }

  /**
   * Keeps compensation, ambientTemperature, timeStartOnBody, the stable start values and the last
   * raw, corrected and update values, so the next reading is still compared with the previous one.
   */
  public void reset() {
    patchOnBody = false;
    noAlgorithm = false;
    temperatureStable = false;
    alreadyStabled = false;
    alreadyStableTime = 0;
    patchShortOffbody = false;
    patchShortOnBodyTime = 0;

    predictCount = 0;
    predictSum = 0;
    displayTemperature = 0;

    temperatureAbnormal = false;
    firstStablePeriod = false;

    temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
    warmupModel = null;
    continuousIncreaseCount = 0;

    protection = false;

    startTemperature = 0;
  }

  public VDIType.TEMPERATURE_STATUS getTemperatureStatus() {
    return temperatureStatus;
  }


  /**
   * passedTime is in seconds; samples start at minute 15 (930 s gives 15), and warmupModel must
   * exist here.
   */
  public void updateWarmupLimit(float temperature, long passedTime) {
    int passedMinutes = (int) (passedTime / 60);
    if (passedMinutes >= 15) {
      warmupModel.addSample(correctedTemperature, passedMinutes, temperature);
    }
  }

  /**
   * nextFloat is in [0, 1), so the offset lies in [-0.05, 0.05).
   */
  public float randomOffset() {
    return (new Random()).nextFloat() / 10 - 0.05f;
  }

  public float randomLowTemperature() {
    return (new Random()).nextFloat() / 10 + 35.9f;
  }

  /**
   * Null until four rises in a row or a load, and again after reset; the accessors below treat
   * null as no model.
   */
  public WarmupModel warmupModel;

  public float loadRawTemperature(String index) {
    return CommonFunction.getFloatPreferenceValue(index + "mlatestRAWTemperature", rawTemperature);
  }

  public long loadLatestUpdateTime(String index) {
    return CommonFunction.getLongPreferenceValue(index + "mlatestUpdateTime", latestUpdateTime);
  }

  /**
   * Returns 0 without a model; getPredictedTemperature consults it only after isWarmupFinished.
   */
  public float predictWarmup(float temperature) {
    if (warmupModel == null) {
      return 0;
    }
    return warmupModel.averageForTemperature(temperature);
  }

  public boolean isWarmupFinished() {
    if (warmupModel == null) {
      return false;
    }
    return warmupModel.isFinished();
  }



}
