package com.brirotro.sdk.coroutine2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A handler run with the cause (null when none) when a job is cancelled;
 * CoroutineExceptions.toFallbackHandler hands it on as the plain function.
 */
public abstract class FallbackErrorHandler implements Function1<Throwable, Unit> {
}
