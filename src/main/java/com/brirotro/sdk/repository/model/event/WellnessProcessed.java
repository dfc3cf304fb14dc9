/*
 * Extends Event with the processed wellness metrics of one result: heart-rate bounds, training and
 * energy figures, stress and respiration values, activity state and sleep flags, each in a private
 * field with a plain getter and setter. Only maximalMET is a double; the rest are ints or
 * booleans, so unset values read as 0 or false. The class does no computation or validation, and
 * its boolean flags use is-prefixed getters, which JavaBeans-style mappers expose as properties
 * named sleepStart, sleepEnd and sleepEndCandidate.
 */
package com.brirotro.sdk.repository.model.event;

import com.brirotro.sdk.repository.model.Event;

public class WellnessProcessed extends Event {

    /**
     * Stored as an int, so a value like 12.5 must be rounded by the caller, and no range check
     * holds it within 0 to 100.
     */
    private int artifactPercent;
    /**
     * The only floating-point field; maximalMETminutes and maximalMETpercentage are ints set
     * separately, not derived from it.
     */
    private double maximalMET;
    /**
     * 运动效果
     */
    private int trainingEffect;
    /**
     * 锻炼负荷峰值
     */
    private int trainingLoadPeak;
    private int epoc;
    private int activityScore;
    private int stressBalance;
    private int maximalMETminutes;
    private int maximalMETpercentage;
    /**
     * correctedHr, minimalHr and maximalHr are independent; no setter keeps minimalHr at or below
     * maximalHr.
     */
    private int correctedHr;
    private int minimalHr;
    private int maximalHr;
    /**
     * Current activity level
     */
    private int currentState;
    private int respirationRate;
    private int meanMAD;

    /**
     * intensity of detected relax and stress state(index)
     */
    private int relaxStressIntensity;
    /**
     * energyExpenditureCumulative is not summed here: setting energyExpenditure leaves it
     * unchanged, so the caller supplies the running total, e.g. 120 after samples of 50 and 70.
     */
    private int energyExpenditure;
    private int energyExpenditureCumulative;
    /**
     * flag indicate start of sleep
     */
    private boolean sleepStart;
    /**
     * flag indicate ending of sleep
     */
    private boolean sleepEnd;
    /**
     * sleepStart, sleepEnd and sleepEndCandidate are separate flags; the class allows any
     * combination, including all three true at once.
     */
    private boolean sleepEndCandidate;
    /**
     * maxSleepQualityIndex is not updated when sleepQualityIndex is set; each holds only what its
     * own setter stores.
     */
    private int sleepQualityIndex;
    private int maxSleepQualityIndex;

    public int getActivityScore() {
        return activityScore;
    }

    public int getArtifactPercent() {
        return artifactPercent;
    }

    public int getCorrectedHr() {
        return correctedHr;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getEnergyExpenditure() {
        return energyExpenditure;
    }

    public int getEnergyExpenditureCumulative() {
        return energyExpenditureCumulative;
    }

    public int getEpoc() {
        return epoc;
    }

    public int getMaxSleepQualityIndex() {
        return maxSleepQualityIndex;
    }

    public int getMaximalHr() {
        return maximalHr;
    }

    public double getMaximalMET() {
        return maximalMET;
    }

    public int getMaximalMETminutes() {
        return maximalMETminutes;
    }

    public int getMaximalMETpercentage() {
        return maximalMETpercentage;
    }

    public int getMeanMAD() {
        return meanMAD;
    }

    public int getMinimalHr() {
        return minimalHr;
    }

    public int getRelaxStressIntensity() {
        return relaxStressIntensity;
    }

    public int getRespirationRate() {
        return respirationRate;
    }

    public int getSleepQualityIndex() {
        return sleepQualityIndex;
    }

    public int getStressBalance() {
        return stressBalance;
    }

    public int getTrainingEffect() {
        return trainingEffect;
    }

    public int getTrainingLoadPeak() {
        return trainingLoadPeak;
    }

    /**
     * Returns false until setSleepEnd(true) is called, since the primitive field defaults to
     * false.
     */
    public boolean isSleepEnd() {
        return sleepEnd;
    }

    public boolean isSleepEndCandidate() {
        return sleepEndCandidate;
    }

    public boolean isSleepStart() {
        return sleepStart;
    }

    public void setActivityScore(int activityScore) {
        this.activityScore = activityScore;
    }

    public void setArtifactPercent(int artifactPercent) {
        this.artifactPercent = artifactPercent;
    }

    public void setCorrectedHr(int correctedHr) {
        this.correctedHr = correctedHr;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void setEnergyExpenditure(int energyExpenditure) {
        this.energyExpenditure = energyExpenditure;
    }

    public void setEnergyExpenditureCumulative(int energyExpenditureCumulative) {
        this.energyExpenditureCumulative = energyExpenditureCumulative;
    }

    public void setEpoc(int epoc) {
        this.epoc = epoc;
    }

    public void setMaxSleepQualityIndex(int maxSleepQualityIndex) {
        this.maxSleepQualityIndex = maxSleepQualityIndex;
    }

    public void setMaximalHr(int maximalHr) {
        this.maximalHr = maximalHr;
    }

    public void setMaximalMET(double maximalMET) {
        this.maximalMET = maximalMET;
    }

    public void setMaximalMETminutes(int maximalMETminutes) {
        this.maximalMETminutes = maximalMETminutes;
    }

    public void setMaximalMETpercentage(int maximalMETpercentage) {
        this.maximalMETpercentage = maximalMETpercentage;
    }

    public void setMeanMAD(int meanMAD) {
        this.meanMAD = meanMAD;
    }

    public void setMinimalHr(int minimalHr) {
        this.minimalHr = minimalHr;
    }

    public void setRelaxStressIntensity(int relaxStressIntensity) {
        this.relaxStressIntensity = relaxStressIntensity;
    }

    public void setRespirationRate(int respirationRate) {
        this.respirationRate = respirationRate;
    }

    public void setSleepEnd(boolean sleepEnd) {
        this.sleepEnd = sleepEnd;
    }

    public void setSleepEndCandidate(boolean sleepEndCandidate) {
        this.sleepEndCandidate = sleepEndCandidate;
    }

    public void setSleepQualityIndex(int sleepQualityIndex) {
        this.sleepQualityIndex = sleepQualityIndex;
    }

    public void setSleepStart(boolean sleepStart) {
        this.sleepStart = sleepStart;
    }

    public void setStressBalance(int stressBalance) {
        this.stressBalance = stressBalance;
    }

    public void setTrainingEffect(int trainingEffect) {
        this.trainingEffect = trainingEffect;
    }

    public void setTrainingLoadPeak(int trainingLoadPeak) {
        this.trainingLoadPeak = trainingLoadPeak;
    }
}
