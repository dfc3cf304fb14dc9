/*
 * Holds a lookup table from Variance ordinals to case numbers: IN_VARIANCE maps to 1, INVARIANT to
 * 2, and every other variance stays 0.
 */
package com.brirotro.sdk.kotlinbridge;

import kotlin.reflect.jvm.internal.impl.types.Variance;

/**
 * Maps variances to switch case indices.
 */
public final class VarianceSwitchMap {
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance = new int[Variance.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.IN_VARIANCE.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.INVARIANT.ordinal()] = 2;
    }
}
