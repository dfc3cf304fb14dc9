package com.holtek.libHTBodyfat;

/**
 * Stand-in for the proprietary Holtek body-fat engine (not available here). It computes nothing:
 * getBodyfatWithBasicInfo returns 0 and the results stay 0.
 */
public class HTBodyResultTwoLegs {

    public int htVFAL;
    public int htBodyAge;

    public int getBodyfatWithBasicInfo(HTBodyBasicInfo info) {
        return 0;
    }
}
