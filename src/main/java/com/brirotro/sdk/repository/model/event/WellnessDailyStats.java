/*
 * Carries one day of aggregated wellness figures, covering heart rate, stress, recovery, calories,
 * minute counts, respiration rate and sleep, as private fields with a plain getter and setter
 * each. Nothing is computed here: every value is stored exactly as its setter receives it. All
 * fields are primitives, so a value never set reads as 0 or 0.0 rather than null, and callers
 * cannot tell it apart from a real zero.
 */
package com.brirotro.sdk.repository.model.event;

public class WellnessDailyStats {

    /**
     * HR min
     */
    private int lowestHeartRate;
    /**
     * HR max
     */
    private int highestHeartRate;
    /**
     * HR mean
     */
    private int averageHeartRate;

    /**
     * Stress values are doubles while heart rates are ints, so the dailyStress, lowestStress and
     * highestStress trio keeps fractions that the int fields would drop.
     */
    private double dailyStress;
    private double lowestStress;
    private double highestStress;

    /**
     * No setter compares lowestRecover with highestRecover, so keeping lowest not above highest is
     * up to the caller.
     */
    private double dailyRecover;
    private double lowestRecover;
    private double highestRecover;

    /**
     * total active calories
     */
    private double activeCalories;
    /**
     * lowestCalories and highestCalories are stored independently of activeCalories; the class
     * derives none of them from the others.
     */
    private double lowestCalories;
    private double highestCalories;

    /**
     * Minute counts are ints, so a fractional duration must be converted by the caller, e.g. (int)
     * 12.9 truncates to 12.
     */
    private int activeMinutes;
    private int recoverMinutes;
    private int stressMinutes;
    /**
     * Respiration rates are ints like the heart rates, with no ordering kept between lowest,
     * average and highest.
     */
    private int lowestRespirationRate;
    private int highestRespirationRate;
    private int averageRespirationRate;
    /**
     * Sleep values are doubles; this class attaches no unit to them.
     */
    private double sleepDuration;
    private double sleepRecover;

    public double getActiveCalories() {
        return activeCalories;
    }

    public int getActiveMinutes() {
        return activeMinutes;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public int getAverageRespirationRate() {
        return averageRespirationRate;
    }

    public double getDailyRecover() {
        return dailyRecover;
    }

    public double getDailyStress() {
        return dailyStress;
    }

    public double getHighestCalories() {
        return highestCalories;
    }

    public int getHighestHeartRate() {
        return highestHeartRate;
    }

    public double getHighestRecover() {
        return highestRecover;
    }

    public int getHighestRespirationRate() {
        return highestRespirationRate;
    }

    public double getHighestStress() {
        return highestStress;
    }

    public double getLowestCalories() {
        return lowestCalories;
    }

    public int getLowestHeartRate() {
        return lowestHeartRate;
    }

    public double getLowestRecover() {
        return lowestRecover;
    }

    public int getLowestRespirationRate() {
        return lowestRespirationRate;
    }

    public double getLowestStress() {
        return lowestStress;
    }

    public int getRecoverMinutes() {
        return recoverMinutes;
    }

    public double getSleepDuration() {
        return sleepDuration;
    }

    public double getSleepRecover() {
        return sleepRecover;
    }

    public int getStressMinutes() {
        return stressMinutes;
    }

    public void setActiveCalories(double activeCalories) {
        this.activeCalories = activeCalories;
    }

    public void setActiveMinutes(int activeMinutes) {
        this.activeMinutes = activeMinutes;
    }

    /**
     * Takes an int, so a computed mean such as 71.6 must be converted by the caller: (int) 71.6
     * gives 71, while (int) Math.round(71.6) gives 72.
     */
    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setAverageRespirationRate(int averageRespirationRate) {
        this.averageRespirationRate = averageRespirationRate;
    }

    public void setDailyRecover(double dailyRecover) {
        this.dailyRecover = dailyRecover;
    }

    public void setDailyStress(double dailyStress) {
        this.dailyStress = dailyStress;
    }

    public void setHighestCalories(double highestCalories) {
        this.highestCalories = highestCalories;
    }

    /**
     * Stores the value without comparing it to lowestHeartRate or averageHeartRate.
     */
    public void setHighestHeartRate(int highestHeartRate) {
        this.highestHeartRate = highestHeartRate;
    }

    public void setHighestRecover(double highestRecover) {
        this.highestRecover = highestRecover;
    }

    public void setHighestRespirationRate(int highestRespirationRate) {
        this.highestRespirationRate = highestRespirationRate;
    }

    public void setHighestStress(double highestStress) {
        this.highestStress = highestStress;
    }

    public void setLowestCalories(double lowestCalories) {
        this.lowestCalories = lowestCalories;
    }

    public void setLowestHeartRate(int lowestHeartRate) {
        this.lowestHeartRate = lowestHeartRate;
    }

    public void setLowestRecover(double lowestRecover) {
        this.lowestRecover = lowestRecover;
    }

    public void setLowestRespirationRate(int lowestRespirationRate) {
        this.lowestRespirationRate = lowestRespirationRate;
    }

    public void setLowestStress(double lowestStress) {
        this.lowestStress = lowestStress;
    }

    public void setRecoverMinutes(int recoverMinutes) {
        this.recoverMinutes = recoverMinutes;
    }

    public void setSleepDuration(double sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setSleepRecover(double sleepRecover) {
        this.sleepRecover = sleepRecover;
    }

    public void setStressMinutes(int stressMinutes) {
        this.stressMinutes = stressMinutes;
    }
}
