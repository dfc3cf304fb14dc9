/*
 * Declares an empty final class whose instances hold no state.
 */
package com.brinerio.models;

public final class BatteryStatusWork {
    
}
