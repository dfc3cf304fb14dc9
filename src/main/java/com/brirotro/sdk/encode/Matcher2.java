package com.brirotro.sdk.encode;

import androidx.annotation.Nullable;

/**
 * Tests whether an object matches.
 */
public interface Matcher2 {
	/**
	 * Returns true if the object is a match
	 */
	boolean matches(@Nullable Object obj);
}
