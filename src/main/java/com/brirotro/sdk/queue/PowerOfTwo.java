/*
 * Static bit helpers for rounding capacities up to, and testing for, powers of two.
 */
package com.brirotro.sdk.queue;

public final class PowerOfTwo {

	private PowerOfTwo() {
		throw new IllegalStateException("No instances!");
	}

	public static int roundUpToPowerOfTwo(final int capacity) {
		// Example: capacity 5 gives 4, which has 29 leading zeros; 32-29=3, so the result is 8. A
		// capacity of 8 stays 8.
		return 1 << (32 - Integer.numberOfLeadingZeros(capacity - 1));
	}

	public static boolean isPowerOfTwo(int x) {
		return (x & (x - 1)) == 0;
	}

}
