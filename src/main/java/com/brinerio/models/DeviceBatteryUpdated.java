/*
 * Declares an empty final class whose instances carry no data.
 */
package com.brinerio.models;

public final class DeviceBatteryUpdated {
    
}
