package com.brirotro.sdk.core.hr;

/**
 * Result of HRCalculator's native calls: the RRI array to keep and whether it was changed.
 */
public class HRResult {
    /**
     * Read dest_rri as the array to keep, whether or not is_modified is set.
     */
    public int[] dest_rri;
    public boolean is_modified;
}
