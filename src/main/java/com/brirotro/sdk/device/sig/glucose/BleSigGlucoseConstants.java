/*
 * Names the map keys for glucose readings, such as sequence number, glucose value, context and
 * status, and offers them as a list built once on demand.
 */
package com.brirotro.sdk.device.sig.glucose;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class BleSigGlucoseConstants {

    public static class DataKeys extends DataType.DataKey {
        public static  String sequenceNumber = "sequenceNumber";
        public static  String bgmType = "bgmType";
        public static  String bgmLocation = "bgmLocation";
        public static  String glucose = "glucose";
        public static  String context = "context";
        public static  String productType = "productType";
        public static  String unit = "unit";
        public static  String status = "status";
        public static  String manufacturer = "manufacturer";
        private static List<String> dataKeyFields;


        /**
         * The first call asks ObjectUtils for the names from DataKeys.class and caches them;
         * synchronized keeps concurrent first calls from building it twice, and later calls return
         * the cached list.
         */
        public static synchronized List<String> getKeyNameList() {
            if (dataKeyFields == null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(BleSigGlucoseConstants.DataKeys.class);
            }
            return dataKeyFields;
        }


    }
}
