/*
 * Turns each reading into a corrected temperature through updateTemperature, which picks a
 * strategy by the seconds since timeStartOnBody. A TemperatureTrend, fed with compensated readings
 * from the start of the latest rise, supplies the early predictions and the baseline for
 * displayTemperature. Each call runs in a fixed order: ambient minimum; then off-body reset,
 * warmup detection or a phase prediction; then the stability check and the final correction. Last,
 * it stores algorithmStartValue, rawTemperature and latestUpdateTime as the previous values for
 * the next call.
 */
package com.brirotro.sdk.temperature;

import com.brirotro.vdireader.VDIType;

/**
 * This is the core implementation of temperature correction algorithm during warmup.
 */
public class WarmupTemperaturePredictor extends TemperaturePredictor{


  public WarmupTemperaturePredictor() {
    super();
  }



  /**
   * After the base counting, the first rise restarts the trend at time 0, and later rises add
   * samples at the seconds since timeStartOnBody; readings that do not rise add none.
   */
  @Override
  public void updateWarmupState(float temperature, long currentTime) {
    super.updateWarmupState(temperature, currentTime);

    if (trend == null) {
      trend = new TemperatureTrend();
    }
    if (continuousIncreaseCount == 1) {
      trend.reset();
      trend.addSample(temperature + getCompensation(), 0);
    } else if (continuousIncreaseCount > 1) {
      trend.addSample(temperature + getCompensation(), (int)((currentTime - timeStartOnBody) / 1000));
    }
  }

  @Override
  public void updateWarmupStateAndCorrect(float temperature, long currentTime) {
    super.updateWarmupStateAndCorrect(temperature, currentTime);

    if (trend == null) {
      trend = new TemperatureTrend();
    }
    if (continuousIncreaseCount == 1) {
      trend.reset();
      trend.addSample(temperature + getCompensation(), 0);
    } else if (continuousIncreaseCount > 1) {
      trend.addSample(temperature + getCompensation(), (int)((currentTime - timeStartOnBody) / 1000));
    }
  }

  public TemperatureTrend trend;

  @Override
  public void updatePredictionState(float temperature, long currentTime) {
    super.updatePredictionState(temperature, currentTime);
  }

  @Override
  public void savePreferences(String index) {
    super.savePreferences(index);
    if (trend != null) {
      trend.saveData(index);
    }
  }

  @Override
  public void loadPreferences(String index) {
    super.loadPreferences(index);
    // A trend already in memory is kept and not reloaded.
    if (trend == null) {
      trend = new TemperatureTrend();
      trend.loadData(index);
    }
  }

  @Override
  public void reset() {
    super.reset();
    // Dropping the trend lets the next warmup update create a fresh one.
    if (trend != null) {
      trend.reset();
      trend = null;
    }
  }



  public void updateTemperature(float temperature, long currentTime) {

    temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;

    updateAmbient(temperature); // always record the minimum value

    // Below BASE_TEMP the device counts as off body: session state is cleared and the reading
    // passes through with compensation.
    if (temperature < TemperatureConstants.BASE_TEMP) {
      reset();
      updateCorrectedTemperature(temperature);
    } else {
      if (!patchOnBody){
	// This is first time come into warmup
	if (ambientTemperature < TemperatureConstants.BASE_TEMP ){
	  updateWarmupStateAndCorrect(temperature, currentTime);
	} else {
	  updateWarmupState(temperature, currentTime);
	  updateCorrectedTemperature(temperature);
	}
      } else { // patchOnBody
	// Seconds since the latest run of rises began; every on-body reading adds a trend sample.
	long passedTime = (currentTime - timeStartOnBody) / 1000;
	trend.addSample(temperature + getCompensation(), (int) passedTime);

	// This is warmupping period
	updateStartTemperature(passedTime);
	// Order matters: the start value feeds displayTemperature, and the drop check must compare
	// with rawTemperature before it is overwritten at the end.
	updateDisplayTemperature(passedTime, temperature);
	checkSuddenDrop(temperature, passedTime);

	// After a sudden drop, prediction is skipped and readings pass through with NORMAL status.
	if (noAlgorithm) {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

	  updateCorrectedTemperature(temperature);
	} else { // !noAlgorithm
      // Phases by elapsed time: trend rise, ramp to displayTemperature, pull toward it,
      // stable-range interpolation, then time-based catch-up.
      if (passedTime < TemperatureConstants.WINDOW_6MIN) {
        predictRise(temperature, currentTime);
      } else if (passedTime >= TemperatureConstants.WINDOW_6MIN && passedTime <= TemperatureConstants.WINDOW_7MIN) {
        predictPlateau(temperature, currentTime);
      } else if (passedTime <= TemperatureConstants.WINDOW_13MIN && passedTime > TemperatureConstants.WINDOW_7MIN) {
        updatePredictionState(temperature, currentTime);
      } else if (passedTime > TemperatureConstants.WINDOW_13MIN && passedTime <= TemperatureConstants.WINDOW_40MIN) {
        predictStableRange(temperature, currentTime);
      } else {
        predictByTime(temperature, currentTime, passedTime);
      }
	}

	// update warmup limit
	updateWarmupLimit(temperature, passedTime);
      }

      updateStableState(temperature, currentTime, 0.1f, 180);

      // Stability first reached more than 540 s after timeStartOnBody is discarded, so only
      // earlier stability drives the final correction.
      if (alreadyStabled && patchOnBody) {
        long offBodyTime = 540 * 1000;
        if ((alreadyStableTime - timeStartOnBody) / 1000 > (offBodyTime / 1000)) {
	  alreadyStabled = false;
	  temperatureStable = false;
        }
      }

      updateFinalCorrection(temperature, currentTime, 180);
    }


    // These must come last, because the next call treats them as the previous output, reading and
    // time.
    algorithmStartValue = correctedTemperature;
    rawTemperature = temperature;
    latestUpdateTime = currentTime;
  }

