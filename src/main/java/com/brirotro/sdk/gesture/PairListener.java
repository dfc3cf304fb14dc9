/*
 * Callback that receives a pair of integer values, x and y.
 */
package com.brirotro.sdk.gesture;

public interface PairListener {
    void onPair(int x, int y);
}
