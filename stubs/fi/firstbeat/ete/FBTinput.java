package fi.firstbeat.ete;

/**
 * Stand-in for the input record of the proprietary Firstbeat ETE engine (not available here).
 */
public class FBTinput {
    public int Fs;
    public int rri;
    public int[] acc = new int[3];
}
