/*
 * Interpolates 1 - e^(-x/damping) * cos(frequency * x), starting at 0 and, for positive damping,
 * oscillating about 1 with shrinking swings.
 */
package com.brirotro.sdk.callbacks;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

  public double damping;
  public double frequency;

  public DampedCosineInterpolator(double damping, double frequency) {
    this.damping = damping;
    this.frequency = frequency;
  }

  @Override
  public float getInterpolation(float x) {
    return (float) (1 - Math.pow(Math.E, -x / damping) * Math.cos(frequency * x));
  }

}
