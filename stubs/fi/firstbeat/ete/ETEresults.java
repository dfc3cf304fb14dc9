package fi.firstbeat.ete;

/**
 * Stand-in for the result record of the proprietary Firstbeat ETE engine (not available here).
 */
public class ETEresults {
    public int ETEcorrectedHr;
    public int ETEartifactPercent;
    public int ETEminimalHr;
    public int ETEmaximalHr;
    public int ETEepoc;
    public int ETEtrainingLoadPeak;
    public int ETEtrainingEffect;
    public int ETEenergyExpenditure;
    public int ETEenergyExpenditureCumulative;
    public int ETEmaximalMET;
    public int ETEmaximalMETminutes;
    public int ETErelaxStressIntensity;
    public int ETEcurrentState;
    public int ETEstressBalance;
    public int ETErespirationRate;
    public int ETEactivityScore;
    public int ETEsleepQualityIndex;
    public int ETEmaxSleepQualityIndex;
    public int ETEsleepStart;
    public int ETEsleepEnd;
    public int ETEmaximalMETpercentage;
    public int ETEmeanMAD;
    public int ETEsleepEndCandidate;
}
