/*
 * Holds one activity-detection outcome. Activity is judged from the level enum, whose integer
 * codes map back to constants through a lookup that falls back to No.
 */
package com.brirotro.sdk.core.activity;

public class ActivityResult {
    public boolean activity = false;
    public Level level = Level.No;
    /**
     * -1.0 stays as the score until something assigns a real value.
     */
    public double score = -1.0D;

    public enum Level {
        No(1),
        Low(2),
        High(3);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        /**
         * This int overload sits beside the enum's built-in valueOf(String) and simply delegates
         * to forNumber.
         */
        public static Level valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Linear scan over the constants; an unmatched code falls back to No, so forNumber(3)
         * gives High but forNumber(7) gives No.
         */
        public static Level forNumber(int value) {
            Level[] levels = values();
            int length = levels.length;

            for (int i = 0; i < length; ++i) {
                Level v = levels[i];
                if (v.value == value) {
                    return v;
                }
            }

            return No;
        }
    }

    public ActivityResult() {
    }

    public boolean isActivity() {
        // Derived only from level, so Low or High count as activity regardless of what the
        // activity field holds.
        return this.level != Level.No;
    }

}
