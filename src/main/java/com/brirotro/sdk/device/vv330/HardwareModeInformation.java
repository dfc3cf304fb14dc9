/*
 * Holds lookup tables between numeric hardware type codes and their names, one nested class per
 * component category. Each class fills a static HashMap once when it loads. valueOf maps a code to
 * its name, and typeOf scans the entries for the reverse. All tables follow the same contract, so
 * adding a category means adding another static map with the same two methods.
 */
package com.brirotro.sdk.device.vv330;

import java.util.HashMap;
import java.util.Map;

public class HardwareModeInformation {

    public static class ProductType {
        /**
         * This table is private. The other tables expose their maps as public mutable fields, and
         * entries changed through those fields are seen by both lookups.
         */
        private static Map<Integer, String> sMap = new HashMap<Integer, String>();

        static {
            sMap.put(0, "VV330");
            sMap.put(1, "VV350");
        }
        /**
         * Returns the code whose name equals the argument exactly. A null or unmatched name
         * returns 0, the same code the first name has, so a result of 0 does not prove a match.
         * Every typeOf below follows this rule.
         */
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        /**
         * Returns null for any code without an entry, such as 2 here; every valueOf below does the
         * same.
         */
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class FlashChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "NOR512bitFLASH");
            sMap.put(1, "NOR128bitFLASH");
            sMap.put(2, "NOR1GbitFLASH");
            sMap.put(3, "NAND4GbitFLASH");
        }
        /**
         * Each name appears only once, so the result does not depend on the HashMap's iteration
         * order. A duplicated name would make it depend on that order.
         */
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class BleChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "nRF52832");
            sMap.put(1, "nRF52840");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class AfeChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "AD8232");
            sMap.put(1, "AD8233");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class AccChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "BMA280");
            sMap.put(1, "BMA456");
            // For example, typeOf("BMA456") returns 1 and valueOf(2) returns "BM250".
            sMap.put(2, "BM250");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class BatteryType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "恒泰120mAh");
            sMap.put(1, "贵航380mAh");
            sMap.put(2, "中顺芯400mAh");
            // 0xFF (255) is a separate code: typeOf("undefined") returns 255, while an unknown
            // name still returns 0.
            sMap.put(0xFF, "undefined");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class BatteryManagementChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "STNS01");
            sMap.put(1, "STBC03");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }

    public static class AdcChipType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            // There is only one entry, so valueOf finds a name for 0 alone and typeOf returns 0
            // for every input.
            sMap.put(0, "ADS1115");
        }
        public static int typeOf(String name) {
            for (Map.Entry<Integer, String> entry : sMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    return entry.getKey();
                }
            }
            return 0;
        }
        public static String valueOf(int type) {
            return sMap.get(type);
        }
    }
}
