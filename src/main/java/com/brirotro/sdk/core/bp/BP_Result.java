/*
 * Blood-pressure result carrying systolic, diastolic and a code array.
 */
package com.brirotro.sdk.core.bp;

public class BP_Result {
    public int[] code;
    public int sys;
    public int dia;
}
