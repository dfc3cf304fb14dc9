package com.brirotro.sdk.testresult;

import com.brirotro.sdk.testinfo.Describable;
import com.brirotro.sdk.testinfo.TestDescription;

import junit.framework.Test;
import junit.framework.TestResult;

/**
 * Carries only a description. It counts as one test case but cannot be run.
 */
public class InformationalTest implements Test, Describable {
    private final TestDescription description;

    public InformationalTest(TestDescription description) {
        this.description = description;
    }

    public TestDescription getDescription() {
        return description;
    }

    @Override
    public void run(TestResult result) {
        // Any attempt to run this stub fails with a RuntimeException.
        throw new RuntimeException("This test stub created only for informational purposes.");
    }

    public String toString() {
        return getDescription().toString();
    }

    @Override
    public int countTestCases() {
        return 1;
    }
}
