/*
 * Enum with a single constant, Error_, and no fields or methods.
 */
package com.brirotro.sdk.device.bp5s;

public enum BP5SCode {

    Error_
}
