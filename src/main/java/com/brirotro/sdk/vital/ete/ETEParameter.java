package com.brirotro.sdk.vital.ete;

/**
 * The wearer's parameters for the ETE engine; gender is 1 for female, 2 otherwise.
 */
public class ETEParameter {
    /**
     * Public fields, set directly before setETEParameters.
     */
    public String accountId;
    public int age;
    public int gender;
    public int height;
    public int weight;
}
