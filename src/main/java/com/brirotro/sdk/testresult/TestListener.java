package com.brirotro.sdk.testresult;

import junit.framework.Test;

/**
 * A Listener for test progress
 */
public interface TestListener {
    /**
     * An error occurred.
     */
    void addError(Test test, Throwable t);

    /**
     * A failure occurred.
     */
    void addFailure(Test test, NullSafeAssertionError e);

    /**
     * A test ended.
     */
    void endTest(Test test);

    /**
     * A test started.
     */
    void startTest(Test test);

}
