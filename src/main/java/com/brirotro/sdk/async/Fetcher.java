/*
 * Declares a fetch contract that takes a parameter and reports the result through Callback2. The
 * trailing Continuation parameter lets Kotlin coroutines call fetch as a suspend function.
 */
package com.brirotro.sdk.async;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 包装接口，支持数据获取和回调
 */
public interface Fetcher<P, R> {

    interface Callback2<R> {
        void onSuccess(R data);

        void onError(@NotNull Throwable error);
    }

    /**
     * 抓取指定参数的数据,封装了数据的请求，并监听了结果回调
     *
     * @param p        参数
     */
    Object fetch(P p, @NotNull Callback2<R> callback, @NotNull Continuation<? super Unit> continuation);
}
