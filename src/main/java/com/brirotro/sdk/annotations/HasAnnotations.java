/*
 * Declares a single method that returns a non-null Kotlin reflection Annotations container.
 */
package com.brirotro.sdk.annotations;

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;

import org.jetbrains.annotations.NotNull;

public interface HasAnnotations {
    @NotNull
    Annotations getAnnotations();
}
