/*
 * Declares conversions for a value type T: building a default, copying, and turning strings into T
 * and back.
 */
package com.brirotro.sdk.kotlinbridge;

import org.jetbrains.annotations.NotNull;

public interface TypeMapper<T> {
    @NotNull
    T createDefault();

    @NotNull
    T fromString(@NotNull String str);

    @NotNull
    T copyOf(@NotNull T t);

    @NotNull
    T parse(@NotNull String str);

    @NotNull
    String toText(@NotNull T t);
}
