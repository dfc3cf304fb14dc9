package fi.firstbeat.ete;

/**
 * Stand-in for the user-parameter record of the proprietary Firstbeat ETE engine (not available here).
 */
public class FBTvars {
    public int AC;
    public int gender;
    public int age;
    public int height;
    public int weight;
    public int maxHr;
    public int minHr;
    public int maxMET;
    public int meanMAD;
    public int maxSleepQuality;
}