  // averages the trend baseline of the first samples between 360s and 420s
  public final void updateStartTemperature(long passedTime) {
    // predictCount <= 3 admits at most four samples; predictions of 36.0 and 36.2 average to 36.1.
    if (passedTime >= 360 && passedTime <= 420) {
      if (predictCount <= 3) {
        predictCount++;
        predictSum += (float) trend.predictTemperature();
        startTemperature = predictSum / predictCount;
      }
    }
    if (passedTime > 420 && passedTime <= 480 && predictCount == 0) {
      startTemperature = (float) (trend.predictTemperature());
    }
  }

  public final void updateDisplayTemperature(long passedTime, float temperature) {
    // Runs from 360 s until adjustDisplayTemperature sets protection, which happens for any result
    // up to 36.45. A start of 36.1 gives 36.35 and stops further changes; a start of 34.0 with a
    // reading of 34.8 gives 36.05, then 36.3.
    if (!protection &&
				passedTime >= 360){
      if (passedTime >= 360 && passedTime <= 480){
        if (startTemperature  < 35) {
          displayTemperature = temperature + 1.25f;
        } else if (startTemperature <= 42.0){
          displayTemperature = startTemperature;
        } else {
          displayTemperature = 42.0f;
        }

        displayTemperature = adjustDisplayTemperature(displayTemperature);
      }

      if (passedTime > 480 && startTemperature == 0) {
        startTemperature = (float) (trend.predictTemperature());
        displayTemperature = startTemperature;
        if (displayTemperature > 42.0) {
          displayTemperature = 42.0f;
        }
        displayTemperature = adjustDisplayTemperature(displayTemperature);
      }
    }
  }

  // a sudden drop of the raw temperature disables the algorithm until it rises again
  public final void checkSuddenDrop(float temperature, long passedTime) {
    // A fall of at least MIN_STEP from the previous reading sets the flag, and inside the
    // stable-range window it also flags a short removal; small falls leave the flag as it was.
    if (temperature <= rawTemperature - TemperatureConstants.MIN_STEP) {
      noAlgorithm = true;

      if (passedTime > TemperatureConstants.WINDOW_13MIN && passedTime <= TemperatureConstants.WINDOW_40MIN) {
        patchShortOffbody = true;
      }
    } else if (temperature > rawTemperature) {
      noAlgorithm = false;
    }
  }

  public final void updateFinalCorrection(float temperature, long currentTime, int timeCheck) {
    // Within TIME_3MIN of stability, the output moves the elapsed fraction of the way from the
    // last output to the compensated reading: halfway, 36.0 toward 36.4 gives 36.2. The start is
    // the previous output, so the steps compound.
    if (alreadyStabled) {
      temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

      long duration = currentTime - alreadyStableTime;
      if ((duration > (TemperatureConstants.TIME_3MIN * 1000)) || (timeCheck == 90)) {
	updateCorrectedTemperature(temperature);
	return;
      }

      float endValue = temperature + getCompensation();
      correctedTemperature =  algorithmStartValue + (endValue - algorithmStartValue) * duration / (TemperatureConstants.TIME_3MIN * 1000);
    }
  }

  public final void predictByTime(float temperature, long currentTime, long passedTime) {
    temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

    float endValue = temperature + getCompensation();
    // Otherwise, for TIME_10MIN after the WINDOW_40MIN mark, the output moves by the elapsed
    // fraction of that span: halfway, 37.2 toward 36.4 gives 36.8, kept because it is still 0.4
    // away.
    if (endValue + 0.3 >= correctedTemperature && correctedTemperature >= endValue - 0.3) {
      updateCorrectedTemperature(temperature);
    } else {
      if (passedTime <= (TemperatureConstants.WINDOW_40MIN + TemperatureConstants.TIME_10MIN))  {
	correctedTemperature = algorithmStartValue + (endValue - algorithmStartValue) * (currentTime -
			(timeStartOnBody + 1000 * TemperatureConstants.WINDOW_40MIN)) / (TemperatureConstants.TIME_10MIN * 1000);
	if (endValue + 0.3 >= correctedTemperature && correctedTemperature >= endValue - 0.3) {
	  updateCorrectedTemperature(temperature);
	}
      } else {
	updateCorrectedTemperature(temperature);
      }
    }
  }

