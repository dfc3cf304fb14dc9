package com.brirotro.sdk.typecheck

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType

interface TypeEqualityChecker {
    fun areEqualTypes(a: JavaType, b: JavaType): Boolean

    /**
     * Default implementation of [areEqualTypes]: no two types are treated as equal.
     */
    object Defaults {
        @JvmStatic
        fun areEqual(checker: TypeEqualityChecker, a: JavaType, b: JavaType): Boolean {
            // Returns false even when a and b are the same instance; checker is ignored.
            return false
        }
    }
}
