/*
 * Declares an empty final class that carries no data, only its type.
 */
package com.brinerio.events;

public final class DbCountEvent {
	
	}
