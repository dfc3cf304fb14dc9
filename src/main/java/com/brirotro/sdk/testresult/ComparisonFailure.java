package com.brirotro.sdk.testresult;

/**
 * Thrown when a comparison of two strings failed.
 */
public class ComparisonFailure extends NullSafeAssertionError {
    /**
     * The number of shared characters kept on each side of the difference. Longer shared runs are
     * cut and marked with an ellipsis.
     */
    private static final int MAX_CONTEXT_LENGTH = 20;
    private static final long serialVersionUID = 1L;
    private String expected;
    private String actual;

    /**
     * Constructs an ComparisonFailure with the given message and fields
     * <code>expected</code> and <code>actual</code>.
     *
     * @param message  the detailed message.
     * @param expected the expected string value
     * @param actual   the actual string value
     */
    public ComparisonFailure(String message, String expected, String actual) {
        super(message);
        this.expected = expected;
        this.actual = actual;
    }

    /**
     * Returns the message with the differing parts of the expected and actual value marked.
     *
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // The compacted message is rebuilt on every call. super.getMessage() is already null-safe.
        return new ComparisonCompactor(MAX_CONTEXT_LENGTH, expected, actual).formatMessage(super.getMessage());
    }

    /**
     * Returns the actual string value
     *
     * @return the actual string value
     */
    public String getActual() {
        return actual;
    }

    /**
     * Returns the expected string value
     *
     * @return the expected string value
     */
    public String getExpected() {
        return expected;
    }
}
