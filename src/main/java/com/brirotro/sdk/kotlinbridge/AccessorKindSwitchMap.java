/*
 * Holds a lookup table from AnnotatedCallableKind ordinals to small case numbers, so a switch can
 * branch on the property getter, property setter and property kinds through plain ints.
 */
package com.brirotro.sdk.kotlinbridge;

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind;

/**
 * Maps property callable kinds to switch case indices.
 */
public final class AccessorKindSwitchMap {
    /**
     * The table has one slot per enum constant; kinds not set in the static block keep the default
     * 0, which matches none of the cases numbered 1 to 3.
     */
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$serialization$deserialization$AnnotatedCallableKind = new int[AnnotatedCallableKind.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$serialization$deserialization$AnnotatedCallableKind[AnnotatedCallableKind.PROPERTY_GETTER.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$serialization$deserialization$AnnotatedCallableKind[AnnotatedCallableKind.PROPERTY_SETTER.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$serialization$deserialization$AnnotatedCallableKind[AnnotatedCallableKind.PROPERTY.ordinal()] = 3;
    }
}
