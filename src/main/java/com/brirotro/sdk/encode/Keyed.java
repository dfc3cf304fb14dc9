package com.brirotro.sdk.encode;

import androidx.annotation.Nullable;

/** Identifies an object that has a string key */
public interface Keyed {
	/**
	 * Returns the string key, or null if not set
	 */
	@Nullable
	String getKey();
}