  public final void updatePatchShortOnBodyTime(long currentTime) {
    // Holds the re-attach time at the WINDOW_13MIN mark at least; a flagged removal moves it to
    // now, so any later time means the device came back in this phase.
    if (patchShortOnBodyTime < (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_13MIN)) {
      patchShortOnBodyTime = timeStartOnBody + 1000 * TemperatureConstants.WINDOW_13MIN;
    }

    if (patchShortOffbody) {
      patchShortOffbody = false;
      patchShortOnBodyTime = currentTime;
    }
  }

  public final void predictStableRange(float temperature, long currentTime) {
    temperatureStatus = VDIType.TEMPERATURE_STATUS.NORMAL;

    updatePatchShortOnBodyTime(currentTime);
	// patch was shortly off body
	if (patchShortOnBodyTime > timeStartOnBody + 1000 * TemperatureConstants.WINDOW_13MIN) {
	  if (patchShortOnBodyTime < (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_40MIN -
					  180000L)) {
	    predictRecovering(temperature, currentTime);
	  } else {
	    predictDecline(temperature, currentTime);
	  }
	} else { // no off on body
	  predictLinear(temperature, currentTime);
	}
  }

  public final void predictRecovering(float temperature, long currentTime) {
    float endValue = temperature + getCompensation();

    // For the first 180 s the output ramps toward displayTemperature, and a compensated reading at
    // or above it takes over. After that it steps by the gap between the reading and
    // displayTemperature, scaled by the time since the last reading over the rest of the window,
    // and snaps to the reading once at most 0.05 above it.
    long timePassed = currentTime - patchShortOnBodyTime;

    if (timePassed <= 180000L) {
      correctedTemperature = algorithmStartValue + (displayTemperature - algorithmStartValue)
              * timePassed / (1000 * TemperatureConstants.TIME_3MIN);
      if (endValue >= correctedTemperature) {
	updateCorrectedTemperature(temperature);
      }
    } else {
      correctedTemperature = algorithmStartValue + (endValue - displayTemperature) * (currentTime - latestUpdateTime)
              / (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_40MIN - patchShortOnBodyTime - 1000 * TemperatureConstants.TIME_3MIN);

      if (endValue + 0.05 >= correctedTemperature) {
	correctedTemperature = endValue;
      }
    }
  }

  public final void predictDecline(float temperature, long currentTime) {
    // Moves toward displayTemperature by the time since re-attach over the span to the
    // WINDOW_40MIN mark; a reading at or above the result wins.
    float endValue = temperature + getCompensation();
    correctedTemperature = algorithmStartValue + (displayTemperature - algorithmStartValue) * (currentTime - patchShortOnBodyTime)
            / (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_40MIN - patchShortOnBodyTime);

    if (endValue >= correctedTemperature) {
      updateCorrectedTemperature(temperature);
    }
  }

  public final void predictLinear(float temperature, long currentTime) {
    // On this path patchShortOnBodyTime equals the WINDOW_13MIN mark, so each reading moves the
    // output by its time gap over the 13-to-40 span.
    float endValue = temperature + getCompensation();
    correctedTemperature = algorithmStartValue + (endValue - algorithmStartValue) * (currentTime - latestUpdateTime)
            / (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_40MIN - patchShortOnBodyTime);

    if (endValue + 0.05 >= correctedTemperature) {
      correctedTemperature = endValue;
    }
  }

  public final void predictPlateau(float temperature, long currentTime) {
    // Each reading covers its share of the time left to the WINDOW_7MIN mark: 35.0 toward 36.4,
    // with 10 s elapsed of the 30 s left, gives about 35.47.
    if (algorithmStartValue < TemperatureConstants.THRESHOLD_TEMP) {
      algorithmStartValue = TemperatureConstants.THRESHOLD_TEMP;
    }

    temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;

    float endValue = algorithmStartValue + (displayTemperature - algorithmStartValue) * (currentTime - latestUpdateTime)
            / (timeStartOnBody + 1000 * TemperatureConstants.WINDOW_7MIN - latestUpdateTime);

    correctedTemperature = endValue;

    if (temperature + getCompensation() >= correctedTemperature) {
      updateCorrectedTemperature(temperature);
    }
  }

  public final void predictRise(float temperature, long currentTime) {
    temperatureStatus = VDIType.TEMPERATURE_STATUS.WARMUP;

    // Uses the trend's prediction unless the compensated reading is at least as high.
    correctedTemperature = (float) (trend.predictTemperature());
    if (temperature + getCompensation() >= correctedTemperature) {
      updateCorrectedTemperature(temperature);
    }
  }


}
