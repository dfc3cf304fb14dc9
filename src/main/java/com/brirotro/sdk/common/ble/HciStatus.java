/*
 * Maps a raw status integer to a named constant through fromValue, which scans all constants in
 * declaration order.
 */
package com.brirotro.sdk.common.ble;

/**
 * Status values of a GATT connection state change: the Bluetooth HCI error codes, plus Android's
 * generic GATT_ERROR (133).
 */
public enum HciStatus {
    SUCCESS(0x00),
    UNKNOWN_COMMAND(0x01),
    UNKNOWN_CONNECTION_IDENTIFIER(0x02),
    HARDWARE_FAILURE(0x03),
    PAGE_TIMEOUT(0x04),
    AUTHENTICATION_FAILURE(0x05),
    PIN_OR_KEY_MISSING(0x06),
    MEMORY_CAPACITY_EXCEEDED(0x07),
    CONNECTION_TIMEOUT(0x08),
    CONNECTION_LIMIT_EXCEEDED(0x09),
    CONNECTION_ALREADY_EXISTS(0x0B),
    COMMAND_DISALLOWED(0x0C),
    CONNECTION_REJECTED_LIMITED_RESOURCES(0x0D),
    CONNECTION_REJECTED_SECURITY_REASONS(0x0E),
    CONNECTION_ACCEPT_TIMEOUT_EXCEEDED(0x10),
    REMOTE_USER_TERMINATED_CONNECTION(0x13),
    REMOTE_DEVICE_TERMINATED_CONNECTION_LOW_RESOURCES(0x14),
    REMOTE_DEVICE_TERMINATED_CONNECTION_POWER_OFF(0x15),
    CONNECTION_TERMINATED_BY_LOCAL_HOST(0x16),
    REPEATED_ATTEMPTS(0x17),
    PAIRING_NOT_ALLOWED(0x18),
    LMP_RESPONSE_TIMEOUT(0x22),
    INSTANT_PASSED(0x28),
    PAIRING_WITH_UNIT_KEY_NOT_SUPPORTED(0x29),
    UNACCEPTABLE_CONNECTION_PARAMETERS(0x3B),
    CONNECTION_TERMINATED_MIC_FAILURE(0x3D),
    CONNECTION_FAILED_ESTABLISHMENT(0x3E),
    GATT_ERROR(0x85),
    UNKNOWN_STATUS(-1);

    public final int value;

    HciStatus(int value) {
        this.value = value;
    }

    /**
     * Linear search; a value with no constant, such as 0x0A or 0x11, returns UNKNOWN_STATUS, and
     * so does -1 itself. Example: fromValue(133) matches GATT_ERROR (0x85), and fromValue(0x13)
     * matches REMOTE_USER_TERMINATED_CONNECTION.
     */
    public static HciStatus fromValue(int value) {
        for (HciStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN_STATUS;
    }
}
