/*
 * Wraps a JUnit Description as a junit.framework.Test that can be listed and counted as one case
 * but not run, because run always throws.
 */
package com.brirotro.sdk.testresult;

import org.junit.runner.Describable;
import org.junit.runner.Description;

import junit.framework.Test;
import junit.framework.TestResult;

public class InformationalTest implements Test, Describable {
    private final Description description;

    public InformationalTest(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    public void run(TestResult result) {
        // Any attempt to execute this stub fails with a RuntimeException instead of reporting into
        // the result.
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
