/*
 * Holds the key names for BP5S readings as public static strings in a nested DataKeys class that
 * extends DataType.DataKey.
 */
package com.brirotro.sdk.device.bp5s;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class BP5SConstant {

    public static class DataKeys extends DataType.DataKey {
        public static String hsdValue = "hsdValue";
        public static String sys = "sys";
        public static String dia = "dia";
        public static String heartRate = "heartRate";
        public static String arrhythmia = "arrhythmia";
        private static List<String> dataKeyFields;

        /**
         * Builds the field-name list by reflection on the first call and caches it; the method is
         * synchronized, so concurrent first calls still build the list only once.
         */
        public synchronized static List<String> getKeyNameList() {
            if (dataKeyFields == null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(DataKeys.class);
            }
            return dataKeyFields;
        }
    }

}
