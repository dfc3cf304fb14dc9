package com.brirotro.sdk.testresult;

/**
 * Thrown when an assertion failed.
 */
public class NullSafeAssertionError extends AssertionError {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an NullSafeAssertionError without a message.
     */
    public NullSafeAssertionError() {
    }

    /**
     * Constructs an NullSafeAssertionError with the given message.
     */
    public NullSafeAssertionError(String message) {
        super(nullSafeMessage(message));
    }

    /**
     * A null message becomes an empty string. Only the no-argument constructor leaves the message
     * null.
     */
    private static String nullSafeMessage(String message) {
        return (message == null) ? "" : message;
    }
}
