package com.brirotro.sdk.coroutine2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A handler run with the cause (null when none) once a job completes; CoroutineExceptions.toHandler
 * hands it on as the plain function.
 */
public abstract class CoroutineErrorHandler implements Function1<Throwable, Unit> {
}
