/*
 * Defines a coroutine context element that reads and writes a state value of type S for a context
 * passed in explicitly. DefaultImpls lets Java implementers satisfy the element's context
 * operations by passing each call, with the element as first argument, to Kotlin's standard
 * Element defaults.
 */
package com.brirotro.sdk.coroutine2;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;

/**
 * A coroutine context element that reads and stores a state for a context.
 */
public interface StateElement<S> extends kotlin.coroutines.CoroutineContext.Element {

    /**
     * Retrieves a value from the context
     */
    S getState(@NotNull CoroutineContext context);

    /**
     * Stores a value to the context
     */
    void setState(@NotNull CoroutineContext context, S state);

    final class DefaultImpls {

        public static <S, R>R fold(@NotNull StateElement<S> $this, R initial, @NotNull Function2<? super R, ? super kotlin.coroutines.CoroutineContext.Element, ? extends R> operation) {
            // The element is folded once: operation gets initial and $this, and its result is
            // returned.
            return CoroutineContext.Element.DefaultImpls.fold($this, initial, operation);
        }

        @Nullable
        public static <S, E extends kotlin.coroutines.CoroutineContext.Element>E get(@NotNull StateElement<S> $this, @NotNull kotlin.coroutines.CoroutineContext.Key<E> key) {
            return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.get($this, key);
        }

        @NotNull
        public static <S>kotlin.coroutines.CoroutineContext minusKey(@NotNull StateElement<S> $this, @NotNull kotlin.coroutines.CoroutineContext.Key<?> key) {
            // Removing the element's own key leaves an empty context; any other key returns $this
            // unchanged.
            return CoroutineContext.Element.DefaultImpls.minusKey($this, key);
        }

        @NotNull
        public static <S>kotlin.coroutines.CoroutineContext plus(@NotNull StateElement<S> $this, @NotNull kotlin.coroutines.CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus($this, context);
        }
    }
}
