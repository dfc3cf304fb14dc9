/*
 * Callback that receives each MenuItem event, declared as never null.
 */
package com.brirotro.sdk.ui;

import org.jetbrains.annotations.NotNull;

public interface EventListener {
    void onEvent(@NotNull MenuItem event);
}
