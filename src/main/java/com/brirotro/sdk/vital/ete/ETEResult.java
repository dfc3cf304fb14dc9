package com.brirotro.sdk.vital.ete;

import fi.firstbeat.ete.ETEresults;

import java.io.Serializable;

/**
 * Engine results converted to plain units; fields marked with a divisor are divided by it when
 * built from raw engine output.
 */
public class ETEResult implements Serializable {
    private static final long serialVersionUID = -8101383555809943918L;
    /**
     * Transient, so the timestamp is not serialized and an instance read back from a stream holds
     * 0 rather than -1.
     */
    public transient long dataTimeStamp = -1;// timestamp of the data, mills.

    /**
     * Heart Rate
     */
    public int ETEcorrectedHr;
    /**
     * Artifact Value
     * Artifact %
     */
    public int ETEartifactPercent;
    /**
     * Resting Heart Rate
     */
    public int ETEminimalHr;
    /**
     * Maximal heart rate
     */
    public int ETEmaximalHr;
    /**
     * Effective Oxygen Consumption
     * EPOC
     * result /65536
     */
    public float ETEepoc;//result /65536
    /**
     * Current session peak training load of the day
     * PTL
     * result /65536
     */
    public float ETEtrainingLoadPeak;
    /**
     * Current session post exercise
     * PERE
     * result /10
     */
    public float ETEtrainingEffect;
    /**
     * Current session energy expenditure
     * EE
     * result /65536
     */
    public float ETEenergyExpenditure;
    /**
     * Daily cumulative energy expenditure
     * dCEE
     * result/65536
     */
    public int ETEenergyExpenditureCumulative;
    /**
     * Maximal Oxygen Uptake
     * VO2max
     * result /65536
     */
    public float ETEmaximalMET;
    /**
     * Maximal Oxygen Uptake Test Duration
     * VO2max test duration
     */
    public int ETEmaximalMETminutes;
    /**
     * Relax state (real-time)
     */
    public int ETErelaxStressIntensity;
    /**
     * Current State (real-time)
     * The state presently calculated
     */
    public int ETEcurrentState;
    /**
     * Stress (real-time)
     */
    public int ETEstressBalance;
    /**
     * Respiration Rate
     * result /65536
     */
    public int ETErespirationRate;
    /**
     * Sleep
     * Activity Score
     */

    public int ETEactivityScore;
    /**
     * Sleep
     * Sleep Quality Index
     */
    public int ETEsleepQualityIndex;
    /**
     * Sleep
     * Maximum Sleep Quality Index
     */
    public int ETEmaxSleepQualityIndex;
    /**
     * Sleep
     * Nightly Sleep Start Hour
     */
    public int ETEsleepStart;
    /**
     * Sleep
     * Nightly Sleep End Hour
     */
    public int ETEsleepEnd;
    /**
     * Maximal Oxygen Uptake
     * VO2max, Completion
     * % of test completed
     */
    public int ETEmaximalMETpercentage;
    /**
     * Sleep
     * Mean MAD
     * result /65536
     */
    public int ETEmeanMAD;
    /**
     * Sleep
     * Nightly Sleep Preliminary Final Hour
     */
    public int ETEsleepEndCandidate;

    public ETEResult(ETEresults etEresults, long currTime) {
        this.dataTimeStamp = currTime;
        this.ETEcorrectedHr = etEresults.ETEcorrectedHr;
        this.ETEartifactPercent = etEresults.ETEartifactPercent;
        this.ETEminimalHr = etEresults.ETEminimalHr;
        this.ETEmaximalHr = etEresults.ETEmaximalHr;
        // Fixed-point 16.16 values become floats: a raw 98304 gives 98304 / 65536 = 1.5.
        this.ETEepoc = etEresults.ETEepoc / 65536f;
        this.ETEtrainingLoadPeak = etEresults.ETEtrainingLoadPeak / 65536f;
        // Training effect arrives in tenths: a raw 27 becomes 2.7.
        this.ETEtrainingEffect = etEresults.ETEtrainingEffect / 10f;
        this.ETEenergyExpenditure = etEresults.ETEenergyExpenditure / 65536f;
        // Integer division drops the fraction: a raw 100000 gives 1, not 1.53.
        this.ETEenergyExpenditureCumulative = etEresults.ETEenergyExpenditureCumulative / 65536;
        this.ETEmaximalMET = etEresults.ETEmaximalMET / 65536f;
        this.ETEmaximalMETminutes = etEresults.ETEmaximalMETminutes;
        this.ETErelaxStressIntensity = etEresults.ETErelaxStressIntensity;
        this.ETEcurrentState = etEresults.ETEcurrentState;
        this.ETEstressBalance = etEresults.ETEstressBalance;
        // Stored as int, so respiration rate keeps whole breaths only; a raw 1048576 gives 16.
        this.ETErespirationRate = etEresults.ETErespirationRate / 65536;
        this.ETEactivityScore = etEresults.ETEactivityScore;
        this.ETEsleepQualityIndex = etEresults.ETEsleepQualityIndex;
        this.ETEmaxSleepQualityIndex = etEresults.ETEmaxSleepQualityIndex;
        this.ETEsleepStart = etEresults.ETEsleepStart;
        this.ETEsleepEnd = etEresults.ETEsleepEnd;
        this.ETEmaximalMETpercentage = etEresults.ETEmaximalMETpercentage;
        // Mean MAD is truncated to a whole number the same way.
        this.ETEmeanMAD = etEresults.ETEmeanMAD / 65536;
        this.ETEsleepEndCandidate = etEresults.ETEsleepEndCandidate;
    }

    /**
     * Leaves every field at zero except dataTimeStamp, which stays -1.
     */
    public ETEResult() {
    }

    @Override
    public String toString() {
        return "ETEResult{" +
                "dataTimeStamp=" + dataTimeStamp +
                ", ETEcorrectedHr=" + ETEcorrectedHr +
                ", ETEartifactPercent=" + ETEartifactPercent +
                ", ETEminimalHr=" + ETEminimalHr +
                ", ETEmaximalHr=" + ETEmaximalHr +
                ", ETEepoc=" + ETEepoc +
                ", ETEtrainingLoadPeak=" + ETEtrainingLoadPeak +
                ", ETEtrainingEffect=" + ETEtrainingEffect +
                ", ETEenergyExpenditure=" + ETEenergyExpenditure +
                ", ETEenergyExpenditureCumulative=" + ETEenergyExpenditureCumulative +
                ", ETEmaximalMET=" + ETEmaximalMET +
                ", ETEmaximalMETminutes=" + ETEmaximalMETminutes +
                ", ETErelaxStressIntensity=" + ETErelaxStressIntensity +
                ", ETEcurrentState=" + ETEcurrentState +
                ", ETEstressBalance=" + ETEstressBalance +
                ", ETErespirationRate=" + ETErespirationRate +
                ", ETEactivityScore=" + ETEactivityScore +
                ", ETEsleepQualityIndex=" + ETEsleepQualityIndex +
                ", ETEmaxSleepQualityIndex=" + ETEmaxSleepQualityIndex +
                ", ETEsleepStart=" + ETEsleepStart +
                ", ETEsleepEnd=" + ETEsleepEnd +
                ", ETEmaximalMETpercentage=" + ETEmaximalMETpercentage +
                ", ETEmeanMAD=" + ETEmeanMAD +
                ", ETEsleepEndCandidate=" + ETEsleepEndCandidate +
                '}';
    }
}
