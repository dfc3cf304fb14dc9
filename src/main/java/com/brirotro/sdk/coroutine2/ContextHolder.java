package com.brirotro.sdk.coroutine2;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

/**
 * An entity that holds a coroutine context.
 */
public interface ContextHolder {

	/**
	 * The value is declared non-null, so implementations must always return a context.
	 */
	@NotNull
	CoroutineContext getCoroutineContext();
}
