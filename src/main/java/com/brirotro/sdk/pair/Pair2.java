/*
 * Holds two final Object references, fixed when the pair is built.
 */
package com.brirotro.sdk.pair;

/**
 * 二元组
 *
 */
public class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
