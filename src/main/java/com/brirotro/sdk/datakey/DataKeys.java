package com.brirotro.sdk.datakey;

import com.brirotro.sdk.model.common.DataType;

/**
 * Description: To get the data key, use the key to get the data value, and then convert it to the corresponding type.
 */
public class DataKeys {
    /**
     * Key names for sensor values read from a data map; callers convert each value to its own
     * type.
     */
    public static class SensorKeys extends DataType.DataKey {
        public static String firmwareKey =  "fw";
        public static String displayTempKey =  "displayTemp";
        public static String rawTempKey =  "rawTemp";
    }
}
