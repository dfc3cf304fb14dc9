/*
 * Abstracts a settings store that can be checked for emptiness, cleared and written strings.
 */
package com.brirotro.sdk.preferences;

import org.jetbrains.annotations.NotNull;

public interface SettingsStore {

    boolean isEmpty();

    void clear();

    void putString2(@NotNull String str, @NotNull String value);

}
