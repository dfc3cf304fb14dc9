/*
 * Pairs an EcgDevice with a connect flag, false unless the two-argument constructor sets it.
 */
package com.brinerio.models

import java.util.Objects

class StatusDevice(
    device: EcgDevice
) {
    var device = device
        set(value) {
            field = value
        }
    var connect: Boolean = false
        set(value) {
            field = value
        }

    constructor(device: EcgDevice, connect: Boolean) : this(device) {
        this.device = device
        this.connect = connect
    }

    /**
     * Equality looks only at device, so the connect flag never affects comparisons or hashing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusDevice) return false
        return device == other.device
    }

    override fun hashCode(): Int {
        return Objects.hash(device)
    }
}
