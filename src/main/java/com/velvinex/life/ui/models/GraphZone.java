/*
 * Maps zone numbers from -1 to 3 onto color resources, with each constant overriding getColorRes.
 * ZERO and ONE share yellow, TWO is orange, THREE is red and MINUS_ONE is light gray.
 */
package com.velvinex.life.ui.models;

import vigo.life.android.R;

public enum GraphZone {
    ZERO(0) {
        @Override
        public int getColorRes() {
            return R.color.graph_yellow;
        }
    },
    ONE(1) {
        @Override
        public int getColorRes() {
            return R.color.graph_yellow;
        }
    },
    TWO(2) {
        @Override
        public int getColorRes() {
            return R.color.graph_orange;
        }
    },
    THREE(3) {
        @Override
        public int getColorRes() {
            return R.color.graph_red;
        }
    },
    /**
     * Declared last, so its ordinal is 4 while getValue returns -1; compare zones by value, not by
     * ordinal.
     */
    MINUS_ONE(-1) {
        @Override
        public int getColorRes() {
            return R.color.light_gray;
        }
    };

    private final int value;

    GraphZone(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    abstract public int getColorRes();
}
