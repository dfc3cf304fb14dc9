package com.brirotro.sdk.common.ble.exception;

import android.annotation.SuppressLint;

import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.BleRuntimeChecker18;
import com.brirotro.sdk.common.ble.BleRuntimeChecker23;
import com.brirotro.sdk.common.ble.BleRuntimeChecker31;

/**
 * Request error codes passed to onError and listeners; 30xx are scan, 31xx connection, 32xx
 * request, and 33xx device compatibility errors.
 */
public interface BleCode {

    int RESULT_OK = 0;

    // scan cannot be started
    int BLUETOOTH_CANNOT_START_SCAN = 3001;
    // scan not started
    int BLUETOOTH_SCAN_NOT_START = 3002;
    // scan started too frequently
    int SCAN_TOO_FREQUENCY = 3003;

    // cannot open the corresponding GATT interface on the bluetooth device
    int BLUETOOTH_CANNOT_OPEN_GATT = 3101;
    // cannot get the corresponding GATT service on bluetooth device
    int BLUETOOTH_CANNOT_GET_GATT_SERVICE = 3102;
    // cannot get the device information service
    int BLUETOOTH_CANNOT_GET_INFO_SERVICE = 3103;
    // cannot write
    int BLUETOOTH_CANNOT_CANNOT_WRITE = 3104;
    /**
     * Raised when a connection attempt does not complete in time.
     */
    int BLUETOOTH_CONNECT_TIMEOUT = 3105;
    // bluetooth connection error
    int BLUETOOTH_CONNECT_ERROR = 3106;
    // user canceled the bonding
    int BLUETOOTH_CONNECT_USER_CANCEL_BOND = 3107;
    // device does not support the required services
    int REQUIRED_SERVICE_NOT_SUPPORTED = 3108;
    // device doesn't support optional services
    int OPTIONAL_SERVICE_NOT_SUPPORTED = 3109;
    // unable to parse BLE standard characteristic values
    int INVALID_BLE_SIG_DATA = 3110;
    /**
     * A new connect was refused because the previous connection is still being set up; 3112 is the
     * same case while it is still closing.
     */
    int BLUETOOTH_PRE_CONNECT_IS_CONNECTING = 3111;
    int BLUETOOTH_PRE_CONNECT_IS_DISCONNECTING = 3112;

    /**
     * Generic request failure; every failing path in the request classes here reports this code,
     * with the reason given in the message text.
     */
    int REQUEST_EXCEPTION = 3200;
    // request cancelled
    int REQUEST_CANCELED = 3201;
    // request timed out
    int REQUEST_TIMEDOUT = 3202;
    // request overflow
    int REQUEST_OVERFLOW = 3203;
    // request failed
    int REQUEST_FAILED = 3204;
    // request succeeded
    int REQUEST_SUCCESS = 3205;
    // request failed, disconnected
    int REQUEST_FAILED_DISCONNECTED = 3206;
    // request failed, already connected
    int REQUEST_FAILED_ALREADY_CONNECTED = 3207;
    // characteristic write failed
    int CHARACTERISTIC_WRITE_EXCEPTION = 3208;
    /**
     * The request needs a newer Android API than the running device provides.
     */
    int REQUEST_LOW_API_EXCEPTION = 3209;
    int REQUEST_DEVICE_NOT_CONNECTED = 3210;

    // incompatible device
    int ERROR_INCOMPATIBLE_DEVICE = 3301;

    /**
     * These codes are taken from the runtime checkers so that checker results and request errors
     * share one number space; the numeric suffix in each checker name matches the API level whose
     * checks it supplies.
     */
    int NOT_SUPPORT_BLE = BleRuntimeChecker.NOT_SUPPORT_BLE;
    int NO_BLUETOOTH_PERMISSION = BleRuntimeChecker.NO_BLUETOOTH_PERMISSION;
    int NO_BLUETOOTH_ADMIN_PERMISSION = BleRuntimeChecker.NO_BLUETOOTH_ADMIN_PERMISSION;
    int BLUETOOTH_NOT_AVAILABLE = BleRuntimeChecker.BLUETOOTH_NOT_AVAILABLE;
    int BLUETOOTH_NOT_ENABLED = BleRuntimeChecker.BLUETOOTH_NOT_ENABLED;
    int SDCARD_NOT_AVAILABLE = BleRuntimeChecker18.SDCARD_NOT_AVAILABLE;
    int NO_SDCARD_PERMISSION = BleRuntimeChecker18.NO_SDCARD_PERMISSION;
    /**
     * The annotation suppresses the lint warning for reading a constant from a class that targets
     * a newer API.
     */
    @SuppressLint("NewApi")
    int NO_LOCATION_PERMISSION = BleRuntimeChecker23.NO_LOCATION_PERMISSION;
    @SuppressLint("NewApi")
    int LOCATION_NOT_ENABLED = BleRuntimeChecker23.LOCATION_NOT_ENABLED;
    @SuppressLint("NewApi")
    int NO_BLUETOOTH_SCAN_PERMISSION = BleRuntimeChecker31.NO_BLUETOOTH_SCAN_PERMISSION;
    @SuppressLint("NewApi")
    int NO_BLUETOOTH_CONNECT_PERMISSION = BleRuntimeChecker31.NO_BLUETOOTH_CONNECT_PERMISSION;
}
