package com.brirotro.sdk.coroutine2;

import kotlinx.coroutines.ExperimentalCoroutinesApi;

import org.jetbrains.annotations.Nullable;

/**
 * An exception that can create a copy of itself.
 */
@ExperimentalCoroutinesApi
public interface CopyableThrowable<T extends Throwable & CopyableThrowable<T>> {

	/**
	 * Creates a copy of the current exception, or returns {@code null}.
	 */
	@Nullable
	T createCopy();
}
