package com.brirotro.sdk.model;

/**
 * VV330 working mode
 * <p>
 * <p>
 * <b>
 * for VV330 series:
 * </b>
 * <p>
 *
 */
public enum WorkMode {

    ZERO_ECGACC,

    /**
     * ecg -> (1/s) , rri (insteading ecg)
     * motion -> (50/s)
     * battery
     */
    ONE_RRIACC,

    /**
     * ecg -> (100/s) , rri
     * motion -> (1/s)
     * battery
     */
    TWO_RRIECG,

    /**
     * rri
     * battery
     */
    THREE_RRI;

    /**
     * Maps a device mode number to the constant with that ordinal, for example 2 maps to
     * TWO_RRIECG. Reordering the constants changes this mapping. Unknown values, including
     * negatives, fall back to ONE_RRIACC.
     */
    public static WorkMode valueOf(int deviceMode) {

        WorkMode[] workModes = WorkMode.values();
        for (WorkMode workMode : workModes) {

            if (workMode.ordinal() == deviceMode) {
                return workMode;
            }
        }

        // 默认模式
        return ONE_RRIACC;
    }
}
