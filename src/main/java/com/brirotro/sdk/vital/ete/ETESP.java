package com.brirotro.sdk.vital.ete;

import com.brirotro.sdk.open.VivaLINKMMKV;

/**
 * Per-account ETE bests kept between sessions; a key is the account id followed by one of the
 * suffixes below.
 */
public class ETESP {
    /**
     * Account "a1" with this suffix gives the key "a1_ete_minimalHr".
     */
    public static final String ETE_SP_MIN_HR = "_ete_minimalHr";
    public static final String ETE_SP_maximalHr = "_ete_maximalHr";
    public static final String ETE_SP_maximalMET = "_ete_maximalMET";
    public static final String ETE_SP_meanMAD = "_ete_meanMAD";
    public static final String ETE_SP_maxSleepQualityIndex = "_ete_maxSleepQualityIndex";

    /**
     * One eagerly built instance; it holds no state of its own, the values live in the default
     * MMKV.
     */
    private static final ETESP INSTANCE = new ETESP();

    public static ETESP getInstance() {
        return INSTANCE;
    }

    public Object get(String key, int defaultValue) {
        // The int comes back boxed as Object; callers cast it.
        return VivaLINKMMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public void put(String key, int value) {
        VivaLINKMMKV.defaultMMKV().encode(key, value);
    }
}
