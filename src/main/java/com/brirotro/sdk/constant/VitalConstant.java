/*
 * Holds SDK constants: the directory names, the sampling type codes and the sampling mode names.
 * The contains and getModeArray methods look the modes up through ObjectUtils.getFieldsNameList on
 * SamplingMode rather than through a fixed list.
 */
package com.brirotro.sdk.constant;

import com.brirotro.sdk.utils.ObjectUtils;

import java.util.Arrays;
import java.util.List;

public class VitalConstant {

    public static String VITALSDK_ROOT_DIR = "vitalsdk";
    /**
     * Evaluates to vitalsdk/bigQueue when the class loads.
     */
    public static String sBigQueue_DIR = VITALSDK_ROOT_DIR + "/bigQueue";

    /**
     *sampling frequency type
     */
    public static class SamplingType {
        public static final int TYPE_ECG = 0;
        public static final int TYPE_ACC = 1;
    }

    /**
     *sampling frequency mode
     */
    public static class SamplingMode {
        public static final String VV310 = "VV310";
        public static final String VVBP_250HZ = "VVBP_250HZ";
        public static final String VVBP_128HZ = "VVBP_128HZ";
        public static final String VV330_250HZ = "VV330_250HZ";
        public static final String VV330_128HZ = "VV330_128HZ";
        public static final String VV330_1_Holter = "VV330_1_Holter";
        public static final String VV330_Holter = "VV330_Holter";
        public static final String VV330_1 = "VV330_1";

        /**
         * Each mode's string equals its field name, so a value such as VV330_128HZ is found,
         * provided the list holds the field names; a new constant whose value differs from its
         * name would not match by value.
         */
        public static boolean contains(String name){
            List<String> fieldsName = ObjectUtils.getFieldsNameList(VitalConstant.SamplingMode.class);
            return fieldsName.contains(name);
        }

        public static String[] getModeArray(){
            List<String> fieldsName = ObjectUtils.getFieldsNameList(VitalConstant.SamplingMode.class);
            return fieldsName.toArray(new String[fieldsName.size()]);
        }
    }

    public static void main(String[] args) {

        List<String> fieldsName = ObjectUtils.getFieldsNameList(VitalConstant.SamplingMode.class);
        System.out.println(Arrays.toString(fieldsName.toArray()));

    }
}
