/*
 * Two-call lifecycle contract: implementers begin work in start and end it in stop.
 */
package com.brirotro.sdk.control;

public interface Startable {

    void start();

    void stop();

}
