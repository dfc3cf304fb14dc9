/*
 * Combines device status and received-data callbacks into one listener type, and every inherited
 * method has an empty default.
 */
package com.brirotro.sdk;

public interface DataReceiveListener extends DeviceStatusListener, DataListener {
}
