/*
 * Declares a public class with no fields, methods or interfaces.
 */
package com.brirotro.sdk.device.vv330;

public class ConnectProcedure {
}
