/*
 * Lists the allowed pairs of ECG and accelerometer sampling rates and finds a pair by its two
 * rates. It also derives the ECG multiple of 128 and the accelerometer rate divided by that
 * multiple.
 */
package com.brirotro.sdk.device.vv330;

import androidx.annotation.NonNull;

public enum SamplingFrequencyCombination {

    Ecg_128_and_Acc_5(128, 5),
    Ecg_128_and_Acc_10(128, 10),
    Ecg_128_and_Acc_25(128, 25),
    Ecg_128_and_Acc_50(128, 50),
    Ecg_128_and_Acc_125(128, 125),
    Ecg_128_and_Acc_250(128, 250),

    Ecg_256_and_Acc_10(256, 10),
    Ecg_256_and_Acc_20(256, 20),
    Ecg_256_and_Acc_50(256, 50),
    Ecg_256_and_Acc_100(256, 100),
    Ecg_256_and_Acc_250(256, 250),

    Ecg_512_and_Acc_20(512, 20),
    Ecg_512_and_Acc_40(512, 40),
    Ecg_512_and_Acc_100(512, 100),
    Ecg_512_and_Acc_200(512, 200),
    ;

    private int ecgFrequency, accFrequency;

    SamplingFrequencyCombination(int ecgFrequency, int accFrequency) {
        this.accFrequency = accFrequency;
        this.ecgFrequency = ecgFrequency;
    }

    /**
     * Both rates must match exactly. Any other pair, such as 256 and 5, falls back to
     * Ecg_128_and_Acc_5 instead of failing.
     */
    public static SamplingFrequencyCombination getCombination(int ecgF, int accF) {
        for (SamplingFrequencyCombination item : values()) {
            if (item.getEcgFrequency() == ecgF && item.getAccFrequency() == accF) {
                return item;
            }
        }
        return Ecg_128_and_Acc_5;
    }

    public int getAccFrequency() {
        return accFrequency;
    }

    public int getEcgFrequency() {
        return ecgFrequency;
    }

    /**
     * Ecg 采样频率相对于128的倍数。
     *
     * @return 1: 128; 2: 256; 4: 512
     */
    public int getMultiple() {
        // Every listed ECG rate is 128, 256 or 512, so this integer division is exact.
        return getEcgFrequency() / 128;
    }

    /**
     * 真实的Acc采样频率。
     */
    public int getRawAccFrequency() {
        // For example, Ecg_256_and_Acc_20 gives 20 / 2 = 10, and Ecg_512_and_Acc_100 gives 100 / 4
        // = 25. Every listed accelerometer rate divides evenly by its multiple.
        return accFrequency / getMultiple();
    }

    @Override
    @NonNull
    public String toString() {
        // Prints, for example, "Ecg(256), Acc(20)".
        return "Ecg(" + ecgFrequency + ")" + ", Acc(" + accFrequency + ")";
    }
}
