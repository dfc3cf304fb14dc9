/*
 * Extends the state element contract with a way to return the element itself and to merge it with
 * another context element into a new context. The nested DefaultImpls give Java implementers the
 * context operations by forwarding each call to StateElement's helpers, which forward again to the
 * standard element defaults.
 */
package com.brirotro.sdk.coroutine2;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DelicateCoroutinesApi;
import kotlinx.coroutines.ExperimentalCoroutinesApi;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state element that can provide a copy of itself and merge with another element.
 */
@DelicateCoroutinesApi
@ExperimentalCoroutinesApi
public interface ScopedState<S> extends com.brirotro.sdk.coroutine2.StateElement<S> {

    @NotNull
    com.brirotro.sdk.coroutine2.ScopedState<S> getSelf();

    @NotNull
    kotlin.coroutines.CoroutineContext mergeWith(@NotNull kotlin.coroutines.CoroutineContext.Element element);

    final class DefaultImpls {
        public static <S, R>R fold(@NotNull ScopedState<S> $this, R initial, @NotNull Function2<? super R, ? super kotlin.coroutines.CoroutineContext.Element, ? extends R> operation) {
            // Folding a single element applies operation once, to initial and this element.
            return com.brirotro.sdk.coroutine2.StateElement.DefaultImpls.fold($this, initial, operation);
        }

        @Nullable
        public static <S, E extends kotlin.coroutines.CoroutineContext.Element>E get(@NotNull ScopedState<S> $this, @NotNull kotlin.coroutines.CoroutineContext.Key<E> key) {
            // Matches only this element's own key; any other key gives null.
            return com.brirotro.sdk.coroutine2.StateElement.DefaultImpls.get($this, key);
        }

        @NotNull
        public static <S>kotlin.coroutines.CoroutineContext minusKey(@NotNull ScopedState<S> $this, @NotNull kotlin.coroutines.CoroutineContext.Key<?> key) {
            return com.brirotro.sdk.coroutine2.StateElement.DefaultImpls.minusKey($this, key);
        }

        @NotNull
        public static <S>kotlin.coroutines.CoroutineContext plus(@NotNull ScopedState<S> $this, @NotNull kotlin.coroutines.CoroutineContext context) {
            // Adding a context keeps this element unless context holds an element with the same
            // key, which then replaces it.
            return com.brirotro.sdk.coroutine2.StateElement.DefaultImpls.plus($this, context);
        }
    }
}
