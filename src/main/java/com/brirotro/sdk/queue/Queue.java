/*
 * Generic queue contract: offer adds an element, peek reads the head, poll removes the head.
 */
package com.brirotro.sdk.queue;

public interface Queue<M> {

	boolean offer(M element);

	M peek();

	M poll();

	boolean isEmpty();

	int size();

}
