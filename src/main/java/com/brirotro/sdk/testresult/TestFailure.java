package com.brirotro.sdk.testresult;

import junit.framework.Test;

/**
 * A <code>TestFailure</code> collects a failed test together with the caught exception.
 */
public class TestFailure {
    /**
     * Constructs a TestFailure with the given test and exception.
     */
    public TestFailure(Test failedTest, Throwable thrownException) {
        test = failedTest;
        this.thrownException = thrownException;
    }

    /**
     * Gets the failed test.
     */
    public Test failedTest() {
        return test;
    }

    /**
     * Gets the thrown exception.
     */
    public Throwable thrownException() {
        return thrownException;
    }

    /**
     * Returns a short description of the failure.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // A throwable with no message prints as "null" here.
        buffer.append(test + ": " + thrownException.getMessage());
        return buffer.toString();
    }

    public String getExceptionMessage() {
        return thrownException().getMessage();
    }

    /**
     * Returns whether the entry is a failure.
     */
    public boolean isAssertionFailure() {
        // Only NullSafeAssertionError and its subclasses, such as ComparisonFailure, count as
        // assertion failures. Any other throwable is an error.
        return thrownException() instanceof NullSafeAssertionError;
    }

    /**
     * Returns a trace of the thrown exception.
     */
    public String getTrace() {
        return org.junit.internal.Throwables.getStacktrace(thrownException());
    }

    /**
     * These fields are public and mutable. The getters and toString read them directly.
     */
    public Test test;
    public Throwable thrownException;
}
