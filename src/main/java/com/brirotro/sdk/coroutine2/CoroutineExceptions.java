/*
 * Adapts error handler objects into plain Kotlin function values and calls such functions with an
 * exception. The two conversion helpers return their argument unchanged, because the handler types
 * are already Function1 implementations.
 */
package com.brirotro.sdk.coroutine2;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for coroutine exception handlers.
 */
public final class CoroutineExceptions {

    /**
     * Invokes the handler with the given exception.
     */
    public static final void invokeHandler(@NotNull Function1<? super Throwable, kotlin.Unit> handler, @Nullable Throwable exception) {
        // The exception is passed through as given, including null.
        handler.invoke(exception);
    }

    @NotNull
    public static final Function1<Throwable, kotlin.Unit> toHandler(@NotNull CoroutineErrorHandler $this$asFunction) {
        return $this$asFunction;
    }

    @NotNull
    public static final Function1<Throwable, kotlin.Unit> toFallbackHandler(@NotNull FallbackErrorHandler $this$asFunction) {
        return $this$asFunction;
    }
}
