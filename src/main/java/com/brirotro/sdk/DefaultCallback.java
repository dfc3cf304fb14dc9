package com.brirotro.sdk;

/**
 * A {@link Callback} that ignores every event; callers override only the events they handle.
 */
public class DefaultCallback implements Callback {
}
