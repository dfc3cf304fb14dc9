/*
 * Declares pause, resume and abort controls for a running task.
 */
package com.brirotro.sdk.control2;

public interface TaskControl {
    void pause();
    void resume();
    void abort();
}
