/*
 * Names the map keys used for blood-pressure readings and offers them as a list built once on
 * demand.
 */
package com.brirotro.sdk.device.sig.bp;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class BleSigBPConstants {

    public static class DataKeys extends DataType.DataKey {
        public static  String productType = "productType";
        public static  String sys = "sys";
        public static  String dia = "dia";
        public static  String heartRate = "heartRate";
        public static  String arrhythmia = "arrhythmia";
        public static  String unit = "unit";
        public static  String userId = "userId";
        public static  String hsdValue = "hsdValue";
        private static List<String> dataKeyFields;


        /**
         * Synchronized so concurrent first calls build the list only once; the list comes from
         * ObjectUtils reading DataKeys.class, and later calls return that same cached list.
         */
        public static synchronized List<String> getKeyNameList() {
            if (dataKeyFields == null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(BleSigBPConstants.DataKeys.class);
            }
            return dataKeyFields;
        }


    }
}
