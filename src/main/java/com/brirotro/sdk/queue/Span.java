/*
 * Describes a range through start and end values of type long.
 */
package com.brirotro.sdk.queue;

public interface Span {

	long getStart();

	long getEnd();

}
