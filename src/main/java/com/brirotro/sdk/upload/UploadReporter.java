/*
 * Defines one callback that reports an id, body, trace info and time.
 */
package com.brirotro.sdk.upload;

public interface UploadReporter {
    void report(String id, String body, String traceInfo, long time);
}
